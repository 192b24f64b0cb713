/*
 * Fills two lists from two separate posts sent at once: the service categories and the user's
 * defined services. Each answer sets its own list, so either may appear first, and a failure of
 * one does not block the other. Both posts carry only the token that post adds.
 */
package com.dalvelin.bills.fragments.money;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.bills.R;
import com.dalvelin.bills.adapters.MyServiceRecyclerAdapter;
import com.dalvelin.bills.adapters.ServiceCategoryRecyclerAdapter;
import com.dalvelin.bills.api.APIConstants;
import com.dalvelin.bills.api.AppRepeatedRequest;
import com.dalvelin.bills.models.MyService;
import com.dalvelin.bills.models.ServiceCategory;
import com.dalvelin.bills.tools.transformers.GsonTransformer;
import com.dalvelin.bills.tools.utils.FragmentUtils;
import com.loopj.android.http.RequestParams;

/**
 * The service categories, each opening its services in SadadServicesFragment, and the services
 * that the user defined for payment.
 */
public class ServicesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_services, container, false);
        RecyclerView rv_service_categories = view.findViewById(R.id.rv_service_categories);
        RecyclerView rv_my_services = view.findViewById(R.id.rv_my_services);

        // Back replaces the screen with a new InvoicesFragment rather than popping the back stack.
        view.findViewById(R.id.imv_back).setOnClickListener(v ->
                FragmentUtils.replaceFragment(getContext(), new InvoicesFragment(), R.id.content_main_frame));

        AppRepeatedRequest.post(getContext(), APIConstants.serviceCategories, new RequestParams(), response -> {
            rv_service_categories.setLayoutManager(new LinearLayoutManager(getContext()));
            // A data value that is not an array, or an element that is not an object, throws
            // JSONException, which post shows as an error dialog.
            rv_service_categories.setAdapter(new ServiceCategoryRecyclerAdapter(getContext(),
                    GsonTransformer.transformList(response.getJSONArray("data"), ServiceCategory.class)));
        });
        // Uses a fresh RequestParams for each call, since post adds the token to the object it is
        // given.
        AppRepeatedRequest.post(getContext(), APIConstants.myServices, new RequestParams(), response -> {
            rv_my_services.setLayoutManager(new LinearLayoutManager(getContext()));
            rv_my_services.setAdapter(new MyServiceRecyclerAdapter(getContext(),
                    GsonTransformer.transformList(response.getJSONArray("data"), MyService.class)));
        });
        return view;
    }
}
