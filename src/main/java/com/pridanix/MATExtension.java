/*
 * AIR entry point that hands out a new MATExtensionContext, with its own tracker, for every
 * createContext call.
 */
package com.pridanix;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MATExtension implements FREExtension
{
    @Override
    public void initialize()
    {
    }

    @Override
    public FREContext createContext(String contextType)
    {
        return new MATExtensionContext();
    }

    @Override
    public void dispose()
    {
    }
}
