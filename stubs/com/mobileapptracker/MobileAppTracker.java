// Stand-in for the MobileAppTracker attribution SDK (not served): it only logs what it is given.
package com.mobileapptracker;

import android.util.Log;

/**
 * Each setter only logs; the real SDK keeps the value.
 */
public class MobileAppTracker
{
    public void setUserId(String userId)
    {
        Log.i("MobileAppTracker", "setUserId " + userId);
    }

    public void setTwitterUserId(String twitterUserId)
    {
        Log.i("MobileAppTracker", "setTwitterUserId " + twitterUserId);
    }

    public void setUserName(String userName)
    {
        Log.i("MobileAppTracker", "setUserName " + userName);
    }
}
