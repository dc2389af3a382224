/*
 * Home screen that sets up crash reporting, a banner ad and Pushe, then wires four animated
 * buttons that open the conversion screens, plus a navigation drawer. The drawer opens from an
 * image button and offers rating the app on the store, settings, feedback and about screens. The
 * mDrawerLayout field is set by menu_open_close_sub during onCreate and is read later by the
 * drawer listener, the menu button and the back key.
 */
package com.fenravo.play.image2emoji;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import co.ronash.pushe.Pushe;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {
    private Intent intent;
    private DrawerLayout mDrawerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the helper calls below, since each of them looks up views
        // in it.
        setContentView(R.layout.main_activity_drawer);
        Fabric.with(this, new Crashlytics());
        ads_set.ads_show_banner(this);
        Pushe.initialize(this, false);
        generate_background();
        button_config();
        NavigationItemSelectedListener();
        // This assigns mDrawerLayout after the drawer listener is registered; that works because
        // the listener only reads the field once an item is tapped.
        menu_open_close_sub();

    }

    private void generate_background() {

    }

    private void button_config() {
        Button b_multi = (Button) findViewById(R.id.button_multi);

        // Each button starts its own conversion screen through an explicit intent.
        b_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this, MultiActivity.class);
                startActivity(i);
            }
        });
        // All four buttons get the same animation resource, with the number passed rising by 50
        // per button, from 50 up to 200.
        myAnimation.start(b_multi,R.anim.lefttoright,50,this);

        Button b_single = (Button) findViewById(R.id.button_single);

        b_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SingleActivity.class);
                startActivity(i);
            }
        });
        myAnimation.start(b_single,R.anim.lefttoright,100,this);

        Button b_single_2 = (Button) findViewById(R.id.button_single_2);
        b_single_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SingleActivity_2.class);
                startActivity(i);
            }
        });
        myAnimation.start(b_single_2,R.anim.lefttoright,150,this);

        Button b_single_multicolor = (Button) findViewById(R.id.button_single_multicolor);
        b_single_multicolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SingleActivity_multicolor.class);
                startActivity(i);
            }
        });

        myAnimation.start(b_single_multicolor,R.anim.lefttoright,200,this);

    }

    //Navigation Drawer Initialization
    private void NavigationItemSelectedListener() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The drawer is closed first, then the tapped item is dispatched by its id.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        mDrawerLayout.closeDrawers();
                        switch (menuItem.getItemId()) {
                            case R.id.nav_like: {
                                // Opens this app's own store page by package name through a
                                // market: URI.
                                final String appPackageName = getApplicationContext().getPackageName();
                                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // Both branches add NO_HISTORY and MULTIPLE_TASK, so the store
                                // opens in a separate task and leaves no history entry; from
                                // Lollipop, CLEAR_WHEN_TASK_RESET is added as well.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                } else {
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                }
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    // When no app handles market: URIs, the same page is opened as
                                    // a web address instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }
                                return true;
                            }

                            case R.id.nav_setting: {
                                // The shared intent field is reused for each screen launch from
                                // the drawer.
                                intent = new Intent(MainActivity.this, Setting.class);
                                startActivity(intent);
                                return true;
                            }

                            case R.id.nav_report: {
                                intent = new Intent(MainActivity.this, feedback.class);
                                startActivity(intent);
                                return true;
                            }

                            case R.id.nav_about: {
                                intent = new Intent(MainActivity.this, about.class);
                                startActivity(intent);
                                return true;
                            }
                            // Any other item only closes the drawer again; every path reports the
                            // item as handled.
                            default:
                                mDrawerLayout.closeDrawers();
                        }
                        return true;
                    }
                });
    }

    private void menu_open_close_sub() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageView open_menu = (ImageView) findViewById(R.id.menu_oc);
        open_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer slides in from the START edge, the same edge checked on back press.
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // shut.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {

            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }


}
