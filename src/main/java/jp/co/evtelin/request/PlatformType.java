/*
 * Names the platform a conversion is for; getName gives the lower-case name, while Enum.name()
 * gives the constant, such as "ANDROID".
 */
package jp.co.evtelin.request;

/**
 * プラットフォーム.
 */
public enum PlatformType
{
    /** Android. */
    ANDROID("android"),

    /** Mobage. */
    MOBAGE("mobage");

    /** 名前. */
    private final String name;

    /**
     * コンストラクタ.
     * @param name 名前
     */
    PlatformType(String name)
    {
        this.name = name;
    }

    /**
     * ゲッター.
     * @return 名前
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * 名前から取得.
     * @param name 名前
     * @return プラットフォーム、該当しなければnull
     */
    public static PlatformType fromName(String name)
    {
        // The match is exact and case-sensitive: "mobage" gives MOBAGE, while "Mobage" or null
        // gives null.
        for (PlatformType platform : values())
        {
            if (platform.name.equals(name))
            {
                return platform;
            }
        }

        return null;
    }
}
