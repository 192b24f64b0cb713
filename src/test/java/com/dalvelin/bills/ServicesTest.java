/*
 * Checks the services screen: the category list, opening a category's services, going back, and
 * defining a payment service. category() opens the screen, waits for the three seeded categories
 * and the user's one seeded service, then opens the chosen row and waits until its service list is
 * filled.
 */
package com.dalvelin.bills;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dalvelin.bills.activities.MainActivity;
import com.dalvelin.bills.fragments.money.SadadServicesFragment;
import com.dalvelin.bills.fragments.money.ServicesFragment;

import org.junit.Test;

public class ServicesTest extends BackendTest {

    /** Opens the services screen and the category in the given row of its list. */
    private static MainActivity category(int position) {
        MainActivity main = main();
        open(main, R.id.menu_services);
        waitFor(() -> rows(main, R.id.rv_service_categories) == 3 && rows(main, R.id.rv_my_services) == 1);
        row(main, R.id.rv_service_categories, position).performClick();
        // Waiting for rows in rv_services as well as for the fragment makes sure the list is
        // loaded before the tests count it.
        waitFor(() -> shown(main) instanceof SadadServicesFragment && rows(main, R.id.rv_services) > 0);
        return main;
    }

    @Test
    public void aCategoryOpensItsServicesWithoutDefinePaymentAndBackReturns() {
        MainActivity main = category(0);
        assertEquals(1, rows(main, R.id.rv_services));
        View service = row(main, R.id.rv_services, 0);
        assertEquals("Northern Electric", text(service, R.id.tv_company_name));
        assertEquals(View.GONE, service.findViewById(R.id.btn_define_payment_service).getVisibility());

        main.findViewById(R.id.imv_back).performClick();
        waitFor(() -> shown(main) instanceof ServicesFragment && rows(main, R.id.rv_service_categories) == 3);
    }

    @Test
    public void definePaymentInCategory8AddsTheServiceOnce() {
        // Row 2 is category 8, the only category whose services BillsBackend lets a user define
        // for payment, and the only one where the button is visible.
        MainActivity main = category(2);
        View water = row(main, R.id.rv_services, 0).findViewById(R.id.btn_define_payment_service);
        assertEquals(View.VISIBLE, water.getVisibility());
        assertEquals("Water bill was added to your services", alertAfter(water::performClick));
        // The second click is refused because the service id is already among the user's services.
        assertEquals("Water bill is already among your services", alertAfter(water::performClick));

        main.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> rows(main, R.id.rv_my_services) == 2);
        // The added service is the user's second row; the prefix is stripped so that only the
        // service id is compared.
        assertEquals("8001", text(row(main, R.id.rv_my_services, 1), R.id.tv_service_disc).replace("Water bill - ID: ", ""));
    }
}
