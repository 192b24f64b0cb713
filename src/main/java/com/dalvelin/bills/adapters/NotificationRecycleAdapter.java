/*
 * Displays a list of Notification items in rows of rv_notification_row, rendering title and body
 * as HTML, the date as plain text and an optional image from a URL. It only reads the list and
 * attaches no click handling.
 */
package com.dalvelin.bills.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.bills.R;
import com.dalvelin.bills.models.Notification;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationRecycleAdapter extends RecyclerView.Adapter<NotificationRecycleAdapter.ViewHolder> {

    private Context context;
    private final List<Notification> notificationList;

    public NotificationRecycleAdapter(Context context, List<Notification> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
        // Stable ids are enabled, and getItemId returns the position as the id.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public NotificationRecycleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_notification_row, parent, false);
        return new NotificationRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotificationRecycleAdapter.ViewHolder holder, final int position) {
        // Html.fromHtml turns markup in the title into styled text, so a title such as
        // "<b>Paid</b>" shows the word Paid in bold; the body below is treated the same way.
        holder.tv_notification_title.setText(Html.fromHtml(notificationList.get(position).getTitle()));

        holder.tv_notification_content.setText(Html.fromHtml(notificationList.get(position).getBody()));
        holder.tv_notification_date.setText(notificationList.get(position).getDate());


        // The image is loaded only when the photo URL is non-null and non-empty, and with no
        // placeholder, so nothing is drawn by this code until Picasso finishes.
        if (notificationList.get(position).getPhoto() != null && !notificationList.get(position).getPhoto().equals("")) {
            Picasso.with(context).load(notificationList.get(position).getPhoto()).into(holder.imv_notification);
        }
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row its own view type, so holders are reused only for the
     * same index; viewType is ignored when inflating.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_notification_title;
        private final TextView tv_notification_content;
        private final TextView tv_notification_date;
        private final ImageView imv_notification;
        private final View mView;

        private ViewHolder(View view) {
            super(view);
            mView = view;

            tv_notification_title = view.findViewById(R.id.tv_notification_title);
            tv_notification_content = view.findViewById(R.id.tv_notification_content);
            tv_notification_date = view.findViewById(R.id.tv_notification_date);
            imv_notification = view.findViewById(R.id.imv_notification);
        }
    }
}
