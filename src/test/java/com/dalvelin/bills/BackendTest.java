/*
 * Base for tests that drive real activities against a local HTTP backend, started before each test
 * on the port of APIConstants.BASE_URL and stopped after it. Answers arrive on the HTTP client's
 * threads and are posted to the main looper, so the helpers poll and idle that looper. signIn and
 * main walk the real sign-in flow, and open, rows and row reach into the shown screens.
 */
package com.dalvelin.bills;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.activities.LoginActivity;
import com.dalvelin.bills.activities.MainActivity;
import com.dalvelin.bills.api.APIConstants;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BillsBackend;

/**
 * Runs the app against the backend stand-in, started where APIConstants points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected BillsBackend backend;

    @Before
    public void startBackend() throws IOException {
        // The port comes from the URL, so setting bills.api moves both the app and the backend. An
        // address without a port gives -1.
        backend = BillsBackend.start(URI.create(APIConstants.BASE_URL).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static String backendAddress() {
        return APIConstants.BASE_URL;
    }

    /** Runs the main looper, where the answers arrive, until the check holds: 10 s at most. */
    protected static void waitFor(BooleanSupplier check) {
        // Each round sleeps 50 ms and then idles the looper for 50 ms. The sleep lets the network
        // thread answer, and the idle runs the callbacks it posted.
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(check.getAsBoolean());
    }

    /** Does the action and gives the message of the SweetAlert dialog that answers it. */
    protected static String alertAfter(Runnable action) {
        // Clears earlier dialogs so that an old alert cannot be taken for the answer to this
        // action.
        ShadowDialog.reset();
        action.run();
        waitFor(() -> alert() != null);
        return alert().getTitleText();
    }

    private static SweetAlertDialog alert() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The loading dialog is a SweetAlertDialog too, so the progress type is skipped and
            // the first other one shown is returned.
            if (dialog instanceof SweetAlertDialog && ((SweetAlertDialog) dialog).getAlertType() != SweetAlertDialog.PROGRESS_TYPE) {
                return (SweetAlertDialog) dialog;
            }
        }
        return null;
    }

    /** The newest dialog, once it holds the view. */
    protected static Dialog dialogWith(int viewId) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The launcher, start now, and the sign-in form filled and sent. */
    protected static LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click only queues a fragment transaction. Idling the looper commits it so that the
        // form's fields exist.
        login.findViewById(R.id.tv_start_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Signs in as the seeded user and opens the MainActivity that the sign-in starts. */
    protected static MainActivity main() {
        LoginActivity login = signIn("sara@bills.test", "sara1234");
        // Robolectric records the started intent instead of launching it, so MainActivity is built
        // from that intent here.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Returns only once rv_financial_requests has rows, that is, after its request was
        // answered.
        waitFor(() -> rows(main, R.id.rv_financial_requests) > 0);
        return main;
    }

    /** Opens a screen from the side menu. */
    protected static Fragment open(MainActivity main, int menuItem) {
        main.findViewById(R.id.imv_menu).performClick();
        main.findViewById(menuItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main_frame);
    }

    protected static int rows(MainActivity main, int list) {
        RecyclerView recyclerView = main.findViewById(list);
        // -1 separates a missing list, or one with no adapter yet, from a list with no rows.
        return recyclerView == null || recyclerView.getAdapter() == null ? -1 : recyclerView.getAdapter().getItemCount();
    }

    protected static View row(MainActivity main, int list, int position) {
        RecyclerView recyclerView = main.findViewById(list);
        // Robolectric does not lay views out, so the list is measured and laid out in a 1000 by
        // 5000 frame to create its view holders. A row outside that frame has no holder, and this
        // throws.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 5000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
