/*
 * Runs the settings screen, where the user turns fingerprint login and notifications on or off.
 * Tapping either row opens a full-screen confirm dialog, and its wording depends on the cached
 * status field. Confirming posts the opposite value to the server behind a progress dialog. On
 * success the stored user data is replaced from the response, and for fingerprint the token is
 * too. The status field is then re-read from the stored user, so the next dialog offers the
 * reverse action. The back arrow and the hardware back key both replace this screen with the
 * invoices list in the main frame.
 */
package com.dalvelin.bills.fragments.general;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;
import com.dalvelin.bills.api.APIConstants;
import com.dalvelin.bills.api.AppRepeatedRequest;
import com.dalvelin.bills.fragments.money.InvoicesFragment;
import com.dalvelin.bills.models.User;
import com.dalvelin.bills.tools.CurrentUserData;
import com.dalvelin.bills.tools.utils.DialogUtils;
import com.dalvelin.bills.tools.utils.FragmentUtils;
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

public class SettingsFragment extends Fragment {
    /**
     * Cached biometric setting of the stored user. The dialog treats 0 as off and any other value
     * as on. It is refreshed only after the server accepts a change.
     */
    private int fingerprint_status = 0;
    /**
     * Value that the fingerprint dialog's confirm button sends. It is set when the dialog is built
     * and is always the opposite of fingerprint_status at that moment.
     */
    private int fingerprint_status_new = 0;
    /**
     * Cached notification setting, with the same 0 means off rule as fingerprint_status. It is
     * refreshed from the stored user after a successful change.
     */
    private int notification_status = 0;
    /**
     * Value that the notification dialog's confirm button sends. It is fixed when that dialog is
     * built.
     */
    private int notification_status_new = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // With no stored user data, both statuses stay 0, so both dialogs offer to enable.
        if (Hawk.contains("user_data")) {
            User myProfile = CurrentUserData.getCurrentUser(getContext());
            fingerprint_status = myProfile.getBioMetricAuthenticator();
            notification_status = myProfile.getNotificationStatus();
            MyLog.debug("getBioMetricAuthenticator", fingerprint_status + "");
            MyLog.debug("getNotificationStatus", notification_status + "");
        }

