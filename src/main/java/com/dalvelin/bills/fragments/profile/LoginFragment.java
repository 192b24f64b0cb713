/*
 * Sends email and password to the login endpoint on its own client, since no token exists yet. On
 * an accepted answer it stores the session and moves to MainActivity. Validation marks empty
 * fields before anything is sent. Every outcome first dismisses the progress dialog, then either
 * navigates or shows an error, and unlike post nothing is stored on a refused answer.
 */
package com.dalvelin.bills.fragments.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;
import com.dalvelin.bills.activities.MainActivity;
import com.dalvelin.bills.api.APIConstants;
import com.dalvelin.bills.api.AppRepeatedRequest;
import com.dalvelin.bills.tools.utils.DialogUtils;
import com.dalvelin.bills.tools.utils.MyLog;
import com.dalvelin.bills.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in by email and password and stores what the other screens read: "token", "user_data",
 * "is_login" and "invite_link".
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        EditText et_email = view.findViewById(R.id.et_email);
        EditText et_password = view.findViewById(R.id.et_password);

        view.findViewById(R.id.btn_login).setOnClickListener(v -> {
            // Both fields are marked before the check, so each empty one shows its error at once,
            // not only the first.
            SettingsUtils.setEditTextEmptyError(getContext(), et_email);
            SettingsUtils.setEditTextEmptyError(getContext(), et_password);
            // The email is trimmed and the password is not. A password of only spaces passes this
            // check and is sent as typed, though its field also shows the required error, while a
            // blank email stops the request.
            if (!TextUtils.isEmpty(et_email.getText().toString().trim()) && !TextUtils.isEmpty(et_password.getText()))
                loginUser(et_email.getText().toString().trim(), et_password.getText().toString());
        });
        return view;
    }

    private void loginUser(String email, String password) {
        // requireNonNull throws if the fragment is no longer attached when the click is handled.
        SweetAlertDialog pDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), pDialog);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("email", email);
        params.add("password", password);

        // the password is kept out of the log
        MyLog.debug("loginUser", email);

        client.post(APIConstants.login, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("loginUser", response.optString("msg"));
                pDialog.dismiss();
                try {
                    // msg is read first, so an answer without it ends in the exception dialog
                    // before anything is stored.
                    String msg = response.getString("msg");
                    if (response.getBoolean("status")) {
                        // data is read before any put, so a missing data object stores nothing. A
                        // missing invite_link, though, throws after token and user_data are saved,
                        // which leaves is_login unset and the user on this screen.
                        JSONObject data = response.getJSONObject("data");
                        Hawk.put("token", response.get("token"));
                        // Stored as the JSONObject. CurrentUserData later rebuilds a User from its
                        // toString with Gson.
                        Hawk.put("user_data", data);
                        Hawk.put("invite_link", data.getString("invite_link"));
                        Hawk.put("is_login", true);
                        // The login activity is finished so that Back from MainActivity does not
                        // return to sign-in.
                        startActivity(new Intent(getContext(), MainActivity.class));
                        requireActivity().finish();
                    } else
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // This overload gets bodies that are not JSON, and the next one gets JSON object
                // bodies. Both show the generic network error, not the server's message.
                MyLog.debug("loginUser", throwable.toString() + "reeee");
                pDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("loginUser", throwable.toString() + "reeee");
                pDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }
}
