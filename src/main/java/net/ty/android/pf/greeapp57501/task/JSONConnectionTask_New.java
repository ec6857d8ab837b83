/*
 * Runs the same single HTTP JSON request as JSONConnectionTask, but never retries and never builds
 * a dialog of its own. A failed attempt calls the subclass's connetError, pauses a quest or boss
 * owner, and goes straight to the cancel path, which closes the client, calls onCanceled and
 * resumes the game. A 200 reply with a JSON body is parsed according to res_type and handed to
 * onDidTask. A 503 reply, or a reply that can't be read as JSON, goes through showErrorMsg to the
 * owner's popupError along with m_jsondata. The owner's progress counter is raised at the start
 * and lowered on both the cancel exit and the normal exit.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import net.ty.android.pf.greeapp57501.BossActivity;
import net.ty.android.pf.greeapp57501.QuestActivity;
import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonActivity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONConnectionTaskと同様の通信処理を行うが、エラー時はダイアログではなく<br>
 * USDragonActivity.popupError()で通知する基底クラス
 */
public abstract class JSONConnectionTask_New extends AsyncTask<Void, Integer, Void> {
    public static final int JSONERR_CANCELABLE = 2;
    public static final int JSONERR_RETRYABLE = 1;
    public static final int JSONERR_RE_LOGIN = 4;
    public static final int JSONERR_TERMINATE = 0;
    private static final String TAG = "JSONConnectionTask_New";
    /**
     * 通信タイムアウト(ミリ秒)
     */
    public static final int TIMEOUT = 30000;
    /**
     * 通信エラーが発生した際の設定値(ダイアログボタンToken)
     */
    public int errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
    /**
     * 通信エラーが発生した際の設定値(エラーメッセージToken)
     */
    public int errorMessageType = 0;

    /**
     * HTTPS通信を行うかの設定値
     */
    public boolean https_use = false;
    /**
     * HTTPS通信でのWEBURL設定値
     */
    public String https_hostUrl = "";
    protected Context _context = null;
    protected Object _owner = null;
    private JSONObject m_jsondata = null;
    private JSONArray m_jsonarray = null;
    protected int res_type = 0;
    /**
     * Read and written only from doInBackground and the methods it calls, all on the worker
     * thread.
     */
    private boolean has_canceled = false;
    /**
     * Set once the owner has been paused, so preDialog runs at most once and postDialog only after
     * a pause.
     */
    private boolean has_paused = false;
    protected boolean has_http_503 = false;
    private String error_message;

    /**
     * Class configure
     *
     * @param context
     * @param owner
     */
    public JSONConnectionTask_New(Context context, Object owner) {
        _context = context;
        _owner = owner;
        error_message = "";
    }

    protected abstract boolean setAdditionalRequestParams(HttpRequestBase request);

    protected abstract HttpRequestBase getRequest();

    protected abstract HttpClient getHttpClient();

    protected void onDidTask(HttpResponse response, JSONArray jsonobj) {
    }

    protected abstract void onDidTask(HttpResponse response, JSONObject jsonobj);

    protected void onError(HttpResponse response, JSONObject jsonobj) {
        if (response != null) {
            putLogWithURL("onError / status code=" + response.getStatusLine().getStatusCode());
        } else {
            putLogWithURL("onError / no response ");
        }
    }

    protected String get503ErrorMessage() {
        return _context.getResources().getString(R.string.error_net_session_timeout);
    }

    protected void onReceivedHttp503() {
        putLogWithURL("onReceivedHttp503");
        if (_owner instanceof USDragonActivity) {
            USDragonActivity usd = ((USDragonActivity) _owner);
            usd.loginToUSDragon();
        }
    }

    protected void onCanceled(HttpResponse response) {
        putLogWithURL("onCanceled");
    }

    protected void onServerErrorOrSessionOut(HttpResponse response, JSONObject jsonobj) {
        putLogWithURL("onServerErrorOrSessionOut");
    }

