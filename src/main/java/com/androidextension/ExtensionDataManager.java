/*
 * Keeps the sender id in one eagerly created static instance; GetSenderId returns null until
 * SetSenderId has been called.
 */
package com.androidextension;

/**
 * Process-wide singleton that keeps the GCM sender id that AIR hands over.
 */
public class ExtensionDataManager
{
    private static ExtensionDataManager instance = new ExtensionDataManager();
    private String senderId;

    public static ExtensionDataManager GetInstance()
    {
        return instance;
    }

    public String GetSenderId()
    {
        return senderId;
    }

    public void SetSenderId(String senderId)
    {
        this.senderId = senderId;
    }
}
