/*
 * Runs one HTTP request on an AsyncTask worker thread and turns a JSON reply into a callback for
 * the subclass, which supplies the client, the request and its extra headers. doInBackground sends
 * the request through connect. After a failed attempt it shows a dialog through showErrorDialog,
 * then polls every 500 ms until the user's button sets a volatile flag to retry or cancel. A
 * streamed 200 or 503 reply ends the loop; the body is read only when its Content-Type mentions
 * application/json, and it is parsed as an object or an array according to res_type. Quest and
 * boss owners are paused before the first dialog, and the owner's progress counter is raised at
 * the start and lowered on both exit paths.
 */
package net.ty.android.pf.greeapp57501.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import net.ty.android.pf.greeapp57501.BossActivity;
import net.ty.android.pf.greeapp57501.QuestActivity;
import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.dialog.CustomAlertDialogBuilder;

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
 * WebAPIを利用したJSON受信の基底クラス
 */
public abstract class JSONConnectionTask extends AsyncTask<Void, Integer, Void> {
    private static final String TAG = "JSONConnectionTask";
    /** ダイアログ表示用ハンドラ */
    private static Handler dialogHandler = new Handler();
    /** 通信エラーが発生した際の設定値(ダイアログボタンToken) */
    public int errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
    /** 通信エラーが発生した際の設定値(エラーメッセージToken) */
    public int errorMessageType = 0;

    /** HTTPS通信を行うかの設定値 */
    public boolean https_use = false;
    /** HTTPS通信でのWEBURL設定値 */
    public String https_hostUrl = "";

    protected Context _context = null;
    protected Object _owner = null;
    /**
     * Holds the parsed body only between parsing and the onDidTask call; after a parse at most one
     * of the two is non-null, and both are cleared after a successful callback.
     */
    private JSONObject m_jsondata = null;
    private JSONArray m_jsonarray = null;
    /**
     * 0 parses the reply as a JSONObject for the object overload of onDidTask; any other value
     * parses a JSONArray for the array overload.
     */
    protected int res_type = 0;
    /** 通信タイムアウト(ミリ秒) */
    public static final int TIMEOUT = 30000;
    public static final int JSONERR_TERMINATE = 0;
    public static final int JSONERR_RETRYABLE = 1;
    public static final int JSONERR_CANCELABLE = 2;
    public static final int JSONERR_RE_LOGIN = 4;
    /**
     * The dialog's button listeners write these on the handler's thread while the worker thread
     * polls them, which is why they are volatile; both are reset at the top of every attempt.
     */
    private volatile boolean allow_retry = false;
    private volatile boolean has_canceled = false;
    /**
     * Message for the next error dialog; the dialog's Runnable reads it only when it runs, so
     * whatever value connect or doInBackground set last is what appears.
     */
    private String error_message;
    /**
     * Set once a dialog has paused the game, so later dialogs don't pause it again and postDialog
     * runs only after a pause.
     */
    private boolean has_paused = false;
    /**
     * Set when the reply that ended the loop was a 503; it forces the body to parse as an object
     * and turns the OK button into a call to onReceivedHttp503.
     */
    protected boolean has_http_503 = false;

    /**
     * Class configure
     * @param context
     * @param owner
     */
    public JSONConnectionTask(Context context, Object owner) {
        _context = context;
        _owner = owner;
        error_message = "";
    }

    /**
     * Lets the subclass add headers to the request before the timeouts are applied; doInBackground
     * ignores the returned value.
     */
    protected abstract boolean setAdditionalRequestParams(HttpRequestBase request);

    protected abstract HttpRequestBase getRequest();

    protected abstract HttpClient getHttpClient();

    /**
     * Receives the parsed array when res_type is non-zero; does nothing unless overridden.
     */
    protected void onDidTask(HttpResponse response, JSONArray jsonobj) {
    }

    protected abstract void onDidTask(HttpResponse response, JSONObject jsonobj);

    /**
     * The default only builds the request URI through putLogWithURL; doInBackground calls it with
     * a null JSON object after a reply that could not be read as JSON.
     */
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

    /**
     * Called by the OK button of the 503 dialog after the game has been resumed; a
     * USDragonActivity owner logs in again.
     */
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

    /**
     * Negative codes and codes other than 503 follow errorMessageType, as connect does; 503 gets
     * the server error text. For example, code 404 with errorMessageType 1 returns the quest
     * communication text.
     */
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

    /**
     * Prepares the client and the request once, loops over attempts, then takes either the cancel
     * path or reads the body and hands it to onDidTask, an error dialog or onError. It always
     * returns null; every outcome is delivered through callbacks.
     */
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
        // Both the connect timeout and the socket read timeout are 30 s, so a stalled attempt ends
        // in connect's timeout branch instead of blocking the worker indefinitely.
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
        httpParams.setParameter("http.useragent", USDragonActivity.UserAgent);
        // The request shares the client's parameter object, so the timeouts and the user agent
        // apply to every retry of the same request.
        request.setParams(httpParams);

