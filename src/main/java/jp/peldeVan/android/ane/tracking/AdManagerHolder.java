/*
 * Keeps one static AdManager that the conversion functions share. It is created lazily from the
 * calling context's activity.
 */
package jp.peldeVan.android.ane.tracking;

import com.adobe.fre.FREContext;

import jp.peldeVan.android.AdManager;

public final class AdManagerHolder implements jp.co.dimage.android.e
{
    /** 広告マネージャーオブジェクト. */
    public static AdManager adManager;

    /**
     * リセット.
     */
    public static void reset()
    {
        adManager = null;
    }

    /**
     * アドマネージャーオブジェクト存在保証<br>
     * AIRから初めて呼び出された時の処理.
     * @param context contextオブジェクト
     */
    /* package */
    static void ensureAdManager(FREContext context)
    {
        // Only the first call creates the manager. Later calls reuse it, even from another
        // context, until reset sets it to null.
        if (adManager == null)
        {
            adManager = new AdManager(context.getActivity());
        }
    }
}
