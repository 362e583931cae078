/*
 * Added parameters build up across calls and go out with every sendLtvConversion until clearParam
 * empties them; each send is one TrackingParams of type TYPE_LTV with count 1, passed to
 * AdManager.send.
 */
package jp.peldeVan.android;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.evtelin.request.PlatformType;
import jp.co.evtelin.request.TrackingParams;

/**
 * LTV計測マネージャー.<br>
 * 価格はamount、価格タイプはlabel、追加パラメータは"key=value&amp;..."としてextra2に入る.
 */
public final class LtvManager
{
    /** 広告マネージャー. */
    private final AdManager adManager;

    /** 追加パラメータ. */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * コンストラクタ.
     * @param adManager 広告マネージャー
     */
    public LtvManager(AdManager adManager)
    {
        this.adManager = adManager;
    }

    /**
     * パラメータ追加.
     * @param key キー
     * @param value 値
     */
    public void addParam(String key, String value)
    {
        // Adding a key again replaces its value, but the LinkedHashMap keeps the key in its first
        // position.
        this.params.put(key, value);
    }

    /**
     * LTV送信.
     * @param price 価格
     */
    public void sendLtvConversion(int price)
    {
        sendLtvConversion(price, null);
    }

    /**
     * LTV送信.
     * @param price 価格
     * @param priceType 価格タイプ
     */
    public void sendLtvConversion(int price, String priceType)
    {
        TrackingParams ltv = AdManager.newParams(AdManager.TYPE_LTV, PlatformType.ANDROID);
        ltv.setAmount(price);
        ltv.setCount(1);
        ltv.setLabel(priceType);

        StringBuilder added = new StringBuilder();

        // Example: addParam("a","1") then addParam("b",null) gives extra2 "a=1&b=null"; keys and
        // values go in as given, with no encoding, and no parameters give "".
        for (Map.Entry<String, String> param : this.params.entrySet())
        {
            if (added.length() > 0)
            {
                added.append('&');
            }

            added.append(param.getKey()).append('=').append(param.getValue());
        }

        ltv.setExtra2(added.toString());
        this.adManager.send(ltv);
    }

    /**
     * パラメータ消去.
     */
    public void clearParam()
    {
        this.params.clear();
    }
}
