/*
 * Shows a list of Invoices records in rows of rv_invoices_row, each with name, total plus
 * currency, date, paid-status text, product text and an optional photo. When the adapter was
 * created with type 1, rows whose getIsPaid() is 0 show a pay button and a cancel button. Clicks
 * are not handled here: they go to the caller's OnItemClickListener together with the invoice and
 * an action code, "1" for pay and "3" for cancel.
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
import com.dalvelin.bills.models.Invoices;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InvoicesRecyclerAdapter extends RecyclerView.Adapter<InvoicesRecyclerAdapter.ViewHolder> {

    /**
     * Used both for Picasso loads and for reading the pay and cancel button labels from resources.
     */
    private Context context;
    private final List<Invoices> transactionList;
    private OnItemClickListener mListener;
    /**
     * Fixed at construction; only the value 1 turns on the action buttons for unpaid invoices.
     */
    private int type;

    public InvoicesRecyclerAdapter(Context context, List<Invoices> taskList, int type, OnItemClickListener listener) {
        this.context = context;
        this.transactionList = taskList;
        this.type = type;
        this.mListener = listener;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public InvoicesRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_invoices_row, parent, false);
        return new InvoicesRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InvoicesRecyclerAdapter.ViewHolder holder, final int position) {
        holder.tv_name.setText(transactionList.get(position).getName());

        // Total and currency are joined with one space, so a total of 25 with currency "X" shows
        // "25 X".
        holder.tv_amount.setText(transactionList.get(position).getTotal() + " " + transactionList.get(position).getCarrncy());
        holder.tv_date.setText(transactionList.get(position).getDate());
        holder.tv_status.setText(transactionList.get(position).getIsPaidText());
        holder.tv_products.setText(transactionList.get(position).getProduct());
        // Picasso is called only for a non-null, non-empty photo URL; otherwise the image view
        // keeps whatever it already shows. The logo drawable stands in while loading.
        if (transactionList.get(position).getPhoto() != null && !transactionList.get(position).getPhoto().equals("")) {
            Picasso.with(context).load(transactionList.get(position).getPhoto()).placeholder(R.drawable.logo).into(holder.imv_user);
        }

        // Both buttons start hidden on every bind and are shown only when the condition below
        // holds, so visibility always matches the current invoice.
        holder.btn_pay_remind.setVisibility(View.GONE);
        holder.btn_reject_cancel.setVisibility(View.GONE);

        if (type == 1 && transactionList.get(position).getIsPaid() == 0) {
            holder.btn_pay_remind.setVisibility(View.VISIBLE);
            holder.btn_reject_cancel.setVisibility(View.VISIBLE);
            holder.btn_pay_remind.setText(context.getResources().getString(R.string.pay));
            holder.btn_reject_cancel.setText(context.getResources().getString(R.string.cancel));
            // mListener is used without a null check, so a null listener passed to the constructor
            // throws on the first tap of either button.
            holder.btn_pay_remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(transactionList.get(position), "1");
                }
            });
            holder.btn_reject_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(transactionList.get(position), "3");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    /**
     * Ids are the row positions; together with setHasStableIds(true) in the constructor an id
     * follows the index, not the invoice.
     */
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

        private final TextView tv_name;
        private final TextView tv_amount;
        private final TextView tv_date;
        private final TextView tv_products;
        private final TextView tv_status;
        private final Button btn_pay_remind;
        private final Button btn_reject_cancel;
        private final ImageView imv_user;
        private final View mView;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            imv_user = view.findViewById(R.id.imv_user);
            btn_pay_remind = view.findViewById(R.id.btn_pay_remind);
            btn_reject_cancel = view.findViewById(R.id.btn_reject_cancel);

            tv_name = view.findViewById(R.id.tv_name);
            tv_amount = view.findViewById(R.id.tv_amount);
            tv_status = view.findViewById(R.id.tv_status);
            tv_date = view.findViewById(R.id.tv_date);
            tv_products = view.findViewById(R.id.tv_products);
        }
    }

    /**
     * Receives the tapped invoice and an action code as a string; this adapter sends "1" from the
     * pay button and "3" from the cancel button.
     */
    public interface OnItemClickListener {
        void onItemClick(Invoices item, String type);
    }
}
