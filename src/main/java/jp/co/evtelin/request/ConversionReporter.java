/*
 * Sends measurement parameters with a retry store. init must run first: it reads the package,
 * version, API level and server URL and opens the preferences file. send joins the new set with
 * every stored earlier set, each re-parsed with its attempt count raised, and hands them all to
 * one RequestTask. storeParams and clearStored replace or drop the stored list as a single JSON
 * array, so stored sets remain until one of them is called.
 */
package jp.co.evtelin.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * コンバージョン送信.<br>
 * 新しい計測パラメータを、前回送信に失敗して保存されたものと一緒にサーバへ送る.
 * 送信先URLはマニフェストのメタデータ{@link #SERVER_URL_KEY}で指定する.
 */
public final class ConversionReporter
{
    // ----- 公開定数 ----------------------------------------------------------------

    /** 送信先URLのメタデータ名. */
    public static final String SERVER_URL_KEY = "jp.co.evtelin.request.SERVER_URL";

    // ----- 公開変数 ----------------------------------------------------------------

    /** SDK名. */
    public static String sdkName = "ADMAGESMPHSDK";

    /** SDKバージョン. */
    public static String sdkVersion = "2.10.4";

    /** リンク元IDの既定値. */
    public static String defaultReferral = "";

    /** アプリのバージョン. */
    public static String appVersion = null;

    /** パッケージ名. */
    public static String packageName = null;

    /** バンドルID. */
    public static String bundleId = null;

    /** OS名. */
    public static String osName = "Android";

    /** OSのAPIレベル. */
    public static String osVersionLabel = null;

    // ----- private変数 ----------------------------------------------------------------

    /** 保存先. */
    private static SharedPreferences prefs = null;

    /** 送信先URL. */
    private static String serverUrl = null;

    /**
     * 初期化.
     * @param context コンテキスト
     */
    public static void init(Context context)
    {
        Context appContext = context.getApplicationContext();
        // prefs stays null until this runs, so send, storeParams and clearStored throw
        // NullPointerException if init was skipped.
        prefs = appContext.getSharedPreferences("jp.co.evtelin.request", Context.MODE_PRIVATE);
        packageName = appContext.getPackageName();
        bundleId = packageName;
        // API level as text, for example SDK_INT 19 becomes "19".
        osVersionLabel = StringUtils.intToString(Build.VERSION.SDK_INT);

        try
        {
            PackageManager packageManager = appContext.getPackageManager();
            appVersion = packageManager.getPackageInfo(packageName, 0).versionName;
            // Only NameNotFoundException is caught; when it is thrown, appVersion and serverUrl
            // keep their earlier values.
            serverUrl = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString(SERVER_URL_KEY);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 送信.
     * @param params 計測パラメータ
     */
    public static void send(TrackingParams params)
    {
        // Stored params go again with the new one, each with one more attempt.
        List<String> fallbackParams = new ArrayList<String>();
        // The new set goes first; with two stored sets the post carries three "params" fields: the
        // new one, then the stored ones in stored order.
        fallbackParams.add(params.serialize());

        for (String stored : storedParams())
        {
            TrackingParams retry = new TrackingParams();
            retry.parse(stored);
            retry.incrementAttempts();
            fallbackParams.add(retry.serialize());
        }

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();

        for (String serialized : fallbackParams)
        {
            // Every set uses the field name "params", so the server receives them as repeated
            // fields.
            postParams.add(new BasicNameValuePair("params", serialized));
        }

        // fallbackParams goes to the task with the post body; the stored list is not changed here.
        new RequestTask(fallbackParams, postParams).execute(new String[] { serverUrl });
    }

    /**
     * 送信に失敗したパラメータを保存する.
     * @param fallbackParams 直列化したパラメータ
     */
    public static void storeParams(List fallbackParams)
    {
        // Overwrites the whole stored list rather than appending, which fits send, since send
        // already folds every stored set into the list it sends; commit writes before returning.
        prefs.edit().putString("storedParams", new JSONArray(fallbackParams).toString()).commit();
    }

    /**
     * 保存したパラメータを消す.
     */
    public static void clearStored()
    {
        prefs.edit().remove("storedParams").commit();
    }

    /**
     * 保存したパラメータ.
     * @return 直列化したパラメータ
     */
    private static List<String> storedParams()
    {
        List<String> stored = new ArrayList<String>();

        try
        {
            // A missing key reads as "[]" and gives an empty list; stored text that is not a JSON
            // array is printed and also gives an empty list, so send goes on with the new set
            // alone.
            JSONArray array = new JSONArray(prefs.getString("storedParams", "[]"));

            for (int i = 0; i < array.length(); i++)
            {
                stored.add(array.getString(i));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return stored;
    }
}
