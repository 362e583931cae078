/*
 * Reads a user name from the first argument and hands it to setUserName on the mat object of the
 * calling MATExtensionContext. It returns true when that completes and null otherwise.
 */
package com.pridanix;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetUserNameFunction implements FREFunction
{
    public SetUserNameFunction()
    {
        super();
    }

    public static final String NAME = "setUserName";

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREObject returnObject = null;
        String userName = null;

        try
        {
            if (args[0] != null)
            {
                userName = args[0].getAsString();
            }

            Log.i("MobileAppTrackerANE", "Call setUserName");
            // Get caller context
            MATExtensionContext callerContext = (MATExtensionContext) context;
            callerContext.mat.setUserName(userName);

            // Reached only when reading the argument, the cast and setUserName all succeed.
            returnObject = FREObject.newObject (true);
        }
        catch (Exception e)
        {
            Log.d ("MobileAppTrackerANE", "ERROR: " + e);
            e.printStackTrace();
        }

        // Stays null after any exception, and the error itself is only logged and printed.
        return returnObject;
    }
}
