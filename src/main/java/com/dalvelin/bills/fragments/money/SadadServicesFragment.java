/*
 * Lists the services of one category and lets the user define one for payment. The category
 * arrives as a Serializable argument, and its id is posted to the services endpoint. The accepted
 * answer's data array becomes the list, whose adapter calls definePaymentService with the chosen
 * service.
 */
package com.dalvelin.bills.fragments.money;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;
import com.dalvelin.bills.adapters.ServiceRecyclerAdapter;
import com.dalvelin.bills.api.APIConstants;
import com.dalvelin.bills.api.AppRepeatedRequest;
import com.dalvelin.bills.models.Service;
import com.dalvelin.bills.models.ServiceCategory;
import com.dalvelin.bills.tools.transformers.GsonTransformer;
import com.dalvelin.bills.tools.utils.DialogUtils;
import com.loopj.android.http.RequestParams;

/**
 * The services of the category handed on under "sadad". A service of category "8" can be defined
 * for payment, which adds it to the user's services.
 */
public class SadadServicesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sadad_services, container, false);
        // requireArguments throws when the fragment has no arguments. A missing sadad key leaves
        // category null, which fails at getName.
        ServiceCategory category = (ServiceCategory) requireArguments().getSerializable("sadad");
        RecyclerView rv_services = view.findViewById(R.id.rv_services);
        ((TextView) view.findViewById(R.id.tv_service_category)).setText(category.getName());

        // opened with the back stack, so Back returns to the categories
        view.findViewById(R.id.imv_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());

        RequestParams params = new RequestParams();
        params.add("category_id", category.getId());
        AppRepeatedRequest.post(getContext(), APIConstants.services, params, response -> {
            // The layout manager and adapter are set only in the callback, so a refused or failed
            // request leaves the list empty.
            rv_services.setLayoutManager(new LinearLayoutManager(getContext()));
            rv_services.setAdapter(new ServiceRecyclerAdapter(getContext(),
                    GsonTransformer.transformList(response.getJSONArray("data"), Service.class),
                    category.getId(), this::definePaymentService));
        });
        return view;
    }

    /**
     * Posts only service_id, and post adds the token. On success the backend's msg is shown as a
     * success dialog, while a refusal shows as an error.
     */
    private void definePaymentService(Service service) {
        RequestParams params = new RequestParams();
        params.add("service_id", service.getId());
        AppRepeatedRequest.post(getContext(), APIConstants.definePaymentService, params, response ->
                DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, response.getString("msg")));
    }
}
