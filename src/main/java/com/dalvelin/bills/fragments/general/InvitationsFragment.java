/*
 * Shows the user's invitations with a filter spinner, displays a stored invite link that can be
 * copied or shared, and offers a bottom sheet for sending an invite by email. onCreateView binds
 * the views, fills the link from Hawk's "invite_link" entry when present, wires the buttons and
 * spinner, and then loads the full list through getInvitations. getInvitations and
 * filterInvitations both post the token stored in Hawk, turn the response's "data" array into
 * Invitation objects with GsonTransformer, and install a fresh adapter on the RecyclerView.
 * sendEmailInvite reloads the unfiltered list after a successful send. Each onSuccess handler here
 * writes the returned "token" back into Hawk, and that value is sent by the next request.
 */
package com.dalvelin.bills.fragments.general;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;
import com.dalvelin.bills.adapters.InvitationRecyclerAdapter;
import com.dalvelin.bills.api.APIConstants;
import com.dalvelin.bills.api.AppRepeatedRequest;
import com.dalvelin.bills.fragments.money.InvoicesFragment;
import com.dalvelin.bills.models.Invitation;
import com.dalvelin.bills.tools.transformers.GsonTransformer;
import com.dalvelin.bills.tools.utils.DialogUtils;
import com.dalvelin.bills.tools.utils.FragmentUtils;
import com.dalvelin.bills.tools.utils.MyLog;
import com.dalvelin.bills.tools.utils.SettingsUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationsFragment extends Fragment {


    /**
     * Gets a brand-new adapter after every load or filter, so its contents always reflect the
     * latest response only.
     */
    private RecyclerView rv_invitations;
    /**
     * Read-only display of the invite link; the copy and share buttons both take their text from
     * this field.
     */
    private EditText ed_invite_link;
    /**
     * Index 0 means "all invitations"; any other index N is sent to the server as filter value
     * N-1.
     */
    PowerSpinnerView spinner_filter;

    private Button btn_copy;

    /**
     * Kept as a field so the send handler can close the sheet after a successful invite; replaced
     * by a new dialog each time the sheet is opened.
     */
    private BottomSheetDialog inviteDialog;
    private Button btn_share;
    private View sheetView;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invitations, container, false);

        rv_invitations=rootView.findViewById(R.id.rv_invitations);
        ed_invite_link=rootView.findViewById(R.id.ed_invite_link);

        spinner_filter=rootView.findViewById(R.id.spinner_filter);
        btn_copy=rootView.findViewById(R.id.btn_copy);
        btn_share=rootView.findViewById(R.id.btn_share);
        // Selecting index 0 here happens before the selection listener is attached below, so it
        // does not start a request; the initial load is done once at the end of this method.
        spinner_filter.selectItemByIndex(0);

        // The guard avoids calling toString on a missing entry; without a stored link the field
        // stays empty, and copy or share then use an empty string.
        if (Hawk.contains("invite_link")) {
            ed_invite_link.setText(Hawk.get("invite_link").toString());
        }
        // Disabled so the user cannot edit the link; it only ever comes from Hawk.
        ed_invite_link.setEnabled(false);
        rootView.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow does the same replacement as the hardware back key handled in
                // onActivityCreated.
                FragmentUtils.replaceFragment(getContext(),new InvoicesFragment(),R.id.content_main_frame);
            }
        });
        rootView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInviteSheet();
            }
        });

        spinner_filter.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(int oldIndex, @Nullable Object oldItem, int newIndex, Object newItem) {
                // Example: choosing index 0 reloads everything, while choosing index 2 calls
                // filterInvitations("1").
                if(newIndex==0){
                    getInvitations();
                }else{
                    filterInvitations(String.valueOf(newIndex-1));
                }
            }
        });

        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClipboard(getContext(),ed_invite_link.getText().toString());
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLink(ed_invite_link.getText().toString());
            }
        });

        // The first list load; the spinner listener handles every later reload.
        getInvitations();
        return rootView;
    }

    private void getInvitations() {
        // requireNonNull makes this throw if the fragment is no longer attached to a context when
        // a request is started.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()),SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(),sweetAlertDialog);

        String APIPath= APIConstants.invitations;
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(),client,params);
        // A token must already be stored in Hawk; if it is absent, Hawk.get returns null and
        // toString throws before any request is sent.
        params.add("token",Hawk.get("token").toString());

        MyLog.debug("invitations",params.toString());
        client.post(APIPath, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Dismissing before parsing ensures the progress dialog closes even when the JSON
                // handling below throws.
                sweetAlertDialog.dismiss();
                MyLog.debug("invitations",response.toString());
                try {
                    // "msg" is read first so the error branch can show it; if the key is missing,
                    // a JSONException skips the token update and the list update.
                    String msg=response.getString("msg");
                    // store the refreshed token
                    Hawk.put("token",response.get("token"));

                    // A false status keeps the current list and shows the server's message as an
                    // error dialog.
                    if (response.getBoolean("status")) {
                        JSONArray array=response.getJSONArray("data");
                        ArrayList<Invitation> invitations=new ArrayList<>();
                        for (int i=0;i<array.length();i++){
                            // Each element is serialized back to a string and parsed by Gson into
                            // an Invitation, so fields map by the model's Gson naming.
                            Invitation invitation= GsonTransformer.transform(array.getJSONObject(i).toString(),Invitation.class);
                            invitations.add(invitation);
                        }
                        // The whole adapter is replaced rather than updated; an empty "data" array
                        // therefore clears the list.
                        InvitationRecyclerAdapter adapter=new InvitationRecyclerAdapter(getContext(),invitations);
                        rv_invitations.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_invitations.setAdapter(adapter);
                    }else {
                        DialogUtils.ShowSweetAlertDialog(getContext(),SweetAlertDialog.ERROR_TYPE,msg);
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }
            // Two onFailure overloads are overridden: the String variant runs when the error body
            // is not JSON, and the JSONObject variant runs when it parses as an object. Both
            // dismiss the progress dialog and show the internet error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("invitations",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("invitations",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);
            }
        });
    }

    private void showInviteSheet() {
        // A new sheet and layout are created on every tap, so the email field always starts empty.
        inviteDialog = new BottomSheetDialog(getActivity(),R.style.BottomSheetDialog);
        sheetView = getLayoutInflater().inflate(R.layout.send_invetation_sheet, null);
        inviteDialog.setContentView(sheetView);

        final EditText ed_email=sheetView.findViewById(R.id.ed_email);
        Button btn_send=sheetView.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SettingsUtils.setEditTextEmptyError(getActivity(),ed_email);
                // Only an address that passes isValidEmail is sent; otherwise an error dialog
                // appears on top and the sheet stays open for correction.
                if(isValidEmail(ed_email.getText())){
                    sendEmailInvite(ed_email.getText().toString());
                }else {
                    DialogUtils.ShowSweetAlertDialog(getContext(),SweetAlertDialog.ERROR_TYPE,"الايميل غير صحيح");

                }
            }
        });
        inviteDialog.show();
    }

    final public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    private void sendEmailInvite(String email) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()),SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(),sweetAlertDialog);

        String APIPath= APIConstants.sendEmailInvite;
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(),client,params);
        params.add("token",Hawk.get("token").toString());
        // The address is posted under the key "uesr_email", spelled exactly as the server reads
        // it.
        params.add("uesr_email",email);


        MyLog.debug("sendEmailInvite",params.toString());
        client.post(APIPath, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("sendEmailInvite",response.toString());
                try {
                    String msg=response.getString("msg");
                    // store the refreshed token
                    Hawk.put("token",response.get("token"));

                    // On success the order is: show the message, close the sheet, then reload the
                    // unfiltered list so the new invitation appears.
                    if (response.getBoolean("status")) {
                        DialogUtils.showSuccessDialog(getContext(),msg);
                        inviteDialog.dismiss();
                        getInvitations();
                    }else {
                        DialogUtils.ShowSweetAlertDialog(getContext(),SweetAlertDialog.ERROR_TYPE,msg);
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("sendEmailInvite",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("sendEmailInvite",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);
            }
        });
    }
    /**
     * Receives the spinner index minus one as a string, for example "0" for the second spinner
     * entry.
     */
    private void filterInvitations(String filter) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()),SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(),sweetAlertDialog);

        String APIPath= APIConstants.filterInvitations;
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(),client,params);
        params.add("token",Hawk.get("token").toString());
        // Apart from the extra "filter" parameter, the request and the response handling match
        // getInvitations.
        params.add("filter",filter);


        MyLog.debug("filterInvitations",params.toString());
        client.post(APIPath, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("filterInvitations",response.toString());
                try {
                    String msg=response.getString("msg");
                    // store the refreshed token
                    Hawk.put("token",response.get("token"));

                    if (response.getBoolean("status")) {
                        JSONArray array=response.getJSONArray("data");
                        ArrayList<Invitation> invitations=new ArrayList<>();
                        for (int i=0;i<array.length();i++){
                            Invitation invitation= GsonTransformer.transform(array.getJSONObject(i).toString(),Invitation.class);
                            invitations.add(invitation);
                        }
                        InvitationRecyclerAdapter adapter=new InvitationRecyclerAdapter(getContext(),invitations);
                        rv_invitations.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_invitations.setAdapter(adapter);
                    }else {
                        DialogUtils.ShowSweetAlertDialog(getContext(),SweetAlertDialog.ERROR_TYPE,msg);
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("sendEmailInvite",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("sendEmailInvite",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);
            }
        });
    }
    /**
     * Below Honeycomb the older android.text ClipboardManager takes raw text; from Honeycomb on,
     * the content ClipboardManager needs a ClipData.
     */
    private void setClipboard(Context context, String text) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // "Copied Text" is only the clip's label; the clipboard holds the plain text.
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        // The success dialog is shown on either branch once the clipboard has been set.
        DialogUtils.ShowSweetAlertDialog(context,SweetAlertDialog.SUCCESS_TYPE,"Text copied successfully");
    }
    private void shareLink(String link){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The subject extra is the literal "share_subject", and the link itself goes in
        // EXTRA_TEXT.
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"share_subject");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,link);
        // createChooser makes the system show the app picker on every share, even when the user
        // has a default handler.
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    /**
     * Making the root view focusable in touch mode and requesting focus lets its key listener
     * receive the hardware back key.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP is acted on, so one press replaces the fragment once rather than
                // on both key down and key up; returning true consumes the event, while every
                // other key returns false and is handled normally.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    // handle back button
                    FragmentUtils.replaceFragment(getActivity(),new InvoicesFragment(),R.id.content_main_frame);
                    return true;

                }
                return false;

            }
        });
    }

}
