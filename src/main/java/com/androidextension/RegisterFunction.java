/*
 * Handles AIR's "register" call: it stores the sender id first, then sends the GCM registration
 * request as a service intent aimed at an explicit package; any failure, such as a missing
 * argument, is only logged.
 */
package com.androidextension;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Takes the GCM sender id from AIR (args[0]), keeps it in ExtensionDataManager and asks GCM for a
 * registration id. The id reaches AIR later through GCMIntentService. Returns null.
 */
public class RegisterFunction implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        try
        {
            String senderId = args[0].getAsString();
            ExtensionDataManager.GetInstance().SetSenderId(senderId);

            Activity activity = context.getActivity();
            Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
            intent.setPackage("com.google.android.gsf");
            // The "app" extra carries a PendingIntent that lets the registration service identify
            // this app; it wraps an empty intent, so it only names the app.
            intent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), 0));
            intent.putExtra("sender", senderId);
            activity.startService(intent);
        }
        catch (Exception e)
        {
            Log.e("AndroidExtension", "register failed", e);
        }
        return null;
    }
}
