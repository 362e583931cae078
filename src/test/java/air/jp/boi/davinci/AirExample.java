/*
 * Robolectric harness that plays AIR. It starts an activity, binds the billing component to
 * InAppBillingServiceStandIn and points ConversionReporter at MeasurementServerStandIn. It then
 * calls one extension's functions group by group, letting started activities run and the purchase
 * screen close after each call. An optional GCM intent goes to GCMIntentService afterwards.
 * Finally it prints started services, server posts and status events.
 */
package air.jp.boi.davinci;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.android.inappbilling.PurchaseManager;
import com.android.vending.billing.InAppBillingServiceStandIn;

import java.util.ArrayList;
import java.util.List;

import jp.co.evtelin.request.ConversionReporter;
import jp.co.evtelin.server.MeasurementServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Does AIR's part, and Android's, Google Play's and GCM's around it (see README):
 * -Dextension=CLASS -Dfunction=NAME -Dargs="a,int:1|b" calls the function once for each group of
 * arguments ("int:" makes an int); -Dfunction and -Dstatus (the measurement server's answer) may
 * give one entry a group too, the last serving the rest. -Dgcm=REGISTRATION|RECEIVE with
 * -Dgcm.EXTRA=VALUE delivers a GCM intent to GCMIntentService. It prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AirExample
{
    @Test
    public void run() throws Exception
    {
        // Android log output goes to stdout, next to the printed results.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // playAndroid reads the activities that functions start from this activity's shadow.
        FREContext.runtimeActivity = Robolectric.buildActivity(Activity.class).setup().get();
        InAppBillingServiceStandIn store = new InAppBillingServiceStandIn(app);
        // Any bindService to this component is answered with store's binder, so
        // IabHelper.startSetup connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), store);
        MeasurementServerStandIn server = new MeasurementServerStandIn();
        // Written into the app's manifest meta-data before any ConversionReporter.init, which
        // reads the URL from there.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(ConversionReporter.SERVER_URL_KEY, server.url());
        // AsyncTasks run inline, so a RequestTask's post reaches the server before the function
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        String extension = System.getProperty("extension");
        if (extension != null)
        {
            // Loaded by name and created with its no-argument constructor; contextType is "".
            FREContext context = ((FREExtension) Class.forName(extension).newInstance()).createContext("");
            String[] functions = System.getProperty("function").split("\\|");
            String[] statuses = System.getProperty("status", "200").split("\\|");
            String[] groups = System.getProperty("args", "").split("\\|");
            // Example: -Dfunction="a|b" -Dstatus=500 -Dargs="x|y|z" calls a(x), b(y) and b(z),
            // each answered with 500, because Math.min reuses the last entry; without -Dargs there
            // is one group with no arguments.
            for (int i = 0; i < groups.length; i++)
            {
                // Set before the call, so the posts made during it get this status.
                server.answer(Integer.parseInt(statuses[Math.min(i, statuses.length - 1)]));
                // getFunctions runs again for every group, so a context that builds fresh objects
                // there, such as PeldeVanContext's holders, gives each group its own.
                FREObject result = context.getFunctions().get(functions[Math.min(i, functions.length - 1)]).call(context, objects(groups[i]));
                System.out.println("returned: " + result);
                playAndroid(store);
            }
        }
        String gcm = System.getProperty("gcm");
        if (gcm != null)
        {
            // -Dgcm=RECEIVE gives the action com.google.android.c2dm.intent.RECEIVE, and
            // -Dgcm.message=hi adds the extra message=hi.
            Intent intent = new Intent("com.google.android.c2dm.intent." + gcm);
            for (String name : System.getProperties().stringPropertyNames())
            {
                if (name.startsWith("gcm."))
                {
                    intent.putExtra(name.substring(4), System.getProperty(name));
                }
            }
            // handleIntent runs the service's work directly on this thread.
            Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
            Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
            if (notification != null)
            {
                System.out.println("notification 1: " + notification.tickerText + " / " + notification.extras.get(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.get(Notification.EXTRA_TEXT) + " -> " + shadowOf(notification.contentIntent).getSavedIntent().getData());
            }
            System.out.println("vibrated ms: " + shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        }
        // Drains every service start, for example RegisterFunction's registration intent.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService())
        {
            System.out.println("started service: " + service + " " + service.getExtras());
        }
        for (List<String> post : server.posts())
        {
            System.out.println("server received: " + String.join(" | ", post));
        }
        for (String event : FREContext.statusEvents)
        {
            System.out.println("status event: " + event);
        }
        server.stop();
    }

    /** Android starts the activity that the function asked for; the store's purchase screen closes unpaid. */
    private static void playAndroid(InAppBillingServiceStandIn store) throws Exception
    {
        // Only explicit intents are replayed; the loop stops at the first started intent without a
        // component.
        for (Intent started = shadowOf(FREContext.runtimeActivity).getNextStartedActivity(); started != null && started.getComponent() != null;
                started = shadowOf(FREContext.runtimeActivity).getNextStartedActivity())
        {
            Activity activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
            // A request here means the activity opened the store's purchase screen; its result
            // goes back to the activity's onActivityResult under the same request code.
            if (screen != null)
            {
                ActivityResult result = store.closePurchaseScreen();
                shadowOf(activity).callOnActivityResult(screen.requestCode, result.getResultCode(), result.getResultData());
            }
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("message: " + (dialog == null ? null : shadowOf(dialog).getMessage()));
            System.out.println("saved purchase data: " + PurchaseManager.getInstance().getPurchaseData());
        }
        // Runs work posted to the main looper, such as service connection callbacks, before the
        // next group.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FREObject[] objects(String group) throws Exception
    {
        List<FREObject> objects = new ArrayList<FREObject>();
        // An empty group gives no arguments; the -1 limit keeps trailing empties, so "a," gives
        // "a" and "".
        for (String arg : group.isEmpty() ? new String[0] : group.split(",", -1))
        {
            // Only the int: prefix converts: "int:7" becomes the int 7, and everything else stays
            // a string, including "7".
            objects.add(arg.startsWith("int:") ? FREObject.newObject(Integer.parseInt(arg.substring(4))) : FREObject.newObject(arg));
        }
        return objects.toArray(new FREObject[0]);
    }
}
