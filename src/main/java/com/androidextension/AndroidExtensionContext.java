/*
 * Exposes one AIR function, "register", mapped to RegisterFunction; the map and the function
 * object are built anew on every getFunctions call.
 */
package com.androidextension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidExtensionContext extends FREContext
{
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("register", new RegisterFunction());
        return functions;
    }

    @Override
    public void dispose()
    {
    }
}
