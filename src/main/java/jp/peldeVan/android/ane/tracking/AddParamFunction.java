/*
 * Adds one key and value pair, read as strings from the first two arguments, to the shared
 * LtvManager after creating the managers if needed. It returns null in every case.
 */
package jp.peldeVan.android.ane.tracking;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public final class AddParamFunction implements FREFunction
{
    final LtvHolder owner;

    public AddParamFunction(final LtvHolder owner)
    {
        this.owner = owner;
    }

    @Override
    public final FREObject call(final FREContext context, final FREObject[] args)
    {
        try
        {
            // The managers must exist before addParam is called. The added params are cleared by
            // LtvHolder.sendLtv after each send.
            LtvHolder.ensureManagers(context);
            String key = args[0].getAsString();
            String val = args[1].getAsString();
            LtvHolder.ltvManager.addParam(key, val);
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
