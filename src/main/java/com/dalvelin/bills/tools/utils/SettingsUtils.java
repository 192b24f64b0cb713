package com.dalvelin.bills.tools.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SettingsUtils {

    /**
     * A request that got no answer from the backend.
     */
    public static void showInternetError(Context context, Throwable throwable) {
        DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE, context.getString(R.string.internet_error));
    }

    /**
     * Marks the field when it is empty or blank.
     */
    public static void setEditTextEmptyError(Context context, EditText editText) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(context.getString(R.string.required_field));
        }
    }

    /**
     * The file behind a picked Uri: a file Uri's own path, else a copy of its content in the cache.
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }
}
