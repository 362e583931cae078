// Stand-in for the Adobe AIR runtime's Java API (not served). The runtime (here the example or a
// test) sets the activity and reads the status events that reach ActionScript.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
    /** The AIR application's activity, set by the runtime. */
    public static Activity runtimeActivity;

    /** Each status event dispatched to ActionScript, as "level code". */
    public static final List<String> statusEvents = new ArrayList<String>();

    public Activity getActivity()
    {
        return runtimeActivity;
    }

    public void dispatchStatusEventAsync(String code, String level)
    {
        // Records the event synchronously in statusEvents, where AIR dispatches it asynchronously
        // to ActionScript.
        statusEvents.add(level + " " + code);
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
