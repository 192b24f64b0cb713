/*
 * Exercises the invoice list of MainActivity: the filter button's cycle, search, the three ways of
 * paying, and cancelling, all checked against the bills BillsBackend seeds. The tests follow each
 * action into the dialogs it opens, and where a web-view dialog is closed they wait for the list
 * to reload. The expected statuses and refusals follow BillsBackend's rule that only an unpaid
 * bill addressed to the user can be paid or cancelled.
 */
package com.dalvelin.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.dalvelin.bills.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InvoicesTest extends BackendTest {

    private static View firstRow(MainActivity main) {
        return row(main, R.id.rv_financial_requests, 0);
    }

    private static Dialog payDialog(MainActivity main) {
        firstRow(main).findViewById(R.id.btn_pay_remind).performClick();
        // The dialog is picked out by the pay button it holds; the first row here is bill 101, at
        // 150 ILS.
        return dialogWith(R.id.btn_pay);
    }

    private static void searchForWater(MainActivity main) {
        EditText search = main.findViewById(R.id.et_search);
        search.setText("water");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Of the three incoming bills only the water bill matches, so exactly one row remains.
        waitFor(() -> rows(main, R.id.rv_financial_requests) == 1);
    }

    @Test
    public void theFilterButtonCyclesIncomingOutgoingAndTemporary() {
        MainActivity main = main();
        Button filter = main.findViewById(R.id.btn_filter);
        // Starting from incoming, the clicks move to outgoing, then to temporary, then back to
        // incoming; each step is recognized by its first row's product.
        String[] products = {"Design work", "Catering deposit", "Electricity December"};
        for (String product : products) {
            filter.performClick();
            waitFor(() -> text(firstRow(main), R.id.tv_products).equals(product));
        }
        assertEquals(main.getString(R.string.incoming), filter.getText().toString());
        assertEquals(3, rows(main, R.id.rv_financial_requests));
        // only incoming invoices can be paid or cancelled
        filter.performClick();
        // A fourth click shows outgoing again, where only one of the user's outgoing bills is not
        // temporary.
        waitFor(() -> rows(main, R.id.rv_financial_requests) == 1);
        assertEquals(View.GONE, firstRow(main).findViewById(R.id.btn_pay_remind).getVisibility());
    }

    @Test
    public void searchNarrowsTheListOfTheFilter() {
        MainActivity main = main();
        searchForWater(main);
        assertEquals("Water December", text(firstRow(main), R.id.tv_products));
    }

    @Test
    public void payingASearchResultOpensThePayUrlAndClosingReloads() {
        MainActivity main = main();
        searchForWater(main);
        firstRow(main).findViewById(R.id.btn_pay_remind).performClick();
        Dialog web = dialogWith(R.id.webview);
        web.findViewById(R.id.imv_close).performClick();
        assertFalse(web.isShowing());
        // The reload lists all three incoming bills, so the earlier search text is not applied to
        // it.
        waitFor(() -> rows(main, R.id.rv_financial_requests) == 3);
    }

    @Test
    public void palpayPaysTheInvoice() {
        MainActivity main = main();
        Dialog pay = payDialog(main);
        assertEquals("150 ILS", text(pay.findViewById(R.id.dismiss).getRootView(), R.id.tv_product_price));
        pay.findViewById(R.id.imv_palpay).performClick();
        // BillsBackend marks the bill paid for the palpay method, so after the reload the first
        // row reads Paid and its pay control is gone.
        assertEquals("Bill 101 was paid with PalPay", alertAfter(() -> pay.findViewById(R.id.btn_pay).performClick()));
        waitFor(() -> text(firstRow(main), R.id.tv_status).equals("Paid"));
        assertEquals(View.GONE, firstRow(main).findViewById(R.id.btn_pay_remind).getVisibility());
        assertFalse(pay.isShowing());
    }

    @Test
    public void bopOpensThePayUrlAndClosingReloads() {
        MainActivity main = main();
        Dialog pay = payDialog(main);
        pay.findViewById(R.id.btn_pay).performClick();
        Dialog web = dialogWith(R.id.webview);
        WebView webView = web.findViewById(R.id.webview);
        // For bop, BillsBackend pays nothing and answers with a gateway URL, which the web view
        // loads; the bill therefore stays Unpaid after the close.
        assertEquals(backendAddress() + "gateway/bop?bill=101", shadowOf(webView).getLastLoadedUrl());
        web.findViewById(R.id.imv_close).performClick();
        assertFalse(pay.isShowing());
        assertEquals("Unpaid", text(firstRow(main), R.id.tv_status));
    }

    @Test
    public void paypalShowsTheBillsPage() {
        MainActivity main = main();
        Dialog pay = payDialog(main);
        pay.findViewById(R.id.imv_paypal).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        WebView webView = dialogWith(R.id.webview).findViewById(R.id.webview);
        // The PayPal page is loaded as data rather than by URL, so the HTML text itself is
        // searched.
        String page = shadowOf(webView).getLastLoadData().data;
        assertTrue(page, page.contains("PayPal") && page.contains("Bill 101: Electricity December, 150 ILS"));

        // Clearing the recorded dialogs makes the count below see only those shown after the
        // close; exactly one is expected, the reload.
        ShadowDialog.reset();
        webView.getRootView().findViewById(R.id.imv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pay.isShowing());
        assertEquals("one reload", 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelClosesTheInvoiceAndAStalePayIsRefused() {
        MainActivity main = main();
        Dialog pay = payDialog(main);
        // BillsBackend sets a cancelled bill's status to 2, so the pay dialog left open for it
        // fails the unpaid check and stays open.
        firstRow(main).findViewById(R.id.btn_reject_cancel).performClick();
        waitFor(() -> text(firstRow(main), R.id.tv_status).equals("Cancelled"));
        assertEquals(View.GONE, firstRow(main).findViewById(R.id.btn_reject_cancel).getVisibility());

        assertEquals("No unpaid bill 101 is addressed to you", alertAfter(() -> pay.findViewById(R.id.btn_pay).performClick()));
        assertTrue(pay.isShowing());
    }
}
