/*
 * Holds the fields of one tracking event and converts them to and from a single comma-separated
 * line. serialize writes 31 positions that mix this object's fields with static values from
 * ConversionReporter, device values from Build and the current time-zone offset. parse reads back
 * only the positions that belong to this object. Free-text fields are URL-encoded so that commas
 * inside them cannot shift positions, and parse decodes exactly those same positions. The public
 * setters fill the object before serialize, or parse refills it from a stored line.
 */
package jp.co.evtelin.request;

import android.os.Build;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 計測パラメータ.
 */
public final class TrackingParams
{

    // ----- private定数 ----------------------------------------------------------------

    /** The Constant CHARSET. */
    private static final String CHARSET = "UTF-8";

    // ----- private変数 ----------------------------------------------------------------

    /** コンバージョンタイプ. */
    private int type = 0;

    /** コンバージョンのタイプラベル. */
    private String label = "";

    /** 検索キーワード. */
    private String keyword = null;

    /** 拡張領域3. */
    private String extra3 = null;

    /** ソース. */
    private int source = 0;

    /** 外部リンクリファラ. */
    private String referrer = null;

    /** 広告識別子. */
    private String adId = null;

    /** 広告ID. */
    private String ifa = null;

    /** 販売金額. */
    private double amount;

    /** 販売数. */
    private int count;

    /** イベント. */
    private String event = null;

    /** プラットフォーム. */
    private PlatformType platform = null;

    /** 外部キャンペーン名. */
    private String campaign = null;

    /** サイトID. */
    private String siteId = null;

    /** メディアID. */
    private String mediaId = null;

    /** 試行回数. */
    private int attempts = 0;

    /** リンク元ID. */
    private String referral = null;

    /** 拡張領域1. */
    private String extra1;

    /** 拡張領域2. */
    private String extra2;

    // ----- privateメソッド ----------------------------------------------------------------

    /**
     * ゲッター.
     * @return タイプ
     */
    private int getType()
    {
        return this.type;
    }

    /**
     * ゲッター.
     * @return ラベル
     */
    private String getLabel()
    {
        return this.label;
    }

    /**
     * セッター.
     * @param attempts 試行回数
     */
    private void setAttempts(int attempts)
    {
        this.attempts = attempts;
    }

    /**
     * ゲッター.
     * @return キーワード
     */
    private String getKeyword()
    {
        return this.keyword;
    }

    /**
     * ゲッター.
     * @return エクストラ3
     */
    private String getExtra3()
    {
        return this.extra3;
    }

    /**
     * ゲッター.
     * @return ソース
     */
    private int getSource()
    {
        return this.source;
    }

    /**
     * ゲッター.
     * @return 参照先
     */
    private String getReferrer()
    {
        return this.referrer;
    }

    /**
     * ゲッター.
     * @return 広告ID
     */
    private String getAdId()
    {
        return this.adId;
    }

    /**
     * ゲッター.
     * @return 広告ID
     */
    private String getIfa()
    {
        return this.ifa;
    }

    /**
     * ゲッター.
     * @return アマウント
     */
    private double getAmount()
    {
        return this.amount;
    }

    /**
     * ゲッター.
     * @return カウント
     */
    private int getCount()
    {
        return this.count;
    }

    /**
     * ゲッター.
     * @return イベント
     */
    private String getEvent()
    {
        return this.event;
    }

    /**
     * セッター.
     * @param mediaId メディアID
     */
    private void setMediaId(String mediaId)
    {
        this.mediaId = mediaId;
    }

    /**
     * ゲッター.
     * @return プラットフォーム
     */
    private PlatformType getPlatform()
    {
        return this.platform;
    }

    /**
     * セッター.
     * @param referral リンク元ID
     */
    private void setReferral(String referral)
    {
        this.referral = referral;
    }

    /**
     * ゲッター.
     * @return キャンペーン
     */
    private String getCampaign()
    {
        return this.campaign;
    }

    /**
     * ゲッター.
     * @return サイトID
     */
    private String getSiteId()
    {
        return this.siteId;
    }

    /**
     * ゲッター.
     * @return メディアID
     */
    private String getMediaId()
    {
        return this.mediaId;
    }

    /**
     * ゲッター.
     * @return 試行回数
     */
    private int getAttempts()
    {
        return this.attempts;
    }

