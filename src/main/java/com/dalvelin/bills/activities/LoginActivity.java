/*
 * Puts SplashScreenFragment into login_frame on first creation.
 */
package com.dalvelin.bills.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelin.bills.R;
import com.dalvelin.bills.fragments.general.SplashScreenFragment;
import com.dalvelin.bills.tools.utils.FragmentUtils;

/**
 * The launcher: SplashScreenFragment in login_frame, where LoginFragment follows it.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Only on a fresh start. After recreation the fragment manager restores the shown
        // fragment, and a replace here would reset it to the splash.
        if (savedInstanceState == null) {
            FragmentUtils.replaceFragment(this, new SplashScreenFragment(), R.id.login_frame);
        }
    }
}
