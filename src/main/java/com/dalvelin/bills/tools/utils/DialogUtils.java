package com.dalvelin.bills.tools.utils;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;

/**
 * SweetAlert dialogs. Types: 0 normal, 1 error, 2 success, 5 progress.
 */
public class DialogUtils {

    /**
     * Shows the given progress dialog until the request's callback dismisses it.
     */
    public static void ShowLoadingSweetAlertDialog(Context context, SweetAlertDialog dialog) {
        dialog.setTitleText(context.getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void ShowSweetAlertDialog(Context context, int type, String message) {
        new SweetAlertDialog(context, type).setTitleText(message).show();
    }

    public static void showSuccessDialog(Context context, String message) {
        ShowSweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE, message);
    }
}