        // Leaving settings replaces this fragment in the main frame rather than popping a back
        // stack.
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentUtils.replaceFragment(getContext(), new InvoicesFragment(), R.id.content_main_frame);
            }
        });

        view.findViewById(R.id.linear_fingerprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showFingerprintDialog();
            }
        });

        view.findViewById(R.id.linear_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNotificationDialog();
            }
        });

        return view;
    }

    /**
     * Builds the fingerprint confirm dialog, and fixes the value to send before any button can be
     * pressed.
     */
    private void showFingerprintDialog() {

        final Dialog popupView = new Dialog(Objects.requireNonNull(getContext()));
        popupView.setContentView(R.layout.dialog_fingerprint);
        // A transparent background and a MATCH_PARENT window let the layout's own views fill the
        // screen, including the view with id dismiss, which closes the dialog.
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);

        popupView.show();

        TextView tv_message = popupView.findViewById(R.id.tv_message);
        Button btn_enable = popupView.findViewById(R.id.btn_enable);
        Button btn_cancel = popupView.findViewById(R.id.btn_cancel);

        // Example: status 0 sets new to 1 with the enable text. Status 1, or any other nonzero
        // value such as 2, sets new to 0 with the disable text.
        if (fingerprint_status == 0) {
            fingerprint_status_new = 1;
            tv_message.setText(getResources().getString(R.string.enable_fingerprint_msg));
            btn_enable.setText(getResources().getString(R.string.enable));
        } else {
            fingerprint_status_new = 0;
            tv_message.setText(getResources().getString(R.string.disable_fingerprint_msg));
            btn_enable.setText(getResources().getString(R.string.disable));
        }


        btn_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request shows its own progress dialog, so this one can close straight away.
                // The request's result arrives later through callbacks.
                fingerprint(fingerprint_status_new);
                popupView.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });
        popupView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });

    }

    /**
     * Posts the chosen fingerprint status with the stored token and the shared headers. It needs a
     * token in Hawk: if none is stored, Hawk.get gives null and toString throws.
     */
    private void fingerprint(int status) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);

        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String URL = APIConstants.fingerprint;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("status", String.valueOf(status));

        // the token is kept out of the log
        MyLog.debug("fingerprint", "status=" + status);
        client.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("fingerprint", response.optString("msg"));
                // getString and getBoolean throw JSONException if msg or status is missing or has
                // the wrong type. The catch below shows that exception's message as an error.
                try {
                    String msg = response.getString("msg");
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // The response carries a replacement token and user record, and both
                        // overwrite the stored ones. The status is then re-read from the stored
                        // user instead of copied from the sent value, so it follows what the
                        // server returned.
                        Hawk.put("token", response.get("token"));
                        Hawk.put("user_data", response.get("data"));
                        User myProfile = CurrentUserData.getCurrentUser(getContext());
                        fingerprint_status = myProfile.getBioMetricAuthenticator();

                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);

                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }

            // Each of the two onFailure overloads first dismisses the progress dialog and then
            // shows the network error. One receives a body that is not JSON. The other receives a
            // JSON error body or none.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                super.onFailure(statusCode, headers, res, e);
                MyLog.debug("fingerprint", e.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), e);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                MyLog.debug("fingerprint", e.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), e);
            }
        });
    }

    /**
     * Builds the notification confirm dialog in the same way as the fingerprint one, but with its
     * own layout, strings and status fields.
     */
    private void showNotificationDialog() {

        final Dialog popupView = new Dialog(Objects.requireNonNull(getContext()));
        popupView.setContentView(R.layout.dialog_notification);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);

        popupView.show();

        TextView tv_message = popupView.findViewById(R.id.tv_message);
        Button btn_enable = popupView.findViewById(R.id.btn_enable);
        Button btn_cancel = popupView.findViewById(R.id.btn_cancel);

        // Example: notification_status 0 prepares to send 1 and shows enable. Any nonzero value
        // prepares to send 0 and shows disable.
        if (notification_status == 0) {
            notification_status_new = 1;
            tv_message.setText(getResources().getString(R.string.enable_notification));
            btn_enable.setText(getResources().getString(R.string.enable));
        } else {
            notification_status_new = 0;

            tv_message.setText(getResources().getString(R.string.disable_notification));
            btn_enable.setText(getResources().getString(R.string.disable));
        }


        btn_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the value fixed when the dialog was built, then closes the dialog while
                // the request runs.
                activateNotifications(notification_status_new);
                popupView.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });
        popupView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });

    }

    /**
     * Posts the chosen notification status. Unlike fingerprint(), success stores only user_data
     * and keeps the current token.
     */
    private void activateNotifications(int status) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);

        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String URL = APIConstants.activateNotifications;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("status", String.valueOf(status));

        // the token is kept out of the log
        MyLog.debug("activateNotifications", "status=" + status);
        client.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("activateNotifications", response.toString());
                try {
                    String msg = response.getString("msg");
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // The stored user is replaced first, so getCurrentUser below reads the
                        // server's new notification status.
                        Hawk.put("user_data", response.get("data"));
                        User myProfile = CurrentUserData.getCurrentUser(getContext());
                        notification_status = myProfile.getNotificationStatus();
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }

            // Each failure path dismisses the progress dialog before the error is shown, so the
            // loading dialog never stays open.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                super.onFailure(statusCode, headers, res, e);
                MyLog.debug("activateNotifications", e.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), e);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                MyLog.debug("activateNotifications", e.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), e);
            }
        });
    }

    /**
     * The root view is made focusable in touch mode and given focus; requestFocus would fail in
     * touch mode otherwise. This lets its key listener receive the hardware back key.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP of back is acted on and consumed, so the fragment is replaced
                // once per press. Returning true stops the activity from also handling that back.
                // All other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        FragmentUtils.replaceFragment(getActivity(), new InvoicesFragment(), R.id.content_main_frame);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }
}
