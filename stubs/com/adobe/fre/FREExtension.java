// Stand-in for the Adobe AIR runtime's Java API (not served): what AIR calls on an extension.
package com.adobe.fre;

public interface FREExtension
{
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
