/*
 * AIR entry point; every createContext call returns a fresh PeldeVanContext and ignores
 * contextType.
 */
package jp.peldeVan.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * 計測拡張.
 */
public class PeldeVanExtension implements FREExtension
{
    @Override
    public void initialize()
    {
    }

    @Override
    public FREContext createContext(String contextType)
    {
        return new PeldeVanContext();
    }

    @Override
    public void dispose()
    {
    }
}
