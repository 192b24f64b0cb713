/*
 * Drives the profile screen: showing the stored user, toggling the personal-info section, editing,
 * the password reset, the photo upload and the account upgrade. Each test opens the profile from
 * the menu through profile(), then checks both what the views show and what CurrentUserData holds,
 * since a save is expected to update the stored user as well as the menu.
 */
package com.dalvelin.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dalvelin.bills.activities.MainActivity;
import com.dalvelin.bills.fragments.general.UpgradeAccountFragment;
import com.dalvelin.bills.fragments.money.InvoicesFragment;
import com.dalvelin.bills.tools.CurrentUserData;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends BackendTest {

    private static MainActivity profile() {
        MainActivity main = main();
        open(main, R.id.menu_profile);
        return main;
    }

    @Test
    public void theProfileShowsTheStoredUserAndItsSectionToggles() {
        MainActivity main = profile();
        assertEquals("Sara Haddad", text(main.findViewById(R.id.drawer_layout), R.id.tv_username));
        assertEquals("حساب عادي", text(main.findViewById(R.id.drawer_layout), R.id.tv_type_name));
        assertEquals("401234567", text(main.findViewById(R.id.drawer_layout), R.id.tv_identity));
        View section = main.findViewById(R.id.linear_personal_info);
        // Each click on the card flips the section, first to visible, then back to gone.
        main.findViewById(R.id.card_personal_info).performClick();
        assertEquals(View.VISIBLE, section.getVisibility());
        main.findViewById(R.id.card_personal_info).performClick();
        assertEquals(View.GONE, section.getVisibility());
    }

    @Test
    public void anEditNeedsAnEmailAndIsSavedAndShownInTheMenu() {
        MainActivity main = profile();
        main.findViewById(R.id.btn_edit_profile).performClick();
        Dialog edit = dialogWith(R.id.et_telephone);
        EditText email = edit.findViewById(R.id.et_email);
        email.setText("");
        edit.findViewById(R.id.btn_edit_profile).performClick();
        // The field error, together with the edit dialog still being the latest one shown, means
        // the empty email stopped the save and opened nothing else.
        assertNotNull(email.getError());
        assertSame(edit, ShadowDialog.getLatestDialog());

        email.setText("sara.h@bills.test");
        ((EditText) edit.findViewById(R.id.et_name)).setText("Sara H.");
        assertEquals("Profile saved", alertAfter(() -> edit.findViewById(R.id.btn_edit_profile).performClick()));
        // The new name shows in the drawer menu, and the new email reaches the stored user.
        assertEquals("Sara H.", text(main.findViewById(R.id.drawer_layout), R.id.tv_menu_name));
        assertEquals("sara.h@bills.test", CurrentUserData.getCurrentUser(main).getEmail());
    }

    @Test
    public void changePasswordShowsTheAnswer() {
        MainActivity main = profile();
        assertEquals("A link to reset the password was sent to sara@bills.test",
                alertAfter(() -> main.findViewById(R.id.btn_change_password).performClick()));
    }

    @Test
    public void aPickedPhotoIsUploaded() {
        MainActivity main = profile();
        main.findViewById(R.id.imv_profile).performClick();
        // The picker is a dialog fragment found by its "pick_image" tag; its first child is the
        // Gallery button that PickImageDialog adds first.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("pick_image") != null);
        DialogFragment pick = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("pick_image");
        ((ViewGroup) pick.requireView()).getChildAt(0).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/1");
        // The picked Uri is given a three-byte stream, and the captured request is answered with
        // RESULT_OK; BillsBackend numbers stored photos from 1, so the upload becomes
        // photos/1.jpg.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        assertEquals("Photo saved", alertAfter(() ->
                shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(photo))));
        assertEquals(backendAddress() + "photos/1.jpg", CurrentUserData.getCurrentUser(main).getPhoto());
    }

    @Test
    public void anUpgradeChangesTheTypeAndHidesTheUpgrade() {
        MainActivity main = profile();
        main.findViewById(R.id.btn_upgrade).performClick();
        waitFor(() -> shown(main) instanceof UpgradeAccountFragment);
        // Sending with no type chosen gets BillsBackend's refusal; after index 0 is chosen the
        // send succeeds and the app moves on to the invoices.
        assertEquals("Choose an account type", alertAfter(() -> main.findViewById(R.id.btn_send).performClick()));
        ((PowerSpinnerView) main.findViewById(R.id.spinner_filter)).selectItemByIndex(0);
        alertAfter(() -> main.findViewById(R.id.btn_send).performClick());
        waitFor(() -> shown(main) instanceof InvoicesFragment);
        // The new type is in the stored user, and back on the profile the upgrade button is gone
        // and the type text ends with the new type.
        assertEquals("متجر الكتروني", CurrentUserData.getCurrentUser(main).getUserType());

        open(main, R.id.menu_profile);
        assertEquals(View.GONE, main.findViewById(R.id.btn_upgrade).getVisibility());
        assertTrue(text(main.findViewById(R.id.drawer_layout), R.id.tv_type_name).endsWith("متجر الكتروني"));
    }
}
