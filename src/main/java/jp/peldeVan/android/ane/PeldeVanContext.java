/*
 * Builds AIR's function table for the measurement extension: the four conversion functions share
 * one AdManagerHolder and the two LTV functions share one LtvHolder, so whatever a holder keeps is
 * seen by every function in its group.
 */
package jp.peldeVan.android.ane;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import jp.peldeVan.android.ane.tracking.AdManagerHolder;
import jp.peldeVan.android.ane.tracking.AddParamFunction;
import jp.peldeVan.android.ane.tracking.CaRewardConversionFunction;
import jp.peldeVan.android.ane.tracking.ConversionFunction;
import jp.peldeVan.android.ane.tracking.LtvConversionFunction;
import jp.peldeVan.android.ane.tracking.LtvHolder;
import jp.peldeVan.android.ane.tracking.MobageCaRewardConversionFunction;
import jp.peldeVan.android.ane.tracking.MobageConversionFunction;

/**
 * 計測拡張のコンテキスト.
 */
public class PeldeVanContext extends FREContext
{
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // New holders are made on every getFunctions call, so functions from two separate calls
        // share nothing kept in holders.
        AdManagerHolder adManagerHolder = new AdManagerHolder();
        LtvHolder ltvHolder = new LtvHolder();

        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("sendConversion", new ConversionFunction(adManagerHolder));
        functions.put("sendConversionWithCAReward", new CaRewardConversionFunction(adManagerHolder));
        functions.put("sendConversionForMobage", new MobageConversionFunction(adManagerHolder));
        functions.put("sendConversionForMobageWithCAReward", new MobageCaRewardConversionFunction(adManagerHolder));
        functions.put("addParam", new AddParamFunction(ltvHolder));
        functions.put("sendLtvConversion", new LtvConversionFunction(ltvHolder));
        return functions;
    }

    @Override
    public void dispose()
    {
    }
}
