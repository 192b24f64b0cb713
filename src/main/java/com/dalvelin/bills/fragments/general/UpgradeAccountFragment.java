/*
 * Runs the account upgrade form. newInstance passes a name and email through the fragment
 * arguments, and they are shown in fields that cannot be edited. The user picks an upgrade type
 * from a spinner, and send posts the token, that type and an empty domain behind a progress
 * dialog. On success a message is shown, the new token and user data are stored, and the screen is
 * replaced by the invoices list. The back arrow and the back key close the spinner popup and go to
 * invoices the same way.
 */
package com.dalvelin.bills.fragments.general;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;
import com.dalvelin.bills.api.APIConstants;
import com.dalvelin.bills.api.AppRepeatedRequest;
import com.dalvelin.bills.fragments.money.InvoicesFragment;
import com.dalvelin.bills.tools.utils.DialogUtils;
import com.dalvelin.bills.tools.utils.FragmentUtils;
import com.dalvelin.bills.tools.utils.MyLog;
import com.dalvelin.bills.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UpgradeAccountFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads, so the two must stay the same.
     */
    private static final String ARG_NAME = "param1";
    private static final String ARG_EMAIL = "param2";

    private String mName;
    private String mEmail;
    private EditText ed_name, ed_email;
    private ImageView imv_back;
    private Button btn_send;

    public UpgradeAccountFragment() {
        // Required empty public constructor
    }


    /**
     * The name and email fill the two read-only fields.
     */
    public static UpgradeAccountFragment newInstance(String name, String email) {
        // Name and email travel in the arguments bundle rather than in fields, so they survive
        // when the system recreates the fragment through the empty constructor.
        UpgradeAccountFragment fragment = new UpgradeAccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mName and mEmail stay null and the two fields show empty.
        if (getArguments() != null) {
            mName = getArguments().getString(ARG_NAME);
            mEmail = getArguments().getString(ARG_EMAIL);
        }
    }

    /**
     * type holds the text of the selected spinner item. It stays null until the user picks one,
     * and it is sent as is.
     */
    private PowerSpinnerView spinner_filter;
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upgrade_account, container, false);

        spinner_filter = view.findViewById(R.id.spinner_filter);
        ed_name = view.findViewById(R.id.ed_name);
        ed_email = view.findViewById(R.id.ed_email);
        imv_back = view.findViewById(R.id.imv_back);
        btn_send = view.findViewById(R.id.btn_send);

        ed_name.setText(mName);
        ed_email.setText(mEmail);
        // The fields are disabled, so they show the account but the user can change only the type.
        ed_name.setEnabled(false);
        ed_email.setEnabled(false);

        spinner_filter.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {

                // Takes the newly selected item as the type to send.
                type = newItem.toString();

            }
        });


        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner popup is closed before the screen is replaced, so it is not left
                // open over the next fragment.
                spinner_filter.dismiss();
                FragmentUtils.replaceFragment(getActivity(), new InvoicesFragment(), R.id.content_main_frame);

            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                upgradeAccount();

            }
        });

        return view;
    }

    /**
     * Sends the upgrade request. It needs a stored token, because Hawk.get("token").toString()
     * throws when none is stored.
     */
    private void upgradeAccount() {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);

        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String URL = APIConstants.upgradeAccount;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("type", type);
        // domain is always sent as an empty string.
        params.add("domain", "");

        client.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // the response carries the token, so only the message is logged
                MyLog.debug("loginUser", response.optString("msg"));
                sweetAlertDialog.dismiss();

                // Catching Exception covers a missing msg, status, token or data as a
                // JSONException, as well as any other failure in this branch. The exception's
                // message is shown as an error.
                try {
                    String msg = response.getString("msg");
                    boolean status = response.getBoolean("status");
                    if (status) {


                        // The success dialog is shown before the token is read. If the response
                        // has no token, the catch shows the error after the dialog is shown, and
                        // no navigation happens.
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE, "تم ترقية الحساب بنجاح يمكنك إستخدام تطبيق بيل التاجر");
                        // The server issues a new token for the upgraded account, and it replaces
                        // the stored one before leaving the screen; the stored user takes the new
                        // type, which the profile reads.
                        Hawk.put("token", response.get("token"));
                        Hawk.put("user_data", response.get("data"));

                        FragmentUtils.replaceFragment(getActivity(), new InvoicesFragment(), R.id.content_main_frame);


                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (Exception e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }

            // Each failure overload dismisses the progress dialog and then reports the error
            // through SettingsUtils. Both leave the user on this screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                super.onFailure(statusCode, headers, res, e);
                MyLog.debug("loginUser", e.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), e);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                MyLog.debug("loginUser", e.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), e);
            }
        });
    }

    /**
     * Focus is taken on the root view so its key listener receives the hardware back key.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requireView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled only on ACTION_UP, where it closes the spinner popup and
                // replaces the screen with invoices. Returning true keeps the activity from also
                // acting on it. Other keys and actions return false.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        spinner_filter.dismiss();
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
