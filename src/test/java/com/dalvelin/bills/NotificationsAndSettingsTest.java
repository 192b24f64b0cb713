/*
 * Checks the notification list and its search, and the two on/off settings, against the user data
 * BillsBackend seeds. toggleTwice drives either setting through two confirmations and reads the
 * stored user after each one, so it checks both that the dialog offers the right action and that
 * the saved value flips.
 */
package com.dalvelin.bills;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalvelin.bills.activities.MainActivity;
import com.dalvelin.bills.models.User;
import com.dalvelin.bills.tools.CurrentUserData;

import java.util.function.ToIntFunction;

import org.junit.Test;

public class NotificationsAndSettingsTest extends BackendTest {

    @Test
    public void notificationsAreListedAndSearched() {
        MainActivity main = main();
        open(main, R.id.menu_notifications);
        waitFor(() -> rows(main, R.id.rv_notifications) == 3);
        EditText search = main.findViewById(R.id.et_search);
        // Of the three seeded notifications, only "Payment received" has "paid" in its title or
        // body; the match ignores case.
        search.setText("paid");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(main, R.id.rv_notifications) == 1);
        assertEquals("Payment received", text(row(main, R.id.rv_notifications, 0), R.id.tv_notification_title));
    }

    /**
     * Confirms the setting's dialog twice: the first offer turns the stored value from its seed to
     * the other, the second offer turns it back.
     */
    private static void toggleTwice(int setting, int first, int second, ToIntFunction<User> stored) {
        MainActivity main = main();
        open(main, R.id.menu_settings);
        // seed is the stored value before the first click, 0 or 1; the offers passed in assume the
        // seeded values, fingerprint 0 and notifications 1.
        int seed = stored.applyAsInt(CurrentUserData.getCurrentUser(main));
        for (int offer : new int[]{first, second}) {
            main.findViewById(setting).performClick();
            Dialog dialog = dialogWith(R.id.btn_enable);
            assertEquals(main.getString(offer), text(dialog.findViewById(R.id.dismiss).getRootView(), R.id.tv_message));
            assertEquals("Settings saved", alertAfter(() -> dialog.findViewById(R.id.btn_enable).performClick()));
            // 1 - seed turns 0 into 1 and 1 into 0, which is the value each confirmation is
            // expected to have saved.
            seed = 1 - seed;
            assertEquals(seed, stored.applyAsInt(CurrentUserData.getCurrentUser(main)));
        }
    }

    @Test
    public void fingerprintTurnsOnThenOff() {
        toggleTwice(R.id.linear_fingerprint, R.string.enable_fingerprint_msg, R.string.disable_fingerprint_msg,
                User::getBioMetricAuthenticator);
    }

    @Test
    public void notificationsTurnOffThenOn() {
        toggleTwice(R.id.linear_notification, R.string.disable_notification, R.string.enable_notification,
                User::getNotificationStatus);
    }
}