    protected String getErrorMessage(final String url, int code) {
        if ((code < 0)) {
            if (errorMessageType == 0) {
                return _context.getResources().getString(R.string.error_net_notconnected);
            } else {
                return _context.getResources().getString(R.string.error_comquest);
            }
        } else if ((code == 503)) {
            return _context.getResources().getString(R.string.error_net_server);
        } else {
            if (errorMessageType == 0) {
                return _context.getResources().getString(R.string.error_net_notconnected);
            } else {
                return _context.getResources().getString(R.string.error_comquest);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Becomes true only when a JSON body was read and parsed without an exception.
        boolean hasComplete = false;
        if (_owner instanceof USDragonActivity) {
            ((USDragonActivity) _owner).increaseProgressTask();
        }

        // 新しいHTTPクライアントを作成
        final HttpClient client = getHttpClient();

        // リクエストの準備
        final HttpRequestBase request = getRequest();

        setAdditionalRequestParams(request);

        // --タイムアウト設定
        final HttpParams httpParams = client.getParams();
        // Connect and read timeouts are both 30 s, so a stalled attempt ends in connect's timeout
        // branch.
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
        httpParams.setParameter("http.useragent", USDragonActivity.UserAgent);
        request.setParams(httpParams);

        HttpResponse response;
        // Runs at most once: a failed attempt sets has_canceled and breaks, so nothing is retried.
        while (true) {
            has_canceled = false;
            has_http_503 = false;
            response = connect(client, request);
            // Only a streamed 200 or 503 counts as an answer; a null response, any other status or
            // a non-streaming body is a failure.
            if (response != null) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    if (response.getEntity().isStreaming()) break;
                } else if (response.getStatusLine().getStatusCode() == 503) {
                    if (response.getEntity().isStreaming()) {
                        has_http_503 = true;
                        break;
                    }
                }
            }
            // 通信失敗時はリトライせずサブクラスへ通知してキャンセル扱いにする
            has_canceled = true;
            // Called before the game is paused, on the worker thread, while response is null or
            // holds the rejected reply.
            connetError();
            // The cancel branch below calls postDialog right away, so a quest or boss owner is
            // paused and then resumed within the same run.
            if (!has_paused) {
                preDialog();
            }
            has_paused = true;
            // has_canceled was set a few lines above, so this always breaks.
            if (has_canceled) {
                break;
            }
        }

        //---キャンセル処理---//
        if (has_canceled) {
            // Cancel path: the client is closed and its connection manager shut down before
            // onCanceled, and the game is then resumed.
            if (client instanceof AndroidHttpClient) {
                ((AndroidHttpClient) client).close();
            }
            client.getConnectionManager().shutdown();
            if (_owner instanceof USDragonActivity) {
                ((USDragonActivity) _owner).decreaseProgressTask();
            }
            onCanceled(response);
            if (has_paused)
                postDialog();
        } else {
            //---JSON取得処理---//
            final Header checkJson = response.getFirstHeader("Content-Type");
            USDragonActivity.print("checkJson:" + checkJson);
            USDragonActivity.print("code:200\u4e3a\u6210\u529f:" + response.getStatusLine().getStatusCode());
            // A reply without a JSON Content-Type is never read; hasComplete stays false and the
            // reply goes to showErrorMsg below.
            if (checkJson != null && checkJson.getValue().indexOf("application/json") >= 0) {
                StringBuilder json = new StringBuilder();
                try {
                    // JSON型でリターンされたHTTPデータを解析処理
                    final HttpEntity entity = response.getEntity();
                    final InputStream input = entity.getContent();
                    InputStreamReader isw = new InputStreamReader(input);
                    BufferedReader br = new BufferedReader(isw);
                    String line;
                    // readLine drops line breaks, so the body is joined into one string; outside
                    // strings, line breaks in JSON are only whitespace.
                    while ((line = br.readLine()) != null) {
                        json.append(line);
                    }

                    USDragonActivity.print("JSON:" + json.toString());
                    br.close();
                    isw.close();
                    input.close();
                    // res_type 0 parses an object, other values an array; a 503 body is always the
                    // server's message object.
                    if (res_type == 0 || has_http_503) {
                        m_jsondata = new JSONObject(json.toString());
                        m_jsonarray = null;
                    } else {
                        m_jsondata = null;
                        m_jsonarray = new JSONArray(json.toString());
                    }
                    hasComplete = true;
                    System.gc();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (hasComplete) {
                // For a 503, the server's "message" string replaces error_message; if it is
                // missing or not a string, the session timeout text is used instead. Either way
                // the whole parsed object goes to popupError.
                if (has_http_503) {
                    try {
                        error_message = (String) m_jsondata.get("message");
                        Log.d("JSONConnectionTask_New", "(String) m_jsondata.get(error)1:" + (String) m_jsondata.get("message"));
                        _context.getResources().getString(R.string.dialog_title_attention);
                        errorBehaviour = JSONERR_TERMINATE;
                    } catch (JSONException | ClassCastException e) {
                        error_message = get503ErrorMessage();
                        _context.getResources().getString(R.string.dialog_title_error);
                    }
                    showErrorMsg(m_jsondata);
                } else {
                    // The game is resumed before the subclass sees the data, and both fields are
                    // cleared afterwards.
                    if (has_paused)
                        postDialog();
                    // JSON型でリターンされたHTTPデータを解析処理
                    if (res_type == 0) {
                        onDidTask(response, m_jsondata);
                    } else {
                        onDidTask(response, m_jsonarray);
                    }
                    m_jsondata = null;
                    m_jsonarray = null;
                }
            } else {
                // No object was parsed from this reply into m_jsondata. onError is not called
                // here, and the game stays paused because no postDialog follows.
                error_message = get503ErrorMessage();
                showErrorMsg(m_jsondata);
            }

            // Runs after both the success and failure branches.
            if (_owner instanceof USDragonActivity) {
                ((USDragonActivity) _owner).decreaseProgressTask();
            }
            if (client instanceof AndroidHttpClient) {
                ((AndroidHttpClient) client).close();
            }
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Called on the worker thread after the failed attempt, before the task takes the cancel path.
     */
    protected abstract void connetError();

    /**
     * 通信実行
     *
     * @param client
     * @return HttpResponse
     */
    private HttpResponse connect(HttpClient client, HttpRequestBase request) {
        // Returns null after any caught exception, leaving a matching text in error_message; a
        // reply of any status comes back with the unknown-error text preset.
        HttpResponse response = null;
        boolean has_success = false;
        try {
            if (https_use) {
                //---HTTPSのHOSTとPROTOCOLを明示的に設定します---//
                HttpHost host = new HttpHost(https_hostUrl, 443, "https");
                response = client.execute(host, request);
            } else {
                response = client.execute(request);
            }
            has_success = true;
            error_message = _context.getResources().getString(R.string.error_net_unknown);
        } catch (HttpHostConnectException e) {
            if (errorMessageType == 0) {
                error_message = _context.getResources().getString(R.string.error_net_notconnected);
            } else {
                error_message = _context.getResources().getString(R.string.error_comquest);
            }
        } catch (ConnectTimeoutException ce) {
            error_message = _context.getResources().getString(R.string.error_net_connect_timeout);
        } catch (SocketTimeoutException ste) {
            error_message = _context.getResources().getString(R.string.error_net_connect_timeout);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            error_message = _context.getResources().getString(R.string.error_net_unknown);
        } catch (IOException e) {
            e.printStackTrace();
            error_message = _context.getResources().getString(R.string.error_net_unknown);
        }
        return response;
    }

    /**
     * エラー表示をオーナーのActivityに依頼し、キャンセル扱いにする
     */
    private void showErrorMsg(JSONObject m_jsondata) {
        // Pauses the owner only once, then marks the task as canceled; only a USDragonActivity
        // owner is told about the error.
        if (!has_paused) {
            preDialog();
        }
        has_paused = true;
        has_canceled = true;
        if (_owner instanceof USDragonActivity) {
            USDragonActivity usd = ((USDragonActivity) _owner);
            usd.popupError(m_jsondata);
        }
    }

    /**
     * Pauses a quest or boss owner; other owners are left running.
     */
    private void preDialog() {
        if (_owner instanceof QuestActivity) {
            ((QuestActivity) _owner).pauseGame();
        }
        if (_owner instanceof BossActivity) {
            ((BossActivity) _owner).pauseGame();
        }
    }

    private void postDialog() {
        if (_owner instanceof QuestActivity) {
            ((QuestActivity) _owner).resumeGame();
        }
        if (_owner instanceof BossActivity) {
            ((BossActivity) _owner).resumeGame();
        }
    }

    /**
     * LOG出力(リクエストURIを参照するのみで、ログは出力しない)
     *
     * @param message ログメッセージ
     */
    private void putLogWithURL(String message) {
        getRequest().getURI().toString();
    }

}
