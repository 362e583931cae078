/*
 * Carries a code and message from IabHelper to its listeners; isSuccess holds only for code 0, so
 * every other code, from the service or the helper, is a failure, and toString gives the text used
 * in debug logs.
 */
package com.android.inappbilling.util;

/**
 * The outcome of a billing step: Google Play's response code (0 is success) or one of IabHelper's
 * own negative codes.
 */
public class IabResult {
	int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
