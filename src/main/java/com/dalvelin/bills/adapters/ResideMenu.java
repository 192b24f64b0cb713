package com.dalvelin.bills.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.bills.R;
import com.dalvelin.bills.models.User;
import com.dalvelin.bills.tools.CurrentUserData;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;

/**
 * The side menu's header in MainActivity.
 */
public class ResideMenu {

    /**
     * Shows the stored user's name and photo; the context is the activity that holds the menu.
     */
    public static void updateMenuProfile(Context context) {
        if (!Hawk.contains("user_data")) {
            return;
        }
        User user = CurrentUserData.getCurrentUser(context);
        Activity activity = (Activity) context;
        ((TextView) activity.findViewById(R.id.tv_menu_name)).setText(user.getName());
        if (user.getPhoto() != null && !user.getPhoto().equals("")) {
            Picasso.with(context).load(user.getPhoto()).placeholder(R.drawable.logo)
                    .into((ImageView) activity.findViewById(R.id.imv_menu_photo));
        }
    }
}
