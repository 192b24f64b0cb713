/*
 * Binds a list of Invitation records to rows of rv_invitation_row, showing each invitee's email,
 * the first ten characters of the date and a colour-coded status. onBindViewHolder fills the row
 * and wires the remind label to reminderUser. reminderUser posts the email and the saved session
 * token to the reminder endpoint while a progress dialog is shown. The server's reply replaces the
 * token stored in Hawk, so the next request from the app uses the newer value. The adapter only
 * reads the list it is given and never changes it.
 */
package com.dalvelin.bills.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;
import com.dalvelin.bills.api.APIConstants;
import com.dalvelin.bills.api.AppRepeatedRequest;
import com.dalvelin.bills.models.Invitation;
import com.dalvelin.bills.tools.utils.DialogUtils;
import com.dalvelin.bills.tools.utils.MyLog;
import com.dalvelin.bills.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationRecyclerAdapter extends RecyclerView.Adapter<InvitationRecyclerAdapter.ViewHolder> {

    private Context context;
    private final List<Invitation> invitationList;

    /**
     * Stable ids are switched on here, and getItemId returns the row position as the id, so an
     * item's id follows its index rather than the invitation itself.
     */
    public InvitationRecyclerAdapter(Context context, List<Invitation> invitationList) {
        this.context = context;
        this.invitationList = invitationList;
        setHasStableIds(true);
    }

    public interface onClick {
        void onRemindClick(int position);
    }

    @NonNull
    @Override
    public InvitationRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_invitation_row, parent, false);
        return new InvitationRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InvitationRecyclerAdapter.ViewHolder holder, final int position) {
        holder.tv_email.setText(invitationList.get(position).getEmail());
        // Only the first ten characters of the date are shown; a date string shorter than ten
        // characters makes substring throw StringIndexOutOfBoundsException.
        holder.tv_date.setText(invitationList.get(position).getDate().substring(0, 10));
        holder.tv_status.setText(invitationList.get(position).getStatus_name());

        // Status codes map to backgrounds: "0" gray, "1" green, "2" orange; any other code matches
        // no case and leaves the background untouched.
        switch (invitationList.get(position).getStatus()) {
            case "0":
                holder.tv_status.setBackgroundResource(R.drawable.background_gray);
                break;
            case "1":
                holder.tv_status.setBackgroundResource(R.drawable.background_btn_green);
                break;
            case "2":
                holder.tv_status.setBackgroundResource(R.drawable.background_orange);
                break;
        }

        // Only status "0", the code drawn gray above, offers the remind action; INVISIBLE rather
        // than GONE keeps the label's space in the row either way.
        if (invitationList.get(position).getStatus().equals("0")) {
            holder.tv_remind.setVisibility(View.VISIBLE);
        } else {
            holder.tv_remind.setVisibility(View.INVISIBLE);
        }

        holder.tv_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, so the click reads whichever
                // invitation sits at that index when tapped.
                reminderUser(invitationList.get(position).getEmail(), holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return invitationList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the same position; onCreateViewHolder ignores viewType and inflates the same layout
     * each time.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_email;
        private final TextView tv_date;
        private final TextView tv_status;
        private final TextView tv_remind;
        private final View mView;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_email = view.findViewById(R.id.tv_email);
            tv_date = view.findViewById(R.id.tv_date);
            tv_status = view.findViewById(R.id.tv_status);
            tv_remind = view.findViewById(R.id.tv_remind);
        }
    }

    /**
     * Sends one reminder for the given email and, on success, hides that row's remind label
     * through the holder passed in.
     */
    private void reminderUser(String email, final ViewHolder holder) {
        // requireNonNull throws NullPointerException if the adapter was built with a null context,
        // before any dialog is shown or request is made.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(context), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(context, sweetAlertDialog);

        String url = APIConstants.reminderUser;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // The shared header setup runs on the same client and params before the token and email
        // are added.
        AppRepeatedRequest.setUpRequestHeader(context, client, params);

        // Hawk must already hold a token; if nothing is stored under "token", calling toString on
        // the result throws NullPointerException.
        params.add("token", Hawk.get("token").toString());
        params.add("email", email);

        // the token is kept out of the log
        MyLog.debug("reminderUser", email);

        // The callbacks run asynchronously after post returns; each path dismisses the progress
        // dialog before showing its own message.
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("reminderUser", response.optString("msg"));
                // msg is read first, so a reply without it goes straight to the catch block, which
                // shows the JSON exception text instead.
                try {
                    String msg = response.getString("msg");
                    // The token is replaced before status is checked, so a reply with status false
                    // still updates the stored token; a reply without a token field throws and
                    // ends in the error dialog.
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE, msg);
                        // Hiding the label on success stops a second reminder from the same row
                        // until it is bound again.
                        holder.tv_remind.setVisibility(View.INVISIBLE);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }

            }

            // Called when the failure body is not JSON; logs, dismisses the dialog and shows the
            // shared network error for the throwable.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                MyLog.debug("invitations", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(context, t);
            }

            // Overload for a failure whose body parsed as a JSON object; after the super call it
            // handles the error the same way and does not read errorResponse.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                MyLog.debug("invitations", e.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(context, e);
            }
        });
    }
}
