package jp.co.dimage.android;

/**
 * 実装クラスの目印.
 */
public interface e
{
}