    /**
     * ゲッター.
     * @return リンク元ID
     */
    private String getReferral()
    {
        return this.referral;
    }

    /**
     * ゲッター.
     * @return エクストラ1
     */
    private String getExtra1()
    {
        return this.extra1;
    }

    /**
     * ゲッター.
     * @return エクストラ2
     */
    private String getExtra2()
    {
        return this.extra2;
    }

    // ----- 公開メソッド ----------------------------------------------------------------

    /**
     * 試行回数を+1する.
     */
    public void incrementAttempts()
    {
        // attempts is written at index 22 by serialize and restored by parse.
        this.attempts++;
    }

    /**
     * セッター.
     * @param amount アマウント
     */
    public void setAmount(double amount)
    {
        this.amount = amount;
    }

    /**
     * セッター.
     * @param type タイプ
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * セッター.
     * @param label ラベル
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * セッター.
     * @param platform プラットフォーム
     */
    public void setPlatform(PlatformType platform)
    {
        this.platform = platform;
    }

    /**
     * パラメータ文字列接続.
     * @return 文字列
     */
    public String serialize()
    {
        // Pattern Z gives the current RFC 822 offset, for example +0900 on a device set to UTC+9.
        // It is taken fresh on every call, and parse does not read it back.
        SimpleDateFormat formatter = new SimpleDateFormat("Z");
        String timeZone = formatter.format(new Date());

        StringBuffer sb = new StringBuffer();

        try
        {
            // Positions are: 0 type, 1 platform name, 2 label, 3 siteId, 4 and 5 SDK name and
            // version, 6 referral, 7 campaign, 8 to 10 app version, package name and bundle id, 11
            // keyword, 12 extra3, 13 source, 14 referrer, 15 adId, 16 ifa, 17 amount, 18 count, 19
            // event, 20 and 21 OS name and version label, 22 attempts, 23 model, 24 release, 25
            // time zone, 26 and 27 empty, 28 the constant 2, 29 extra1 and 30 extra2.
            sb.append(StringUtils.intToString(this.type)).append(",")
              .append(StringUtils.valueOrDefault(this.platform.getName(), "")).append(",")
              .append(URLEncoder.encode(StringUtils.valueOrDefault(this.label, ""), CHARSET)).append(",")
              .append(StringUtils.valueOrDefault(this.siteId, "")).append(",")
              .append(StringUtils.valueOrDefault(ConversionReporter.sdkName, "")).append(",")
              .append(StringUtils.valueOrDefault(ConversionReporter.sdkVersion, "")).append(",")
              .append(StringUtils.valueOrDefault(referral, ConversionReporter.defaultReferral)).append(",")
              .append(StringUtils.valueOrDefault(this.campaign, "")).append(",")
              .append(StringUtils.valueOrDefault(ConversionReporter.appVersion, "")).append(",")
              .append(StringUtils.valueOrDefault(ConversionReporter.packageName, "")).append(",")
              .append(StringUtils.valueOrDefault(ConversionReporter.bundleId, "")).append(",")
              .append(URLEncoder.encode(StringUtils.valueOrDefault(this.keyword, ""), CHARSET)).append(",")
              .append(URLEncoder.encode(StringUtils.valueOrDefault(this.extra3, ""), CHARSET)).append(",")
              .append(StringUtils.intToString(this.source)).append(",")
              .append(URLEncoder.encode(StringUtils.valueOrDefault(this.referrer, ""), CHARSET)).append(",")
              .append(URLEncoder.encode(StringUtils.valueOrDefault(this.adId, ""), CHARSET)).append(",")
              .append(URLEncoder.encode(StringUtils.valueOrDefault(this.ifa, ""), CHARSET)).append(",")
              .append(Double.toString(this.amount)).append(",")
              .append(StringUtils.intToString(this.count)).append(",")
              .append(StringUtils.valueOrDefault(this.event, "")).append(",")
              .append(URLEncoder.encode(StringUtils.valueOrDefault(ConversionReporter.osName, ""), CHARSET)).append(",")
              .append(StringUtils.valueOrDefault(ConversionReporter.osVersionLabel, "")).append(",")
              .append(StringUtils.intToString(this.attempts)).append(",").append(URLEncoder.encode(StringUtils.valueOrDefault(Build.MODEL, ""), CHARSET)).append(",")
              .append(URLEncoder.encode(StringUtils.valueOrDefault(Build.VERSION.RELEASE, ""), CHARSET)).append(",")
              .append(StringUtils.valueOrDefault(timeZone, "")).append(",")
              .append(",")
              .append(",")
              .append("2")
              .append(",").append(URLEncoder.encode(StringUtils.valueOrDefault(this.extra1, ""), CHARSET)) // extra1
              .append(",").append(URLEncoder.encode(StringUtils.valueOrDefault(this.extra2, ""), CHARSET));
        }
        catch (Exception e)
        {
            // Fields are appended in order, so a failure part way, such as a null platform at
            // position 1, returns only the text built before it. With type 3 and a null platform,
            // the result is "3,".
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * セッター.
     * @param source ソース
     */
    public void setSource(int source)
    {
        this.source = source;
    }

    /**
     * セッター.
     * @param keyword キーワード
     */
    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    /**
     * セッター.
     * @param count カウント
     */
    public void setCount(int count)
    {
        this.count = count;
    }

    /**
     * セッター.
     * @param extra3 エクストラ3
     */
    public void setExtra3(String extra3)
    {
        this.extra3 = extra3;
    }

    /**
     * セッター.
     * @param referrer 参照先
     */
    public void setReferrer(String referrer)
    {
        this.referrer = referrer;
    }

    /**
     * セッター.
     * @param adId 広告ID
     */
    public void setAdId(String adId)
    {
        this.adId = adId;
    }

    /**
     * セッター.
     * @param ifa 広告ID
     */
    public void setIfa(String ifa)
    {
        this.ifa = ifa;
    }

    /**
     * セッター.
     * @param event イベント
     */
    public void setEvent(String event)
    {
        this.event = event;
    }

    /**
     * セッター.
     * @param campaign キャンペーン
     */
    public void setCampaign(String campaign)
    {
        this.campaign = campaign;
    }

    /**
     * セッター.
     * @param siteId サイトID
     */
    public void setSiteId(String siteId)
    {
        this.siteId = siteId;
    }

    /**
     * セッター.
     * @param extra1 エクストラ1
     */
    public void setExtra1(String extra1)
    {
        this.extra1 = extra1;
    }

    /**
     * セッター.
     * @param extra2 エクストラ2
     */
    public void setExtra2(String extra2)
    {
        this.extra2 = extra2;
    }

    /**
     * restore
     * @param params パラメータ
     */
    public void parse(String params)
    {
        // Restores only indexes 0-3, 6, 7, 11-19, 22, 29 and 30. MediaId and the reporter and
        // device fields keep their current values.
        try
        {
            // String.split drops trailing empty fields. When extra1 and extra2 are both empty, the
            // array is shorter than 31, and the read at position 29 throws.
            String[] param = params.split(",");
            // Integer.valueOf throws NumberFormatException on an empty or non-numeric field.
            this.type = Integer.valueOf(param[0]);
            this.platform = PlatformType.fromName(param[1]);
            this.label = URLDecoder.decode(param[2], CHARSET);
            this.siteId = param[3];

            // An empty field is restored as null rather than an empty string, so a later serialize
            // passes null to valueOrDefault together with defaultReferral.
            this.referral = StringUtils.isEmpty(param[6]) ? null : param[6];
            this.campaign = param[7];

            // Positions 1, 3, 7 and 19 are taken raw, matching serialize, which writes them
            // unencoded. Every other text field here is decoded.
            this.keyword = URLDecoder.decode(param[11], CHARSET);
            this.extra3 = URLDecoder.decode(param[12], CHARSET);
            this.source = Integer.valueOf(param[13]);
            this.referrer = URLDecoder.decode(param[14], CHARSET);
            this.adId = URLDecoder.decode(param[15], CHARSET);
            this.ifa = URLDecoder.decode(param[16], CHARSET);
            // Double.valueOf reads the Double.toString form, so 1500.0 round-trips unchanged.
            this.amount = Double.valueOf(param[17]);
            this.count = Integer.valueOf(param[18]);
            this.event = param[19];
            this.attempts = Integer.valueOf(param[22]);

            this.extra1 = URLDecoder.decode(param[29], CHARSET);
            this.extra2 = URLDecoder.decode(param[30], CHARSET);
        }
        catch (Exception e)
        {
            // A failure stops at the failing line: fields assigned before it keep their new
            // values, and the rest keep their old ones.
            e.printStackTrace();
        }
    }
}
