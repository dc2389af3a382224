/*
 * Tests the home activity. Each of the four converter buttons, and the drawer's setting, report
 * and about items, must start its own screen, checked by loading the started intent's component
 * class. The menu view opens the navigation drawer, and back first closes it and only then
 * finishes. The rate item starts a market URI. When activities are checked and only a browser
 * resolves the web URL, it falls back to an http page.
 */
package com.fenravo.play.image2emoji;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home screen: its four converter buttons and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static Class<?> classOf(Intent intent) {
        try {
            // Turns a started intent into its target class so it can be compared with a Class
            // literal. An unknown class name fails the test.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachButtonOpensItsConverter() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.button_multi, R.id.button_single, R.id.button_single_2, R.id.button_single_multicolor};
        Class<?>[] screens = {MultiActivity.class, SingleActivity.class, SingleActivity_2.class,
                SingleActivity_multicolor.class};
        // buttons[i] and screens[i] are paired by index.
        for (int i = 0; i < buttons.length; i++) {
            TextView button = home.findViewById(buttons[i]);
            assertFalse(button.getText().toString().isEmpty());
            button.performClick();
            // getNextStartedActivity removes the start it returns, so each click's intent is
            // checked in turn.
            assertEquals(screens[i], classOf(shadowOf(home).getNextStartedActivity()));
        }
    }

    /** Runs the drawer's slide frame by frame, as the screen's drawing would (nothing draws here). */
    static void slide(DrawerLayout drawer) {
        // 100 frames of 16 ms each cover 1.6 s of animation. computeScroll moves the drawer's
        // slide on by one step, as a drawn frame would.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // Runs whatever the finished slide posted, such as the drawer's open or closed callbacks.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void menuOpensTheDrawerAndBackClosesItBeforeLeaving() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.menu_oc).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer open, the first back only closes it.
        home.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        // With the drawer closed, back falls through to the default handling and finishes the
        // activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    static void select(MainActivity home, int item) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        // Runs the item's action the way a tap on it would, through the menu's item listener.
        navigation.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        select(home, R.id.nav_setting);
        assertEquals(Setting.class, classOf(shadowOf(home).getNextStartedActivity()));
        select(home, R.id.nav_report);
        assertEquals(feedback.class, classOf(shadowOf(home).getNextStartedActivity()));
        select(home, R.id.nav_about);
        assertEquals(about.class, classOf(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebPage() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        select(home, R.id.nav_like);
        // By default Robolectric accepts any started intent, so the market URI is what gets
        // recorded.
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()),
                shadowOf(home).getNextStartedActivity().getData());

        // With no store app installed the market intent is not found: the web page opens.
        shadowOf(home.getApplication()).checkActivities(true);
        // Only the web URL gets a resolver, so the market intent finds no activity and the screen
        // must fall back to the browser page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + home.getPackageName())), browser);
        select(home, R.id.nav_like);
        // Only the scheme is checked, to show that the web fallback was taken.
        assertEquals("http", shadowOf(home).getNextStartedActivity().getData().getScheme());
    }
}
