/*
 * Shows the signed-in user's profile, taken from the user data stored in Hawk, and lets the user
 * edit profile fields, replace the photo, request a password change and open the account upgrade
 * screen. Each server action follows the same steps: show a progress dialog, build an
 * AsyncHttpClient with the shared header setup and the stored token, POST, then dismiss the dialog
 * in whichever callback runs. A successful profile or photo update stores the returned token and
 * user data in Hawk and swaps in a new ProfileFragment, so onCreateView reads the fresh values.
 * The back image and the hardware back key both replace this screen with InvoicesFragment in the
 * main frame.
 */
package com.dalvelin.bills.fragments.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;
import com.dalvelin.bills.adapters.ResideMenu;
import com.dalvelin.bills.api.APIConstants;
import com.dalvelin.bills.api.AppRepeatedRequest;
import com.dalvelin.bills.fragments.general.UpgradeAccountFragment;
import com.dalvelin.bills.fragments.money.InvoicesFragment;
import com.dalvelin.bills.models.User;
import com.dalvelin.bills.tools.CurrentUserData;
import com.dalvelin.bills.tools.utils.DialogUtils;
import com.dalvelin.bills.tools.utils.FragmentUtils;
import com.dalvelin.bills.tools.utils.MyLog;
import com.dalvelin.bills.tools.utils.SettingsUtils;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the views and user that listeners need after onCreateView returns; the other views
 * are locals there.
 */
public class ProfileFragment extends Fragment {
    private ImageView imv_profile;
    private TextView tv_type_name;
    /**
     * Set only when "user_data" is stored at view creation, otherwise it stays null; the upgrade
     * button listener reads its name and email.
     */
    private User user;
    private Button btn_upgrade;

    /**
     * Only an activity result carrying this request code has its media list inspected.
     */
    private final int FILE_REQUEST_CODE = 120;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must exist.
     */
    public ProfileFragment() {
    }

    /**
     * Inflates the layout, fills the fields from stored user data when present, and wires every
     * click listener before returning the root view.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        imv_profile = view.findViewById(R.id.imv_profile);
        tv_type_name = view.findViewById(R.id.tv_type_name);
        TextView tv_username = view.findViewById(R.id.tv_username);
        TextView tv_identity = view.findViewById(R.id.tv_identity);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_email = view.findViewById(R.id.tv_email);
        TextView tv_mobile = view.findViewById(R.id.tv_mobile);
        TextView tv_telephone = view.findViewById(R.id.tv_telephone);
        Button btn_edit_profile = view.findViewById(R.id.btn_edit_profile);
        ImageView imv_verified = view.findViewById(R.id.imv_verified);
        btn_upgrade = view.findViewById(R.id.btn_upgrade);

        TextView tv_personal_info = view.findViewById(R.id.tv_personal_info);
        LinearLayout linear_personal_info = view.findViewById(R.id.linear_personal_info);
        // Tapping the personal info card expands or collapses that section through setOpenClick.
        view.findViewById(R.id.card_personal_info)
                .setOnClickListener(v -> setOpenClick(linear_personal_info, tv_personal_info));

        // Without stored user data the text views keep their layout defaults and the
        // change-password button gets no listener.
        if (Hawk.contains("user_data")) {
            user = CurrentUserData.getCurrentUser(getContext());

            // The type label is a fixed prefix plus the stored type; the upgrade button is visible
            // only when the type equals that one fixed string, and hidden for any other value.
            tv_type_name.setText("حساب " + user.getUserType());
            if (user.getUserType().equals("عادي"))
                btn_upgrade.setVisibility(View.VISIBLE);
            else
                btn_upgrade.setVisibility(View.GONE);
            tv_username.setText(user.getName());
            tv_identity.setText(user.getIdNo());
            tv_name.setText(user.getName());
            tv_email.setText(user.getEmail());
            tv_mobile.setText(user.getMobile());
            tv_telephone.setText(user.getTel());
            // Only a value of exactly 1 shows the verified icon; 0 or any other number shows the
            // unverified one.
            if (user.getVirfyInt() == 1) {
                imv_verified.setImageResource(R.drawable.ic_verified);
            } else {
                imv_verified.setImageResource(R.drawable.ic_unverified);
            }

            // Picasso is asked to load only when the photo is non-null and non-empty; the
            // placeholder shows until the load finishes.
            if (user.getPhoto() != null && !user.getPhoto().equals(""))
                Picasso.with(getContext()).load(user.getPhoto()).placeholder(R.drawable.mtc).into(imv_profile);
            // The password change request is sent for the stored email, with no input from the
            // user.
            view.findViewById(R.id.btn_change_password).setOnClickListener(v -> changePassword(user.getEmail()));
        }

        // Loaded once per view and reused on every tap of the profile image.
        final Animation button_click_animation = AnimationUtils.loadAnimation(getContext(), R.anim.button_click_animation);
        imv_profile.setOnClickListener(v -> {
            imv_profile.startAnimation(button_click_animation);
            // Sets an "image" flag in Hawk before the picker opens; onActivityResult deletes it
            // again.
            Hawk.put("image", true);
            // The picked image's Uri goes straight to updatePhoto; cancelling the picker does
            // nothing.
            PickImageDialog.build(new PickSetup())
                    .setOnPickResult(r -> updatePhoto(r.getUri()))
                    .setOnPickCancel(() -> {
                    }).show(getParentFragmentManager());
        });
        btn_edit_profile.setOnClickListener(v -> showUpdateProfileDialog());

        view.findViewById(R.id.imv_back).setOnClickListener(v ->
                FragmentUtils.replaceFragment(getContext(), new InvoicesFragment(), R.id.content_main_frame));

        // Reads user when tapped, so it depends on the stored-data branch above having set it.
        btn_upgrade.setOnClickListener(v ->
                FragmentUtils.replaceFragment(getActivity(), UpgradeAccountFragment.newInstance(user.getName(), user.getEmail()),
                        R.id.content_main_frame));
        return view;
    }

    /**
     * Collapsing hides the section at once; expanding shows it and plays the grow animation
     * shortened to 100 ms.
     */
    private void setOpenClick(LinearLayout linear, TextView tv) {
        if (linear.getVisibility() == View.VISIBLE) {
            linear.setVisibility(View.GONE);
        } else {
            linear.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(getContext(),
                    R.anim.grow);
            bottomUp.setDuration(100);
            linear.setAnimation(bottomUp);
            linear.animate();
            bottomUp.start();
        }
    }

