package com.dalvelin.bills.fragments.general;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvelin.bills.R;
import com.dalvelin.bills.activities.MainActivity;
import com.dalvelin.bills.fragments.profile.LoginFragment;
import com.dalvelin.bills.tools.utils.FragmentUtils;
import com.orhanobut.hawk.Hawk;

public class SplashScreenFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);

        view.findViewById(R.id.tv_start_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login is skipped only when is_login is stored and true. MainActivity then takes
                // the splash screen's place, so back leaves the app.
                if (Hawk.contains("is_login") && Hawk.get("is_login", false)) {
                    //go to home
                    startActivity(new Intent(getContext(), MainActivity.class));
                    requireActivity().finish();
                } else {
                    //go to login
                    FragmentUtils.replaceFragment(getContext(), new LoginFragment(), R.id.login_frame);

                }


            }
        });

        return view;
    }
}
