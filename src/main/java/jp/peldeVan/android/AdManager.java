/*
 * Each public send method builds a TrackingParams through conversion, choosing the platform and a
 * source of 0 or SOURCE_CA_REWARD, and passes it to ConversionReporter.send. The one-argument
 * forms pass a null user id. Constructing an AdManager runs ConversionReporter.init, which send
 * needs first. LtvManager reuses newParams and send, so both kinds of parameters take one path to
 * the server.
 */
package jp.peldeVan.android;

import android.content.Context;

import jp.co.evtelin.request.ConversionReporter;
import jp.co.evtelin.request.PlatformType;
import jp.co.evtelin.request.TrackingParams;

/**
 * 広告効果計測マネージャー.<br>
 * 各送信は引数から計測パラメータを作り、サーバへ送る.
 * 開始ページURLはreferrer、ユーザーIDはextra1に入る.
 */
public final class AdManager
{
    /** コンバージョンタイプ: コンバージョン. */
    static final int TYPE_CONVERSION = 1;

    /** コンバージョンタイプ: LTV. */
    static final int TYPE_LTV = 2;

    /** ソース: CA Reward. */
    static final int SOURCE_CA_REWARD = 1;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    public AdManager(Context context)
    {
        // Runs ConversionReporter.init each time an AdManager is built, so init has happened
        // before any send made through this object.
        ConversionReporter.init(context);
    }

    /**
     * コンバージョン送信.
     * @param url 開始ページURL
     */
    public void sendConversion(String url)
    {
        sendConversion(url, null);
    }

    /**
     * コンバージョン送信.
     * @param url 開始ページURL
     * @param buid ユーザーID
     */
    public void sendConversion(String url, String buid)
    {
        // Plain conversions use source 0; the CA Reward variants differ only by passing
        // SOURCE_CA_REWARD, and the other platform variants only by PlatformType.MOBAGE.
        send(conversion(PlatformType.ANDROID, 0, url, buid));
    }

    /**
     * CA Rewardのコンバージョン送信.
     * @param url 開始ページURL
     */
    public void sendConversionWithCAReward(String url)
    {
        sendConversionWithCAReward(url, null);
    }

    /**
     * CA Rewardのコンバージョン送信.
     * @param url 開始ページURL
     * @param buid ユーザーID
     */
    public void sendConversionWithCAReward(String url, String buid)
    {
        send(conversion(PlatformType.ANDROID, SOURCE_CA_REWARD, url, buid));
    }

    /**
     * Mobageのコンバージョン送信.
     * @param url 開始ページURL
     */
    public void sendConversionForMobage(String url)
    {
        sendConversionForMobage(url, null);
    }

    /**
     * Mobageのコンバージョン送信.
     * @param url 開始ページURL
     * @param buid ユーザーID
     */
    public void sendConversionForMobage(String url, String buid)
    {
        send(conversion(PlatformType.MOBAGE, 0, url, buid));
    }

    /**
     * MobageのCA Rewardのコンバージョン送信.
     * @param url 開始ページURL
     */
    public void sendConversionForMobageWithCAReward(String url)
    {
        sendConversionForMobageWithCAReward(url, null);
    }

    /**
     * MobageのCA Rewardのコンバージョン送信.
     * @param url 開始ページURL
     * @param buid ユーザーID
     */
    public void sendConversionForMobageWithCAReward(String url, String buid)
    {
        send(conversion(PlatformType.MOBAGE, SOURCE_CA_REWARD, url, buid));
    }

    /**
     * コンバージョンのパラメータ作成.
     */
    private static TrackingParams conversion(PlatformType platform, int source, String url, String buid)
    {
        TrackingParams params = newParams(TYPE_CONVERSION, platform);
        params.setSource(source);
        params.setReferrer(url);
        params.setExtra1(buid);
        return params;
    }

    /**
     * パラメータ作成.
     * @param type コンバージョンタイプ
     * @param platform プラットフォーム
     * @return パラメータ
     */
    /* package */static TrackingParams newParams(int type, PlatformType platform)
    {
        // Package-level, so LtvManager builds its TYPE_LTV parameters the same way.
        TrackingParams params = new TrackingParams();
        params.setType(type);
        params.setPlatform(platform);
        return params;
    }

    /**
     * 送信.
     * @param params パラメータ
     */
    /* package */void send(TrackingParams params)
    {
        // Package-level, so LtvManager's sends also go through here, keeping a single path to
        // ConversionReporter.
        ConversionReporter.send(params);
    }
}