    /**
     * Opens a full-screen dialog prefilled from a fresh read of the stored user rather than the
     * user field, and saves through updateProfile.
     */
    private void showUpdateProfileDialog() {
        @SuppressLint("InflateParams") final Dialog popupView = new Dialog(Objects.requireNonNull(getContext()));
        popupView.setContentView(R.layout.dialog_update_profile);
        // The transparent background lets the layout's own shape show; requireNonNull throws if
        // the dialog has no window.
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.show();

        EditText et_name = popupView.findViewById(R.id.et_name);
        EditText et_identity = popupView.findViewById(R.id.et_identity);
        EditText et_email = popupView.findViewById(R.id.et_email);
        EditText et_mobile = popupView.findViewById(R.id.et_mobile);
        EditText et_telephone = popupView.findViewById(R.id.et_telephone);
        Button btn_edit_profile = popupView.findViewById(R.id.btn_edit_profile);

        // Without stored user data the fields open empty.
        if (Hawk.contains("user_data")) {
            User user = CurrentUserData.getCurrentUser(getContext());
            et_name.setText(user.getName());
            et_identity.setText(user.getIdNo());
            et_email.setText(user.getEmail());
            et_mobile.setText(user.getMobile());
            et_telephone.setText(user.getTel());
        }
        // Both the close icon and the dismiss control close the dialog without sending anything.
        popupView.findViewById(R.id.imv_close).setOnClickListener(v -> popupView.dismiss());
        popupView.findViewById(R.id.dismiss).setOnClickListener(v -> popupView.dismiss());
        btn_edit_profile.setOnClickListener(v -> {
            // Both fields get their empty-error treatment on every tap, before the check below
            // decides whether to send.
            SettingsUtils.setEditTextEmptyError(getContext(), et_email);
            SettingsUtils.setEditTextEmptyError(getContext(), et_mobile);
            // Email and mobile must both be non-empty once trimmed. Name, identity and telephone
            // may be empty. Values are trimmed before sending.
            if (!TextUtils.isEmpty(et_email.getText().toString().trim()) && !TextUtils.isEmpty(et_mobile.getText().toString().trim()))
                updateProfile(popupView, et_name.getText().toString().trim(), et_identity.getText().toString().trim(),
                        et_email.getText().toString().trim(), et_mobile.getText().toString().trim(),
                        et_telephone.getText().toString().trim());
        });
    }

