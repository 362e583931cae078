/*
 * Records the HTTP status that a RequestTask got; statusCode stays 0 until it is set, and
 * markFailed sets -1, below any HTTP status, for a request that got no answer.
 */
package jp.co.evtelin.request;

/**
 * 送信結果.
 */
public final class ResponseResult
{
    /** 通信できなかった時のステータスコード. */
    private static final int STATUS_FAILED = -1;

    /** 送信したタスク. */
    final RequestTask task;

    /** HTTPステータスコード. */
    public int statusCode;

    /**
     * コンストラクタ.
     * @param task 送信したタスク
     */
    public ResponseResult(RequestTask task)
    {
        this.task = task;
    }

    /**
     * 通信失敗にする.
     */
    public void markFailed()
    {
        this.statusCode = STATUS_FAILED;
    }

    /**
     * ゲッター.
     * @return HTTPステータスコード
     */
    public int getStatusCode()
    {
        return this.statusCode;
    }
}
