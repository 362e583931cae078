// Stand-in for the Adobe AIR runtime's Java API (not served).
package com.adobe.fre;

public class FREInvalidObjectException extends Exception
{
}
