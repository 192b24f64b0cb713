/*
 * Tests sign-in and the main menu: refused input, a successful sign-in and what it stores, an
 * unreachable backend, and opening each menu screen and going back to the invoices.
 */
package com.dalvelin.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalvelin.bills.activities.LoginActivity;
import com.dalvelin.bills.activities.MainActivity;
import com.dalvelin.bills.fragments.general.InvitationsFragment;
import com.dalvelin.bills.fragments.general.NotificationFragment;
import com.dalvelin.bills.fragments.general.SettingsFragment;
import com.dalvelin.bills.fragments.money.InvoicesFragment;
import com.dalvelin.bills.fragments.money.ServicesFragment;
import com.dalvelin.bills.fragments.profile.ProfileFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends BackendTest {

    @Test
    public void emptyAndWrongInputAreRefusedAndTheRightOneOpensTheInvoices() {
        LoginActivity empty = signIn("sara@bills.test", "");
        // An empty password is stopped on the form with a field error, while a wrong one gets an
        // alert with the backend's refusal.
        assertNotNull(((EditText) empty.findViewById(R.id.et_password)).getError());
        assertEquals("Wrong email or password", alertAfter(() -> signIn("sara@bills.test", "wrong")));

        MainActivity main = main();
        assertEquals(3, rows(main, R.id.rv_financial_requests));
        // After sign-in the login flag and the invite link are kept in Hawk; StartTest relies on
        // the same "is_login" key.
        assertTrue(Hawk.get("is_login", false));
        assertEquals(backendAddress() + "invite/SARA", Hawk.get("invite_link"));
        assertEquals("Sara Haddad", text(main.findViewById(R.id.drawer_layout), R.id.tv_menu_name));
    }

    @Test
    public void anUnreachableBackendIsReported() {
        // With the backend stopped the request fails, and the app shows its internet_error string.
        backend.stop();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_error), alertAfter(() -> signIn("sara@bills.test", "sara1234")));
    }

    @Test
    public void theMenuOpensEveryScreenAndBackReturnsToTheInvoices() {
        MainActivity main = main();
        int[] items = {R.id.menu_services, R.id.menu_notifications, R.id.menu_invitations, R.id.menu_profile, R.id.menu_settings};
        Class<?>[] screens = {ServicesFragment.class, NotificationFragment.class, InvitationsFragment.class,
                ProfileFragment.class, SettingsFragment.class};
        for (int i = 0; i < items.length; i++) {
            Fragment screen = open(main, items[i]);
            assertEquals(screens[i], screen.getClass());
            // Each screen has its own back view, and InvoicesFragment must be shown again before
            // the next menu item is opened.
            screen.requireView().findViewById(R.id.imv_back).performClick();
            waitFor(() -> shown(main) instanceof InvoicesFragment);
        }
    }
}
