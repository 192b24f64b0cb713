package com.dalvelin.bills.tools;

import android.content.Context;

import com.dalvelin.bills.models.User;
import com.dalvelin.bills.tools.transformers.GsonTransformer;
import com.orhanobut.hawk.Hawk;

/**
 * The signed-in user, as the last answer that carried it stored it under "user_data".
 */
public class CurrentUserData {

    public static User getCurrentUser(Context context) {
        return GsonTransformer.transform(Hawk.get("user_data").toString(), User.class);
    }
}
