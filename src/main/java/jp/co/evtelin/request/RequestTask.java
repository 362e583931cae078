/*
 * Posts a form-encoded parameter list to the URL given as the first execute argument, in the
 * background. Back on the main thread, the HTTP status decides whether the fallback list is stored
 * through ConversionReporter or the stored data is cleared. doInBackground runs sendRequest, and
 * the ResponseResult it returns flows through onPostExecute into handleResult. A null result, from
 * a missing URL or empty params, causes neither a store nor a clear.
 */
package jp.co.evtelin.request;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * SDKサーバへの送信タスク.
 */
public final class RequestTask extends AsyncTask
{
    // ----- 公開変数 ----------------------------------------------------------------

    /** 送信失敗時に保存するパラメータ. */
    public List fallbackParams = null;

    /** パラメータ. */
    public List params = null;

    // ----- コンストラクタ ----------------------------------------------------------------

    /**
     * コンストラクタ.
     * @param fallbackParams 送信失敗時に保存するパラメータ
     * @param params パラメータ
     */
    public RequestTask(List fallbackParams, List params)
    {
        // When fallbackParams is null, an empty list is kept in its place and params is still sent.
        if (fallbackParams != null)
        {
            this.fallbackParams = fallbackParams;
            this.params = params;
        }
        else
        {
            this.fallbackParams = new ArrayList();
            this.params = params;
        }
    }

    // ----- private・protectedメソッド ----------------------------------------------------------------

    /**
     * リクエスト実行.
     * @param data データ
     * @return レスポンスオブジェクト
     */
    private ResponseResult sendRequest(String... data)
    {
        ResponseResult result = null;

        // Without a URL argument nothing is sent, and the null return makes handleResult do
        // nothing.
        if (data == null || data.length == 0)
        {
            return null;
        }

        // fallbackParams is never null after the constructor, so this check in effect rejects a
        // null or empty params list.
        if (this.fallbackParams == null || this.params == null || this.params.size() == 0)
        {
            return null;
        }

        // The result is created before sending so that the catch block can mark it failed.
        result = new ResponseResult(this);

        HttpPost post = new HttpPost(data[0]);
        HttpClient httpClient = new DefaultHttpClient();

        try
        {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            // Only the connect timeout is set, at 5000 ms. No read timeout is configured here.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);

            httpClient.getParams().setParameter("http.useragent", "ADMAGESMPHSDK/Android/v2.10.4/CZ/{0}/{1}/{2}");

            // The status is stored before it is checked, so a non-200 response returns with that
            // code. The finally block still shuts the client down on that early return.
            result.statusCode = httpClient.execute(post).getStatusLine().getStatusCode();

            if (result.statusCode != 200)
            {
                return result;
            }
        }
        catch (Exception e)
        {
            // Any failure in encoding, configuring or executing the request lands here, and the
            // result is still returned to handleResult.
            result.markFailed();
        }
        finally
        {
            // Runs on every path once the client exists, including the early non-200 return, so
            // each one-shot client is released.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * 実行結果のハンドル.
     * @param result 結果オブジェクト
     */
    private void handleResult(ResponseResult result)
    {
        if (result == null)
        {
            return;
        }

        // Any status other than exactly 200 stores fallbackParams through ConversionReporter. A
        // 200 clears what was stored.
        if (200 != result.getStatusCode())
        {
            ConversionReporter.storeParams(this.fallbackParams);
        }
        else
        {
            ConversionReporter.clearStored();
        }
    }

    /**
     * プログレス更新.
     * @param progress プログレス
     */
    private void reportProgress(String... progress)
    {
        super.onProgressUpdate(progress);
    }

    // ----- オーバーライドメソッド ----------------------------------------------------------------

    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected final Object doInBackground(Object... data)
    {
        // The execute arguments are handed on as the URL list, and sendRequest uses only the first
        // element.
        return this.sendRequest((String[]) data);
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected final void onCancelled()
    {
        super.onCancelled();
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected final void onPostExecute(Object result)
    {
        // Runs on the main thread with whatever sendRequest returned, which may be null.
        this.handleResult((ResponseResult) result);
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }
}
