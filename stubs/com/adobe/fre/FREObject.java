// Stand-in for the Adobe AIR runtime's Java API (not served): an ActionScript value.
package com.adobe.fre;

public class FREObject
{
    private final Object value;

    private FREObject(Object value)
    {
        this.value = value;
    }

    /**
     * Never throws FREWrongThreadException in this stub, unlike AIR, which throws it when called
     * off the thread AIR called in on.
     */
    public static FREObject newObject(String value) throws FREWrongThreadException
    {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException
    {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException
    {
        return new FREObject(value);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
    {
        if (!(value instanceof Integer))
        {
            throw new FRETypeMismatchException("not an int: " + value);
        }
        return (Integer) value;
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
    {
        if (!(value instanceof String))
        {
            throw new FRETypeMismatchException("not a String: " + value);
        }
        return (String) value;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
