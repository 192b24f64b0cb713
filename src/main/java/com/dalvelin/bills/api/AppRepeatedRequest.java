/*
 * Shared request plumbing. setUpRequestHeader sets the language and JSON headers on a client. post
 * wraps one token-authenticated POST: it shows a progress dialog, stores the token from each
 * answer and routes failures to dialogs. Callers supply only the URL, the parameters and an
 * OnAccepted callback that runs on an accepted answer.
 */
package com.dalvelin.bills.api;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.tools.utils.DialogUtils;
import com.dalvelin.bills.tools.utils.MyLog;
import com.dalvelin.bills.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every request to the backend carries.
 */
public class AppRepeatedRequest {

    /**
     * Asks for JSON answers in the device's language.
     */
    public static void setUpRequestHeader(Context context, AsyncHttpClient client, RequestParams params) {
        client.addHeader("Accept", "application/json");
        // The headers go on the given client, so each new AsyncHttpClient needs this call. The
        // value is the bare language code, such as en.
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
    }

    /**
     * May throw JSONException. post catches it and shows its message, so a callback that reads a
     * missing key ends in an error dialog.
     */
    public interface OnAccepted {
        void onAccepted(JSONObject response) throws JSONException;
    }

    /**
     * The services screens' request: posts with the stored token behind a loading dialog, stores
     * the answer's token, and hands an accepted answer on; a refused one shows its message.
     */
    public static void post(Context context, String url, RequestParams params, OnAccepted onAccepted) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(context, sweetAlertDialog);

        AsyncHttpClient client = new AsyncHttpClient();
        setUpRequestHeader(context, client, params);
        params.add("token", Hawk.get("token").toString());

        MyLog.debug("post", url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug(url, response.optString("msg"));
                try {
                    String msg = response.getString("msg");
                    // The token is stored before status is checked, so even a refused answer
                    // replaces it. A missing msg or token key throws first and leaves the old
                    // token in place.
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        onAccepted.onAccepted(response);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload gets a body that is not JSON, and the one below gets a JSON object
                // body. Both dismiss the dialog and show the same network error.
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug(url, throwable.toString());
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(context, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug(url, throwable.toString());
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(context, throwable);
            }
        });
    }
}
