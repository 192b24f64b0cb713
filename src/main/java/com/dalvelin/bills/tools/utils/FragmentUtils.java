package com.dalvelin.bills.tools.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows a fragment in a container of the activity that the context is.
 */
public class FragmentUtils {

    public static void replaceFragment(Context context, Fragment fragment, int containerId) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment).commit();
    }

    /**
     * Back returns to the fragment shown before.
     */
    public static void replaceFragmentWithBackStack(Context context, Fragment fragment, int containerId) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment).addToBackStack(null).commit();
    }
}
