/*
 * Hosts the signed-in screens. Each side-menu item is wired through setMenuItem to close the
 * drawer and replace whatever fragment sits in content_main_frame, and InvoicesFragment is shown
 * first. The menu header is filled from the stored user once the layout is set.
 */
package com.dalvelin.bills.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dalvelin.bills.R;
import com.dalvelin.bills.adapters.ResideMenu;
import com.dalvelin.bills.fragments.general.InvitationsFragment;
import com.dalvelin.bills.fragments.general.NotificationFragment;
import com.dalvelin.bills.fragments.general.SettingsFragment;
import com.dalvelin.bills.fragments.money.InvoicesFragment;
import com.dalvelin.bills.fragments.money.ServicesFragment;
import com.dalvelin.bills.fragments.profile.ProfileFragment;
import com.dalvelin.bills.tools.utils.FragmentUtils;

import java.util.function.Supplier;

/**
 * The signed-in screens, in content_main_frame, with the side menu that opens each of them.
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawer_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer_layout = findViewById(R.id.drawer_layout);
        findViewById(R.id.imv_menu).setOnClickListener(v -> drawer_layout.openDrawer(GravityCompat.START));

        setMenuItem(R.id.menu_invoices, InvoicesFragment::new);
        setMenuItem(R.id.menu_services, ServicesFragment::new);
        setMenuItem(R.id.menu_notifications, NotificationFragment::new);
        setMenuItem(R.id.menu_invitations, InvitationsFragment::new);
        setMenuItem(R.id.menu_profile, ProfileFragment::new);
        setMenuItem(R.id.menu_settings, SettingsFragment::new);
        // Must follow setContentView, since the header views are looked up in this activity. It
        // does nothing while no user_data is stored.
        ResideMenu.updateMenuProfile(this);

        if (savedInstanceState == null) {
            FragmentUtils.replaceFragment(this, new InvoicesFragment(), R.id.content_main_frame);
        }
    }

    /**
     * Takes a Supplier rather than a fragment, so every click builds a fresh instance. The one
     * shown before is replaced, not reused, and no back-stack entry is added.
     */
    private void setMenuItem(int id, Supplier<Fragment> screen) {
        findViewById(id).setOnClickListener(v -> {
            drawer_layout.closeDrawer(GravityCompat.START);
            FragmentUtils.replaceFragment(this, screen.get(), R.id.content_main_frame);
        });
    }
}
