/*
 * Receives push-messaging callbacks from GCMBaseIntentService and turns them into status-bar
 * notifications or extension events. A new registration ID is forwarded through
 * AndroidExtension.RequestEvent. An incoming payload goes through sendMessage to setNotification,
 * which parses a semicolon-separated string of four fields and then either sends an unregister
 * request or shows a notification and vibrates. Some error IDs also raise an error notification.
 * Every path shares showNotification, which always posts under notification ID 1, so each
 * notification replaces the one before it.
 */
package air.jp.boi.davinci;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.androidextension.AndroidExtension;
import com.androidextension.ExtensionDataManager;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
    public GCMIntentService() {
        // The sender ID is read from the ExtensionDataManager singleton once, when the service is
        // constructed, and handed to the base class.
        super(ExtensionDataManager.GetInstance().GetSenderId());
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e("GCMIntentService onError", errorId);
        // SERVICE_NOT_AVAILABLE and INVALID_SENDER have empty branches, and unknown IDs match no
        // branch, so for all of these the error is only logged.
        if ("SERVICE_NOT_AVAILABLE".equals(errorId)) {
        } else if ("ACCOUNT_MISSING".equals(errorId)) {
            showNotification("ERROR", "ERROR", "Please login with your Google account.", false);
        } else if ("AUTHENTICATION_FAILED".equals(errorId)) {
            showNotification("ERROR", "ERROR", "Please login with your Google account.", false);
        } else if ("INVALID_SENDER".equals(errorId)) {
        } else if ("PHONE_REGISTRATION_ERROR".equals(errorId)) {
            showNotification("ERROR", "ERROR", "This device push notification service is not supported.", false);
        } else if ("INVALID_PARAMETERS".equals(errorId)) {
            showNotification("ERROR", "ERROR", "This device push notification service is not supported.", false);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // The payload is expected under the "message" extra and must have the four-field form that
        // setNotification parses.
        String message = intent.getStringExtra("message");
        sendMessage(message);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The event name is passed exactly as written, so the receiving side has to match this
        // spelling.
        AndroidExtension.RequestEvent(registrationId, "RECIEVE_REGISTRATION_ID");
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

    }

    private void sendMessage(String message) {
        setNotification(message);
    }

    private void setNotification(String message) {
        // For example, "1;Ticker;Title;Body" yields four fields. Java's split drops trailing empty
        // strings, so "1;Ticker;Title;" yields three fields and is rejected below.
        String[] fields = message.split(";");

        if (fields.length != 4) {
            Log.v("GCMIntentService", "str count=" + String.valueOf(fields.length));
            Log.v("GCMIntentService", "receive message format err:" + message);
            return;
        }

        ExtensionDataManager eManager = ExtensionDataManager.GetInstance();
        if (eManager == null) {
            Log.e("GCMIntentService", "ExtensionDataManager instance is null");
            return;
        }
        int type = 0;
        try {
            // A first field that is not an integer, such as "x", is logged and the whole message
            // is dropped.
            type = Integer.parseInt(fields[0]);
        } catch (Exception e) {
            Log.e("GCMIntentService", "message type is error:" + fields[0]);
            return;
        }

        // Type -1 sends an unregister request to the Google services package, with an empty
        // broadcast PendingIntent identifying this app. Any other integer, including 0, shows the
        // notification.
        if (type == -1) {
            // 配信停止
            Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
            intent.setPackage("com.google.android.gsf");
            intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
            startService(intent);
        } else {
            // PUSH通知を表示させる。
            showNotification(fields[1], fields[2], fields[3], true);
            // バイブレーションを起動させる。
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // This vibrates for 1000 ms on top of the default vibration the notification itself
            // requests.
            vibrator.vibrate(1000);
        }
    }

    private void showNotification(String tickerText, String title, String body, boolean isAlert) {
        NotificationManager notificationMng = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent launchIntent = new Intent(android.content.Intent.ACTION_VIEW);
        // With SINGLE_TOP, an instance of the target activity that is already on top receives the
        // intent instead of a new instance being created.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Uri appUri = Uri.parse("boidavinci://exec");
        launchIntent.setData(appUri);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call and
        // only refreshes its data.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentIntent(pendingIntent);
        builder.setTicker(tickerText);
        // The icon is looked up at runtime by the resource name "icon". getIdentifier returns 0 if
        // no such drawable exists.
        int smallIcon = getResources().getIdentifier("icon", "drawable", this.getPackageName());
        builder.setSmallIcon(smallIcon);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);

        // The fixed ID 1 means only one notification from this service is shown at a time.
        notificationMng.notify(1, builder.build());
    }
}
