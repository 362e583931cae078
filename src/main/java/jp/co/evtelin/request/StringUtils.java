/*
 * isEmpty treats null and "" alike, so valueOrDefault("", "x") and valueOrDefault(null, "x") both
 * give "x", while " " is kept, because whitespace counts as content.
 */
package jp.co.evtelin.request;

/**
 * 文字列ユーティリティ.
 */
public final class StringUtils
{
    /**
     * 数値を文字列にする.
     * @param value 数値
     * @return 文字列
     */
    public static String intToString(int value)
    {
        return String.valueOf(value);
    }

    /**
     * 空なら既定値を返す.
     * @param value 値
     * @param defaultValue 既定値
     * @return 値、nullか空なら既定値
     */
    public static String valueOrDefault(String value, String defaultValue)
    {
        return isEmpty(value) ? defaultValue : value;
    }

    /**
     * 空判定.
     * @param value 値
     * @return nullか空ならtrue
     */
    public static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }
}
