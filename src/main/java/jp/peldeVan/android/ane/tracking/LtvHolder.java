/*
 * Keeps the static LtvManager, which is built on the shared AdManager in AdManagerHolder, and
 * sends LTV conversions through it. ensureManagers creates the AdManager first because the
 * LtvManager is constructed from it. sendLtv calls clearParam after each send, whichever overload
 * ran.
 */
package jp.peldeVan.android.ane.tracking;

import com.adobe.fre.FREContext;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;

public final class LtvHolder
{
    /**
     * ltvマネージャーオブジェクト.
     */
    public static LtvManager ltvManager;

    /**
     * リセット.
     */
    private static void resetManagers()
    {
        AdManagerHolder.reset();
        ltvManager = null;
    }

    /**
     * ltvマネージャーオブジェクト存在保証<br>
     * AIRから初めて呼び出された時の処理.
     * @param context contextオブジェクト
     */
    /* package */static void ensureManagers(FREContext context)
    {
        if (AdManagerHolder.adManager == null)
        {
            AdManagerHolder.adManager = new AdManager(context.getActivity());
        }

        if (ltvManager == null)
        {
            ltvManager = new LtvManager(AdManagerHolder.adManager);
        }
    }

    /**
     * sendLtvConversion.
     */
    /* package */static void sendLtv(FREContext context, int ltvPrice, String priceType)
    {
        ensureManagers(context);

        // A null priceType selects the overload that takes only the price.
        if (priceType == null)
        {
            ltvManager.sendLtvConversion(ltvPrice);
        }
        else
        {
            ltvManager.sendLtvConversion(ltvPrice, priceType);
        }

        ltvManager.clearParam();
    }
}
