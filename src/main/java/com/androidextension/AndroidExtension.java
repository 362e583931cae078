/*
 * AIR entry point: each createContext replaces the static context, so RequestEvent, which any
 * Android component can call without a reference to AIR, always sends through the newest context.
 */
package com.androidextension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AndroidExtension implements FREExtension
{
    /**
     * The context made last. RequestEvent sends through it.
     */
    private static FREContext context = null;

    /**
     * Sends AIR a status event. Events sent before a context exists are dropped and only logged.
     */
    public static void RequestEvent(String code, String level)
    {
        if (context != null)
        {
            // dispatchStatusEventAsync queues the event for AIR and returns at once.
            context.dispatchStatusEventAsync(code, level);
        }
        else
        {
            Log.i("AndroidExtension", "context is null!");
        }
    }

    @Override
    public void initialize()
    {
    }

    @Override
    public FREContext createContext(String contextType)
    {
        context = new AndroidExtensionContext();
        return context;
    }

    @Override
    public void dispose()
    {
    }
}
