package com.dalvelin.bills;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalvelin.bills.activities.MainActivity;
import com.dalvelin.bills.tools.CurrentUserData;

import org.junit.Test;

public class NotificationsAndSettingsTest extends BackendTest {

    @Test
    public void notificationsAreListedAndSearched() {
        MainActivity main = main();
        open(main, R.id.menu_notifications);
        waitFor(() -> rows(main, R.id.rv_notifications) == 3);
        EditText search = main.findViewById(R.id.et_search);
        search.setText("paid");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(main, R.id.rv_notifications) == 1);
        assertEquals("Payment received", text(row(main, R.id.rv_notifications, 0), R.id.tv_notification_title));
    }

    /** Confirms the setting's dialog and gives the message it offered. */
    private static String toggle(MainActivity main, int setting) {
        main.findViewById(setting).performClick();
        Dialog dialog = dialogWith(R.id.btn_enable);
        String offer = text(dialog.findViewById(R.id.dismiss).getRootView(), R.id.tv_message);
        assertEquals("Settings saved", alertAfter(() -> dialog.findViewById(R.id.btn_enable).performClick()));
        return offer;
    }

    @Test
    public void fingerprintTurnsOnThenOff() {
        MainActivity main = main();
        open(main, R.id.menu_settings);
        assertEquals(main.getString(R.string.enable_fingerprint_msg), toggle(main, R.id.linear_fingerprint));
        assertEquals(1, CurrentUserData.getCurrentUser(main).getBioMetricAuthenticator());
        assertEquals(main.getString(R.string.disable_fingerprint_msg), toggle(main, R.id.linear_fingerprint));
        assertEquals(0, CurrentUserData.getCurrentUser(main).getBioMetricAuthenticator());
    }

    @Test
    public void notificationsTurnOffThenOn() {
        MainActivity main = main();
        open(main, R.id.menu_settings);
        assertEquals(main.getString(R.string.disable_notification), toggle(main, R.id.linear_notification));
        assertEquals(0, CurrentUserData.getCurrentUser(main).getNotificationStatus());
        assertEquals(main.getString(R.string.enable_notification), toggle(main, R.id.linear_notification));
        assertEquals(1, CurrentUserData.getCurrentUser(main).getNotificationStatus());
    }
}
