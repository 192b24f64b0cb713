/*
 * Drives the invitations screen of MainActivity through its views: filtering by status, inviting a
 * bad and a good address, reminding a pending invitation, and copying and sharing the stored
 * invite link. Every test starts from invitations(), which waits for the three invitations
 * BillsBackend seeds, so each later row count is measured against that baseline of 3.
 */
package com.dalvelin.bills;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvelin.bills.activities.MainActivity;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Test;

public class InvitationsTest extends BackendTest {

    private static MainActivity invitations() {
        MainActivity main = main();
        open(main, R.id.menu_invitations);
        // BillsBackend seeds three invitations for the signed-in user: pending first, then
        // registered, then declined.
        waitFor(() -> rows(main, R.id.rv_invitations) == 3);
        return main;
    }

    @Test
    public void theSpinnerFiltersByStatus() {
        MainActivity main = invitations();
        ((PowerSpinnerView) main.findViewById(R.id.spinner_filter)).selectItemByIndex(1);
        // Index 1 must leave only the pending invitation, and index 0 must bring all three back.
        waitFor(() -> rows(main, R.id.rv_invitations) == 1);
        assertEquals("Pending", text(row(main, R.id.rv_invitations, 0), R.id.tv_status));
        ((PowerSpinnerView) main.findViewById(R.id.spinner_filter)).selectItemByIndex(0);
        waitFor(() -> rows(main, R.id.rv_invitations) == 3);
    }

    @Test
    public void aBadAddressIsRefusedAndAGoodOneIsInvited() {
        MainActivity main = invitations();
        main.findViewById(R.id.btn_send).performClick();
        Dialog sheet = dialogWith(R.id.ed_email);
        EditText email = sheet.findViewById(R.id.ed_email);
        email.setText("not an address");
        assertEquals("الايميل غير صحيح", alertAfter(() -> sheet.findViewById(R.id.btn_send).performClick()));
        // The count staying at 3 shows that the refused address added no invitation.
        assertEquals(3, rows(main, R.id.rv_invitations));

        email.setText("new@mail.test");
        assertEquals("An invitation was sent to new@mail.test", alertAfter(() -> sheet.findViewById(R.id.btn_send).performClick()));
        // BillsBackend adds a new invitation at index 0, so the count goes from 3 to 4 and row 0
        // holds the new address.
        waitFor(() -> rows(main, R.id.rv_invitations) == 4);
        assertEquals("new@mail.test", text(row(main, R.id.rv_invitations, 0), R.id.tv_email));
    }

    @Test
    public void remindingAPendingInvitationHidesItsRemind() {
        MainActivity main = invitations();
        View remind = row(main, R.id.rv_invitations, 0).findViewById(R.id.tv_remind);
        assertEquals("A reminder was sent to lina@mail.test", alertAfter(remind::performClick));
        assertEquals(View.INVISIBLE, remind.getVisibility());
        // Row 1 holds a non-pending invitation, and its remind is expected to be invisible as
        // well.
        assertEquals(View.INVISIBLE, row(main, R.id.rv_invitations, 1).findViewById(R.id.tv_remind).getVisibility());
    }

    @Test
    public void theStoredLinkIsCopiedAndShared() {
        MainActivity main = invitations();
        // BillsBackend builds the invite link from its base address, then "invite/", then the
        // upper-cased part of the user's email before '@'.
        String link = backendAddress() + "invite/SARA";
        main.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        main.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The link travels as EXTRA_TEXT of the intent wrapped inside the chooser, not as an extra
        // of the chooser itself.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
