/*
 * Checks the launcher path: LoginActivity starts on the splash fragment, and "start now" leads to
 * LoginFragment unless Hawk's "is_login" flag is true, in which case it starts MainActivity.
 */
package com.dalvelin.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvelin.bills.activities.LoginActivity;
import com.dalvelin.bills.activities.MainActivity;
import com.dalvelin.bills.fragments.general.SplashScreenFragment;
import com.dalvelin.bills.fragments.profile.LoginFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends BackendTest {

    @Test
    public void startNowOpensSignInThenMainOnceSignedIn() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.login_frame) instanceof SplashScreenFragment);
        launcher.findViewById(R.id.tv_start_now).performClick();
        // Idling the main looper lets the fragment transaction run before the frame's fragment is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.login_frame) instanceof LoginFragment);

        // Setting the flag directly and building a fresh activity tests the signed-in branch
        // without going through a sign-in.
        Hawk.put("is_login", true);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.tv_start_now).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
