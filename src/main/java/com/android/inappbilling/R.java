package com.android.inappbilling;

public final class R {
}