        HttpResponse response;
        // Each pass is one attempt; the loop ends on a usable 200 or 503 reply, or when the user
        // cancels from the error dialog.
        while (true) {
            allow_retry = false;
            has_canceled = false;
            has_http_503 = false;
            response = connect(client, request);
            if (response != null) {
                // A 200 or 503 counts only if its entity is streamed. Any other status, a null
                // response after an exception, or a non-streaming body falls through to the dialog
                // with the message connect left in error_message.
                if (response.getStatusLine().getStatusCode() == 200) {
                    if (response.getEntity().isStreaming()) break;
                } else if (response.getStatusLine().getStatusCode() == 503) {
                    if (response.getEntity().isStreaming()) {
                        has_http_503 = true;
                        break;
                    }
                }
            }

            // The dialog is only posted, so this thread continues straight into the wait loop
            // below.
            showErrorDialog(_context.getResources().getString(R.string.dialog_title_error));

            //---リトライ待ち---//
            while (allow_retry == false) {
                try {
                    // システム負荷高い場合、CPUを独占しないようにSleep()
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                if (has_canceled) break;
            }

            // Retry leaves has_canceled false, so the next pass repeats the same request.
            if (has_canceled) break;
        }

        //---キャンセル処理---//
        if (has_canceled) {
            // Cancel path: the client is closed and its connection manager shut down before
            // onCanceled, and the game is resumed only if a dialog paused it.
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
            USDragonActivity.print("code:200为成功:" + response.getStatusLine().getStatusCode());
            // A reply without a JSON Content-Type is never read; hasComplete stays false and the
            // reply is handled as a failure below.
            if (checkJson != null && checkJson.getValue().indexOf("application/json") >= 0) {
                StringBuilder json = new StringBuilder();
                try {
                    // JSON型でリターンされたHTTPデータを解析処理
                    final HttpEntity entity = response.getEntity();
                    final InputStream input = entity.getContent();
                    InputStreamReader isw = new InputStreamReader(input);
                    BufferedReader br = new BufferedReader(isw);
                    String line;
                    // readLine drops line breaks, so the body is joined into one string before
                    // parsing; outside strings, line breaks in JSON are only whitespace.
                    while ((line = br.readLine()) != null) {
                        json.append(line);
                    }

                    USDragonActivity.print("JSON:" + json.toString());
                    br.close();
                    isw.close();
                    input.close();
                    // res_type 0 expects a JSON object, any other value a JSON array; a 503 body is
                    // always the server's message object. The unused field is cleared.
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

            // The request loop has ended, so a dialog from here on offers OK only.
            errorBehaviour = JSONERR_TERMINATE;
            if (hasComplete) {
                // A parsed 503 body always ends in a dialog; onDidTask never receives it.
                if (has_http_503) {
                    String dialog_title;
                    try {
                        error_message = (String) m_jsondata.get("message");
                        dialog_title = _context.getResources().getString(R.string.dialog_title_attention);
                    } catch (JSONException | ClassCastException e) {
                        // Without a "message" string the generic 503 message is shown; either way
                        // the OK button resumes the game and calls onReceivedHttp503.
                        error_message = get503ErrorMessage();
                        dialog_title = _context.getResources().getString(R.string.dialog_title_error);
                    }
                    showErrorDialog(dialog_title);
                } else {
                    // The game is resumed before the subclass sees the data, and the fields are
                    // cleared afterwards so the parsed JSON isn't held by the task.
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
                // Any unread or unparsable reply, whether 200 or 503, shows the session timeout
                // text from get503ErrorMessage.
                error_message = get503ErrorMessage();
                showErrorDialog(_context.getResources().getString(R.string.dialog_title_error));
                // A 503 ends when OK is pressed; any other answer goes to onError with the game
                // resumed.
                if (!has_http_503) {
                    if (has_paused)
                        postDialog();
                    onError(response, null);
                }
            }

            // Runs after both the success and failure branches; the OK button's call to
            // onReceivedHttp503 may come later, after this cleanup.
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
     * 通信実行
     *
     * @param client
     * @return HttpResponse
     */
    private HttpResponse connect(HttpClient client, HttpRequestBase request) {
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
            // A reply arrived, so the unknown-error text is preset; it is shown only if the status
            // turns out to be neither a usable 200 nor a 503.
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
     * ダイアログ表示
     */
    private void showErrorDialog(String dialog_title) {
        // Only the first dialog pauses the game; has_paused then stays true for the rest of the
        // task.
        if (!has_paused)
            preDialog();
        has_paused = true;

        dialogHandler.post(new Runnable() {
            @Override
            public void run() {
                final CustomAlertDialogBuilder adb = new CustomAlertDialogBuilder(_context);
                adb.setTitle(dialog_title);
                adb.setMessage(error_message);
                // TERMINATE is 0, so OK appears only when no flag bit is set. Its listener either
                // finishes a 503 by resuming the game and calling onReceivedHttp503, or sets
                // allow_retry, which makes a waiting request loop try again.
                if (errorBehaviour == JSONERR_TERMINATE) {
                    adb.setPositiveButton(_context.getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (has_http_503) {
                                if (has_paused) {
                                    postDialog();
                                }
                                onReceivedHttp503();
                            } else {
                                allow_retry = true;
                            }
                        }
                    });
                }
                if ((errorBehaviour & JSONERR_RETRYABLE) != 0) {
                    adb.setPositiveButton(_context.getResources().getString(R.string.dialog_btn_retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            allow_retry = true;
                        }
                    });
                }
                if ((errorBehaviour & JSONERR_CANCELABLE) != 0) {
                    adb.setNegativeButton(_context.getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            has_canceled = true;
                        }
                    });
                }

                // The back key and outside touches cannot dismiss it, so a waiting request loop
                // can only be released through a button.
                adb.setCancelable(false);
                AlertDialog ad = adb.create();

                // A dialog with an empty title is shown without a title bar.
                if (dialog_title == "" || dialog_title.equals("")) {
                    ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                // Without an owner the dialog is built but never shown.
                if (_owner != null) {
                    ad.show();
                }
            }
        });
    }

    /**
     * Pauses a quest or boss owner while a dialog is up; other owners are left running.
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
