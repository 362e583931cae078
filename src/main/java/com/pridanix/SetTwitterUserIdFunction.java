/*
 * Exposes a call that passes an optional string from the first argument to setTwitterUserId on the
 * mat object of the calling MATExtensionContext. It returns true on success and null if anything
 * throws.
 */
package com.pridanix;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetTwitterUserIdFunction implements FREFunction
{
    public SetTwitterUserIdFunction()
    {
        super();
    }

    public static final String NAME = "setTwitterUserId";

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREObject returnObject = null;
        String userId = null;

        try
        {
            // A null first element forwards null to setTwitterUserId. An empty args array throws
            // and ends in the catch.
            if (args[0] != null)
            {
                userId = args[0].getAsString();
            }

            Log.i("MobileAppTrackerANE", "Call setTwitterUserId");
            // Get caller context
            MATExtensionContext callerContext = (MATExtensionContext) context;
            callerContext.mat.setTwitterUserId(userId);

            returnObject = FREObject.newObject (true);
        }
        catch (Exception e)
        {
            Log.d ("MobileAppTrackerANE", "ERROR: " + e);
            e.printStackTrace();
        }

        return returnObject;
    }
}
