/*
 * Calls the tracker extension's setter functions through the context's function map and reads what
 * reached the tracker from Robolectric's log under the MobileAppTracker tag. A setter answers the
 * FREObject true for its own context and passes a null argument on as null. Called with a
 * different context, it answers null.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MATExtensionTest
{
    private final FREContext context = new MATExtension().createContext("");

    private FREObject call(FREContext callerContext, String name, FREObject arg)
    {
        return context.getFunctions().get(name).call(callerContext, new FREObject[] { arg });
    }

    private String lastTrackerLog()
    {
        // The last entry under the tag; its message is the setter name, a space, then the value.
        return ShadowLog.getLogsForTag("MobileAppTracker").get(ShadowLog.getLogsForTag("MobileAppTracker").size() - 1).msg;
    }

    @Test
    public void eachSetterHandsItsValueToTheTracker() throws Exception
    {
        for (String name : new String[] { SetUserIdFunction.NAME, SetTwitterUserIdFunction.NAME, SetUserNameFunction.NAME })
        {
            // Each setter gets a value carrying its own name, so a value reaching the wrong setter
            // would fail the log check.
            assertEquals("true", call(context, name, FREObject.newObject("v-" + name)).toString());
            assertEquals(name + " v-" + name, lastTrackerLog());
        }
    }

    @Test
    public void nullArgumentIsPassedOnAndAnotherContextGivesNull() throws Exception
    {
        assertEquals("true", call(context, SetUserIdFunction.NAME, null).toString());
        assertEquals("setUserId null", lastTrackerLog());

        // A different context whose function map is null; the setter must answer null for it.
        FREContext other = new FREContext()
        {
            @Override
            public Map getFunctions()
            {
                return null;
            }

            @Override
            public void dispose()
            {
            }
        };
        assertNull(call(other, SetUserNameFunction.NAME, FREObject.newObject("x")));
    }
}
