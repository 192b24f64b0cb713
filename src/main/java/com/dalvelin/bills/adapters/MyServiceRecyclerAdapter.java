/*
 * Renders a list of MyService entries into rows of rv_my_service_row with company, service name,
 * date, a description line carrying the main id, and a company logo loaded from a URL. The adapter
 * only reads the list and attaches no click handling.
 */
package com.dalvelin.bills.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.bills.R;
import com.dalvelin.bills.models.MyService;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyServiceRecyclerAdapter extends RecyclerView.Adapter<MyServiceRecyclerAdapter.ViewHolder> {

    private Context context;
    private final List<MyService> serviceList;

    public MyServiceRecyclerAdapter(Context context, List<MyService> serviceList) {
        this.context = context;
        this.serviceList = serviceList;
        // Stable ids are enabled; getItemId below supplies the position as each row's id.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public MyServiceRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_my_service_row, parent, false);
        return new MyServiceRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyServiceRecyclerAdapter.ViewHolder holder, final int position) {
        holder.tv_service_company.setText(serviceList.get(position).getServiceCo());

        holder.tv_service_name.setText(serviceList.get(position).getSeriveName());
        holder.tv_service_date.setText(serviceList.get(position).getDate());
        // The description line joins description and main id with fixed text, for example
        // description "Water" and id "77" give "Water - ID: 77".
        holder.tv_service_disc.setText(serviceList.get(position).getServiceDesc() + " - " + "ID: " + serviceList.get(position).getServiceMainId());

        // The logo is fetched only for a non-null, non-empty URL, with the mtc drawable shown
        // until the load finishes; otherwise the image view keeps its current content.
        if (serviceList.get(position).getImage() != null && !serviceList.get(position).getImage().equals("")) {
            Picasso.with(context).load(serviceList.get(position).getImage()).placeholder(R.drawable.mtc).into(holder.imv_company_logo);
        }
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position is its own view type, so a holder is reused only for the same row; viewType
     * is not read when inflating.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the row's views once when the holder is created so that binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_service_name;
        private final TextView tv_service_company;
        private final TextView tv_service_disc;
        private final TextView tv_service_date;
        private final ImageView imv_company_logo;
        private final View mView;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            imv_company_logo = view.findViewById(R.id.imv_company_logo);

            tv_service_name = view.findViewById(R.id.tv_service_name);
            tv_service_company = view.findViewById(R.id.tv_service_company);
            tv_service_disc = view.findViewById(R.id.tv_service_disc);
            tv_service_date = view.findViewById(R.id.tv_service_date);
        }
    }
}
