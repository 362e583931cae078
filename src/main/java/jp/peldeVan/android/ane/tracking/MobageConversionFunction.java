/*
 * Sends a Mobage conversion through the shared AdManager, using the one- or two-argument
 * sendConversionForMobage overload chosen by argument count. Any other count only logs an error.
 * Failures are printed with their cause, and the function returns null in every case.
 */
package jp.peldeVan.android.ane.tracking;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public final class MobageConversionFunction implements FREFunction
{
    final AdManagerHolder owner;

    /**
     * コンストラクタ.
     * @param owner AdManagerHolder
     */
    public MobageConversionFunction(AdManagerHolder owner)
    {
        this.owner = owner;
    }

    @Override
    public final FREObject call(FREContext context, FREObject[] args)
    {
        try
        {
            // Ensures the shared AdManager exists, creating it from the context's activity on
            // first use.
            AdManagerHolder.ensureAdManager(context);

            String param1;
            String param2;

            switch (args.length)
            {
                case 1:
                    param1 = args[0].getAsString();
                    AdManagerHolder.adManager.sendConversionForMobage(param1);
                    break;
                case 2:
                    param1 = args[0].getAsString();
                    param2 = args[1].getAsString();
                    AdManagerHolder.adManager.sendConversionForMobage(param1, param2);
                    break;
                // Zero arguments, or three or more, send nothing.
                default:
                    Log.e("F.O.X", "Method not found sendConversionForMobage args[]:" + args.length);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Printing the cause too shows the underlying error of a wrapping exception.
            if (e.getCause() != null)
            {
                e.getCause().printStackTrace();
            }
        }

        return null;
    }

}
