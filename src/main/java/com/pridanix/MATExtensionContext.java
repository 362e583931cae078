/*
 * Each context creates its own MobileAppTracker when it is built; the three functions are
 * registered under their own NAME constants, which are the names AIR calls them by.
 */
package com.pridanix;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.mobileapptracker.MobileAppTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the tracker's functions and holds the tracker they call.
 */
public class MATExtensionContext extends FREContext
{
    /**
     * Public and one per context, so two contexts never share a tracker.
     */
    public MobileAppTracker mat = new MobileAppTracker();

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put(SetUserIdFunction.NAME, new SetUserIdFunction());
        functions.put(SetTwitterUserIdFunction.NAME, new SetTwitterUserIdFunction());
        functions.put(SetUserNameFunction.NAME, new SetUserNameFunction());
        return functions;
    }

    @Override
    public void dispose()
    {
    }
}
