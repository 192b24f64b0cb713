package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;

/**
 * Stand-in for the PickImage library's dialog, which no registry here serves: "Gallery" opens the
 * system's image picker and hands the picked image on; "Cancel" closes the dialog.
 */
public class PickImageDialog extends DialogFragment {
    private static final int PICK_REQUEST_CODE = 7;

    public interface OnPickResult {
        void onPickResult(PickResult result);
    }

    public interface OnPickCancel {
        void onCancelClick();
    }

    private OnPickResult onPickResult;
    private OnPickCancel onPickCancel;

    /**
     * This stub ignores the PickSetup argument and always shows the same two buttons, unlike the
     * PickImage library, where the setup configures the dialog.
     */
    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog();
    }

    public PickImageDialog setOnPickResult(OnPickResult onPickResult) {
        this.onPickResult = onPickResult;
        return this;
    }

    public PickImageDialog setOnPickCancel(OnPickCancel onPickCancel) {
        this.onPickCancel = onPickCancel;
        return this;
    }

    public PickImageDialog show(FragmentManager manager) {
        show(manager, "pick_image");
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        Button gallery = new Button(getContext());
        gallery.setText("Gallery");
        gallery.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_REQUEST_CODE));
        Button cancel = new Button(getContext());
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            dismiss();
            onPickCancel.onCancelClick();
        });
        layout.addView(gallery);
        layout.addView(cancel);
        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            dismiss();
            onPickResult.onPickResult(new PickResult(data.getData()));
        }
    }
}
