/*
 * Drives the push-notification code under Robolectric in two ways: through the register function
 * that AIR calls, and through intents delivered to GCMIntentService as GCM would deliver them.
 * Each test then checks what followed: service requests started, status events sent to
 * ActionScript, the notification posted under id 1, and the vibration. setUp gives FREContext a
 * live activity and empties its shared static event list before every test, so events from one
 * test never reach another's asserts.
 */
package air.jp.boi.davinci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.androidextension.AndroidExtension;
import com.androidextension.ExtensionDataManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Posted notifications are read back, and cancelled between cases, through the shadow of this
     * manager.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private FREContext context;

    @Before
    public void setUp()
    {
        // FREContext.getActivity returns this static field, so it has to be set before any
        // function or service code runs.
        FREContext.runtimeActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // statusEvents is static and shared by every test; without clearing it, the exact-list
        // asserts would also see earlier tests' events.
        FREContext.statusEvents.clear();
        context = new AndroidExtension().createContext("");
    }

    /** GCM delivers an intent to the app's service. */
    private void deliver(String action, String extra, String value)
    {
        // The action becomes, for example, com.google.android.c2dm.intent.RECEIVE, with the
        // payload under the given extra name.
        Intent intent = new Intent("com.google.android.c2dm.intent." + action).putExtra(extra, value);
        // create then handleIntent runs the service's intent handling on the test thread, so its
        // effects can be checked right after this returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    private Notification notification()
    {
        // Only id 1 is read; null means nothing was posted under that id.
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void senderIdFromAirRequestsARegistration() throws Exception
    {
        // register takes the sender id as its only argument; the call must both store it and start
        // a REGISTER request.
        context.getFunctions().get("register").call(context, new FREObject[] { FREObject.newObject("sender-1") });

        assertEquals("sender-1", ExtensionDataManager.GetInstance().GetSenderId());
        Intent register = shadowOf(app).getNextStartedService();
        // The request goes to package com.google.android.gsf, with the sender id in the sender
        // extra.
        assertEquals(Arrays.asList("com.google.android.c2dm.intent.REGISTER", "com.google.android.gsf", "sender-1"),
                Arrays.asList(register.getAction(), register.getPackage(), register.getStringExtra("sender")));
    }

    @Test
    public void registrationIdReachesAir()
    {
        deliver("REGISTRATION", "registration_id", "reg-1");

        // The status list holds level then code, so the level here is RECIEVE_REGISTRATION_ID and
        // the code is the registration id.
        assertEquals(Collections.singletonList("RECIEVE_REGISTRATION_ID reg-1"), FREContext.statusEvents);
    }

    @Test
    public void messageShowsNotificationAndVibrates()
    {
        // The message is type;ticker;title;text: type 1, ticker New, title Hello, text Text, as
        // the assert below reads them back.
        deliver("RECEIVE", "message", "1;New;Hello;Text");

        Notification shown = notification();
        assertEquals(Arrays.asList("New", "Hello", "Text", "boidavinci://exec", app.getResources().getIdentifier("icon", "drawable", app.getPackageName())),
                Arrays.asList(shown.tickerText.toString(), shown.extras.getString(Notification.EXTRA_TITLE), shown.extras.getString(Notification.EXTRA_TEXT),
                        shadowOf(shown.contentIntent).getSavedIntent().getDataString(), shown.icon));
        // The vibration lasts 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void typeMinusOneUnregisters()
    {
        // Type -1 asks to unregister: an UNREGISTER request goes to gsf, and no notification
        // follows.
        deliver("RECEIVE", "message", "-1;a;b;c");

        Intent unregister = shadowOf(app).getNextStartedService();
        assertEquals(Arrays.asList("com.google.android.c2dm.intent.UNREGISTER", "com.google.android.gsf"), Arrays.asList(unregister.getAction(), unregister.getPackage()));
        assertNull(notification());
    }

    @Test
    public void malformedMessagesAreOnlyLogged()
    {
        // Three fields, a non-numeric type and five fields are each rejected; none of them posts a
        // notification or starts a service.
        deliver("RECEIVE", "message", "1;a;b");
        deliver("RECEIVE", "message", "x;a;b;c");
        deliver("RECEIVE", "message", "1;a;b;c;d");

        assertNull(notification());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void accountAndDeviceErrorsNotifyOthersAreLogged()
    {
        // These four errors each post a notification: account errors ask for a login, device
        // errors say the service is unsupported.
        String[][] shown = { { "ACCOUNT_MISSING", "Please login with your Google account." }, { "AUTHENTICATION_FAILED", "Please login with your Google account." },
                { "PHONE_REGISTRATION_ERROR", "This device push notification service is not supported." },
                { "INVALID_PARAMETERS", "This device push notification service is not supported." } };
        for (String[] error : shown)
        {
            // Cleared each round, so an error that posted nothing reads as null rather than as the
            // previous round's notification.
            notifications.cancelAll();
            deliver("REGISTRATION", "error", error[0]);
            assertEquals(error[1], notification().extras.getString(Notification.EXTRA_TEXT));
        }
        notifications.cancelAll();
        // These codes may only be logged; if any of them posted a notification, notification()
        // would no longer be null.
        for (String logged : new String[] { "SERVICE_NOT_AVAILABLE", "INVALID_SENDER", "TIMEOUT" })
        {
            deliver("REGISTRATION", "error", logged);
        }
        assertNull(notification());
    }
}
