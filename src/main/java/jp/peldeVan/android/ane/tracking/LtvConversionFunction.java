/*
 * AIR's "sendLtvConversion" call: reads the price and the optional price type from the arguments
 * and hands them, with the FREContext, to LtvHolder.sendLtv.
 */
package jp.peldeVan.android.ane.tracking;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public final class LtvConversionFunction implements FREFunction
{
    final LtvHolder owner;

    /**
     * コンストラクタ.
     * @param owner LtvHolder オブジェクト
     */
    public LtvConversionFunction(final LtvHolder owner)
    {
        this.owner = owner;
    }

    /**
     * args[0] is the price as an int, args[1] the optional price type. Always returns null to AIR.
     * Failures, including arguments of other types, are only printed.
     */
    @Override
    public final FREObject call(final FREContext context, final FREObject[] args)
    {
        try
        {
            // With no arguments, args[0] throws inside the try, so the call only prints the error
            // and returns null.
            int price = args[0].getAsInt();
            String priceType = args.length > 1 ? args[1].getAsString() : null;
            LtvHolder.sendLtv(context, price, priceType);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            if (e.getCause() != null)
            {
                e.getCause().printStackTrace();
            }
        }

        return null;
    }
}
