/*
 * Shows the user's notifications in a list and lets the user search them. onCreateView binds the
 * RecyclerView, starts getNotifications at once, and wires the search field so that the keyboard's
 * search action calls searchAPI with the typed text. Both requests post the token stored in Hawk,
 * map the response's "data" array to Notification objects through GsonTransformer, and install a
 * new NotificationRecycleAdapter. A search result therefore replaces whatever list is shown, and
 * only onCreateView loads the full list again. The back arrow and the hardware back key both
 * replace this fragment with InvoicesFragment.
 */
package com.dalvelin.bills.fragments.general;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;
import com.dalvelin.bills.adapters.NotificationRecycleAdapter;
import com.dalvelin.bills.api.APIConstants;
import com.dalvelin.bills.api.AppRepeatedRequest;
import com.dalvelin.bills.fragments.money.InvoicesFragment;
import com.dalvelin.bills.models.Notification;
import com.dalvelin.bills.tools.transformers.GsonTransformer;
import com.dalvelin.bills.tools.utils.DialogUtils;
import com.dalvelin.bills.tools.utils.FragmentUtils;
import com.dalvelin.bills.tools.utils.MyLog;
import com.dalvelin.bills.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {


    /**
     * Gets a new adapter after each load or search, so it only ever shows the latest response.
     */
    private RecyclerView rv_notifications;


    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);


        rv_notifications=rootView.findViewById(R.id.rv_notifications);
        // The request is asynchronous, so the listeners below are set up before any response
        // arrives.
        getNotifications();

        // A local variable is enough because the listener reads it directly; no other method needs
        // the search field.
        EditText et_search=rootView.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and the text is sent as
                // typed, even if it is empty; other actions return false so default handling
                // continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
                    searchAPI(et_search.getText().toString());

                    return true;
                }
                return false;
            }
        });

        rootView.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(),new InvoicesFragment(),R.id.content_main_frame);
            }
        });
        return rootView;
    }

    private void getNotifications() {
        // requireNonNull throws if the fragment has lost its context by the time this runs, for
        // example when it is detached.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()),SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(),sweetAlertDialog);

        String APIPath= APIConstants.notification;
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(),client,params);
        // A token must already be stored in Hawk; if it is absent, toString on the null result
        // throws before the request is built.
        params.add("token",Hawk.get("token").toString());

        MyLog.debug("notification",params.toString());
        client.post(APIPath, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Dismissed before parsing so that the loading dialog closes even when the JSON
                // handling below throws.
                sweetAlertDialog.dismiss();
                MyLog.debug("bonus",response.toString());
                try {
                    // "msg" is read before the status check so a false status can display it; a
                    // missing key jumps to the JSONException branch. This handler leaves the
                    // stored token unchanged, so the next request sends the same value.
                    String msg=response.getString("msg");
                    if (response.getBoolean("status")) {
                        JSONArray array=response.getJSONArray("data");
                        ArrayList<Notification> notifications=new ArrayList<>();
                        for (int i=0;i<array.length();i++){

                            // Each array element is re-serialized to a string and parsed by Gson
                            // into a Notification.
                            Notification notification= GsonTransformer.transform(array.getJSONObject(i).toString(),Notification.class);


                            notifications.add(notification);
                        }
                        // Replacing the adapter drops the previous list entirely; an empty "data"
                        // array shows an empty list.
                        NotificationRecycleAdapter adapter=new NotificationRecycleAdapter(getContext(),notifications);
                        rv_notifications.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_notifications.setAdapter(adapter);
                    }else {
                        DialogUtils.ShowSweetAlertDialog(getContext(),SweetAlertDialog.ERROR_TYPE,msg);
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }
            // The String overload runs when the error body is not JSON and the JSONObject overload
            // runs when it parses as an object; both close the dialog and show the internet error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("bonus",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("bonus",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);
            }
        });
    }
    private void searchAPI(String text) {
        // Uses the same progress-dialog and request pattern as getNotifications, with a different
        // endpoint and extra parameters.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()),SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(),sweetAlertDialog);


        AsyncHttpClient client = new AsyncHttpClient();
        String APIPath= APIConstants.searchAPI;
        final RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(),client,params);

        params.add("token",Hawk.get("token").toString());
        // The filter is always sent as the literal "6", whatever the user typed; only "text"
        // changes between searches.
        params.add("filter","6");
        params.add("text",text);

        MyLog.debug("searchAPI",params.toString());
        client.post(APIPath, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("searchAPI",response.toString());
                try {
                    String msg=response.getString("msg");


                    if (response.getBoolean("status")) {
                        JSONArray array=response.getJSONArray("data");
                        ArrayList<Notification> notifications=new ArrayList<>();
                        for (int i=0;i<array.length();i++){
                            Notification notification= GsonTransformer.transform(array.getJSONObject(i).toString(),Notification.class);


                            notifications.add(notification);
                        }
                        // The search results replace the current list, including the initial full
                        // list, until the fragment's view is created again.
                        NotificationRecycleAdapter adapter=new NotificationRecycleAdapter(getContext(),notifications);
                        rv_notifications.setLayoutManager(new LinearLayoutManager(getContext()));

                        rv_notifications.setAdapter(adapter);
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
                MyLog.debug("searchAPI",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("searchAPI",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);
            }
        });
    }

    /**
     * Focus is needed for the root view's key listener to see the hardware back key while this
     * fragment is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP replaces the fragment once per press; returning true
                // consumes the event, and other keys return false so they are handled normally.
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