    /**
     * Posts the edited fields with the stored token; the edit dialog is passed in so it closes
     * only after the server reports success.
     */
    private void updateProfile(Dialog popupView, String name, String id_no, String email, String mobile, String tel) {
        SweetAlertDialog pDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        // The progress dialog is dismissed in every callback, success or failure.
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), pDialog);

        String URL = APIConstants.updateProfile;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Shared header setup runs before this method's own parameters are added.
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        // A token must already be stored in Hawk; it is sent as a plain parameter alongside the
        // fields.
        params.add("token", Hawk.get("token").toString());
        params.add("name", name);
        params.add("id_no", id_no);
        params.add("email", email);
        params.add("mobile", mobile);
        params.add("tel", tel);

        MyLog.debug("updateProfile", URL);

        client.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("updateProfile", response.toString());
                pDialog.dismiss();
                try {

                    // "msg" is read before "status", so a response without "msg" goes to the catch
                    // block and shows an error even when the status was true.
                    String msg = response.getString("msg");
                    if (response.getBoolean("status")) {
                        // On success the edit dialog closes, the new token and user data replace
                        // the stored ones, and a new ProfileFragment is swapped in so onCreateView
                        // shows the updated values; the side menu profile is refreshed too.
                        popupView.dismiss();
                        Hawk.put("token", response.get("token"));
                        Hawk.put("user_data", response.get("data"));
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                        FragmentUtils.replaceFragment(getContext(), new ProfileFragment(), R.id.content_main_frame);
                        ResideMenu.updateMenuProfile(getContext());
                    } else
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);

                } catch (Exception e) {
                    // Any exception, including a missing "status" key, shows its message in an
                    // error dialog.
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("updateProfile", throwable.toString() + "reeee");
                pDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("updateProfile", throwable.toString() + "reeee");
                pDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);

            }
        });

    }

    /**
     * Posts a fixed account type and an empty domain with the stored token; on success it hides
     * the upgrade button and stores the new token, but leaves the stored user data as it was.
     */
    private void upgradeAccount() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), pDialog);

        String URL = APIConstants.upgradeAccount;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        // The requested type is a fixed string; no user input reaches this request.
        params.add("type", "متجر الكتروني");
        params.add("domain", "");

        client.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("loginUser", response.toString());
                pDialog.dismiss();
                try {
                    String msg = response.getString("msg");
                    if (response.getBoolean("status")) {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE,
                                "تم ترقية الحساب بنجاح يمكنك إستخدام تطبيق بيل التاجر");
                        // Hidden right away so the button cannot be tapped again on this view.
                        btn_upgrade.setVisibility(View.GONE);
                        Hawk.put("token", response.get("token"));

                    } else
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                } catch (Exception e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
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

    /**
     * Clears the "image" flag for every result, then looks at the media list only for this
     * fragment's request code, an OK result and a non-null intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Hawk.delete("image");

        if (requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            ArrayList<MediaFile> mediaFiles = intent.getParcelableArrayListExtra("MEDIA_FILES");
            // A missing or empty list is passed over by these two checks.
            if (mediaFiles != null) {
                if (mediaFiles.size() > 0) {
                    mediaFiles.get(0).getPath();
                }
            }
        }
    }

    /**
     * Uploads the picked image as a multipart file with the stored token; on success it refreshes
     * stored data and the screen as updateProfile does.
     */
    private void updatePhoto(Uri path) {
        SweetAlertDialog pDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), pDialog);

        String URL = APIConstants.updatePhoto;
        AsyncHttpClient client = new AsyncHttpClient();
        // 30000 ms, that is 30 seconds, allowed for the upload.
        client.setTimeout(30000);
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        try {
            // If resolving the Uri or attaching the file throws, the cause is shown and nothing is
            // sent.
            File file = new File(SettingsUtils.getPath(getActivity(), path));
            // Putting a File into RequestParams makes the library send it as a file part of a
            // multipart body.
            params.put("photo", file);
        } catch (Exception e) {
            e.printStackTrace();
            pDialog.dismiss();
            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
            return;
        }

        // Passing the activity as context ties the request to it, so the library can cancel it by
        // that context.
        client.post(getActivity(), URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Unlike the other handlers this one skips super.onSuccess and catches only
                // JSONException.
                pDialog.dismiss();
                MyLog.debug("updatePhoto", response.toString());
                try {
                    String msg = response.getString("msg");
                    if (response.getBoolean("status")) {
                        // The returned token and user data overwrite the stored ones before the
                        // new ProfileFragment reads them.
                        Hawk.put("token", response.get("token"));
                        Hawk.put("user_data", response.get("data"));
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                        FragmentUtils.replaceFragment(getContext(), new ProfileFragment(), R.id.content_main_frame);
                        ResideMenu.updateMenuProfile(getContext());
                    } else
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);

                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("updatePhoto", throwable.toString() + "reeee");
                pDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("updatePhoto", throwable.toString() + "reeee");
                pDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);

            }
        });

    }

    /**
     * Posts only the email, with no token, and shows the server's message; no stored data or view
     * changes either way.
     */
    private void changePassword(String email) {
        SweetAlertDialog pDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), pDialog);

        String URL = APIConstants.changePassword;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("email", email);

        MyLog.debug("changePassword", URL);
        // Logs the full parameter list, including the email, at debug level.
        MyLog.debug("changePassword", params.toString());

        client.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("changePassword", response.toString());
                pDialog.dismiss();
                try {
                    // As in the other handlers, a missing "msg" goes to the catch block before
                    // "status" is checked.
                    String msg = response.getString("msg");
                    if (response.getBoolean("status"))
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);

                    else
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);

                } catch (Exception e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("changePassword", throwable.toString() + "reeee");
                pDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("changePassword", throwable.toString() + "reeee");
                pDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);

            }
        });

    }

    /**
     * Makes the root view focusable in touch mode and gives it focus, since a view gets key events
     * only while it holds focus; the listener then handles the back key.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back key returns to the invoices screen
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A back press sends ACTION_DOWN and then ACTION_UP; the down event returns false
                // and only the up event swaps in InvoicesFragment. Returning true consumes it, and
                // every other key returns false so normal handling goes on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentUtils.replaceFragment(getActivity(), new InvoicesFragment(), R.id.content_main_frame);
                    return true;
                }
                return false;
            }
        });
    }
}
