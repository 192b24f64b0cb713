/*
 * Shows a list of Service entries in rows of rv_service_row with company name, service name, id
 * and company logo. A per-row button for defining a payment service is visible only when the
 * adapter was built for category "8". Tapping it passes that row's Service to the caller's
 * OnItemClickListener. The category id and the listener are both fixed at construction.
 */
package com.dalvelin.bills.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.bills.R;
import com.dalvelin.bills.models.Service;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceRecyclerAdapter extends RecyclerView.Adapter<ServiceRecyclerAdapter.ViewHolder> {

    private Context context;
    private final List<Service> serviceList;
    /**
     * The "0" default is always replaced by the constructor's argument, which must not be null
     * because onBindViewHolder calls equals on it.
     */
    private String category_id = "0";
    private OnItemClickListener mListener;

    public ServiceRecyclerAdapter(Context context, List<Service> serviceList, String category_id , OnItemClickListener listener) {
        this.context = context;
        this.serviceList = serviceList;
        this.category_id = category_id;
        this.mListener = listener;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ServiceRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_service_row, parent, false);
        return new ServiceRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ServiceRecyclerAdapter.ViewHolder holder, final int position) {
        holder.tv_company_name.setText(serviceList.get(position).getCompanyName());

        holder.tv_service_name.setText(serviceList.get(position).getServiceName());
        holder.tv_service_id.setText(serviceList.get(position).getId());

        // The logo is fetched only for a non-null, non-empty URL, with the mtc drawable shown
        // while loading; otherwise the image view is left as it is.
        if (serviceList.get(position).getCompanyLogo() != null && !serviceList.get(position).getCompanyLogo().equals("")) {
            Picasso.with(context).load(serviceList.get(position).getCompanyLogo()).placeholder(R.drawable.mtc).into(holder.imv_company_logo);
        }


        // Only category "8" shows the button; every other value, including "0", hides it with GONE
        // so that it takes no space in the row.
        if(category_id.equals("8")){
            holder.btn_define_payment_service.setVisibility(View.VISIBLE);
        }else{
            holder.btn_define_payment_service.setVisibility(View.GONE);
        }


        // The listener is attached on every bind, even when the button is hidden; a GONE button
        // cannot be tapped, so only category "8" rows reach the callback.
        holder.btn_define_payment_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mListener is called without a null check, so the constructor has to be given a
                // listener.
                mListener.onItemClick(serviceList.get(position));
               // payment service method
            }
        });


    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    /**
     * Ids are the row positions; with setHasStableIds(true) in the constructor an id follows the
     * index, not the service.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position is its own view type, so holders are reused only for the same row; viewType
     * is not read when inflating.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_company_name;
        private final TextView tv_service_name;
        private final TextView tv_service_id;
        private final ImageView imv_company_logo;
        private final View mView;
        private final Button btn_define_payment_service;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            imv_company_logo = view.findViewById(R.id.imv_company_logo);

            tv_company_name = view.findViewById(R.id.tv_company_name);
            tv_service_name = view.findViewById(R.id.tv_service_name);
            tv_service_id = view.findViewById(R.id.tv_service_id);
            btn_define_payment_service = view.findViewById(R.id.btn_define_payment_service);
        }
    }

    /**
     * Callback for the define-payment button; it receives the Service at the position captured
     * when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(Service item);
    }
}
