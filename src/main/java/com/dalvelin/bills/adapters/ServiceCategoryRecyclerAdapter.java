/*
 * Lists ServiceCategory names in rows of rv_service_category_row and turns a tap into navigation.
 * Tapping a row builds a SadadServicesFragment and hands it the tapped category in its arguments.
 * FragmentUtils then swaps that fragment into content_main_frame with a back-stack entry, so
 * pressing back returns to this list.
 */
package com.dalvelin.bills.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.bills.R;
import com.dalvelin.bills.fragments.money.SadadServicesFragment;
import com.dalvelin.bills.models.ServiceCategory;
import com.dalvelin.bills.tools.utils.FragmentUtils;

import java.io.Serializable;
import java.util.List;

public class ServiceCategoryRecyclerAdapter extends RecyclerView.Adapter<ServiceCategoryRecyclerAdapter.ViewHolder> {

    private final List<ServiceCategory> serviceCategoryList;
    private Context context;

    public ServiceCategoryRecyclerAdapter(Context context, List<ServiceCategory> serviceCategoryList) {
        this.context = context;
        this.serviceCategoryList = serviceCategoryList;
        // Stable ids are enabled; getItemId below returns the position as the id.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ServiceCategoryRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_service_category_row, parent, false);
        return new ServiceCategoryRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ServiceCategoryRecyclerAdapter.ViewHolder holder, final int position) {
        holder.tv_service_category.setText(serviceCategoryList.get(position).getName());

        // The whole row view is the click target, so a tap anywhere on it opens the services
        // screen for that category.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SadadServicesFragment ssf = new SadadServicesFragment();
                Bundle bundle = new Bundle();
                // The category travels under the key "sadad", which the receiving fragment has to
                // read with the same key; the cast needs ServiceCategory to be Serializable, or
                // the tap throws ClassCastException.
                bundle.putSerializable("sadad", (Serializable) serviceCategoryList.get(position));

                // Arguments are set before the transaction so that they are already attached when
                // the fragment is created.
                ssf.setArguments(bundle);
                FragmentUtils.replaceFragmentWithBackStack(context, ssf,
                        R.id.content_main_frame);
            }
        });
    }

    @Override
    public int getItemCount() {
        return serviceCategoryList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so holders are reused only for the same row;
     * onCreateViewHolder does not read viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_service_category;
        private final View mView;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_service_category = view.findViewById(R.id.tv_service_category);
        }
    }
}
