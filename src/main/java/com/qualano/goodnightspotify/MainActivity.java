package com.qualano.goodnightspotify;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.wallpaper.ReviewRequestListener;
import app.wallpaper.SettingsFragment;
import app.wallpaper.WallpaperClickListener;

import b.b.c.g_2;
import b.k.b.r;
import b.q.j;

import c.b.a.d.a.f.c_2;
import c.b.a.d.a.f.e_2;
import c.b.a.d.a.h.n;

import com.google.android.play.core.review.ReviewInfo;

import java.util.Calendar;
import java.util.concurrent.Executor;

/**
 * Main screen: requires the package checked below, hosts the settings fragment and may request an
 * in-app review.
 */
public class MainActivity extends g_2 {
    public static final String[] FEEDBACK_EMAILS = new String[]{"feedback@app.example"};
    public c_2 reviewManager;
    public ReviewInfo reviewInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        p().v(toolbar);

        b.b.c.a_2 actionBar = q();
        if (actionBar != null) {
            actionBar.n( true);
            actionBar.p( R.string.app_name);
        } else {
            Log.w("MainActivity", "Support Action Bar is null");
        }

        // Only presence matters, so flags are 0.
        try {
            getPackageManager().getPackageInfo("com.spotify.music", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, R.string.spotify_not_installed, Toast.LENGTH_LONG).show();
            // finish() does not return, so the setup below still runs on this pass.
            finish();
        }

        findViewById(R.id.set_wallpaper).setOnClickListener(new WallpaperClickListener(this));

        // The button is only shown when the activity was started with an intent action
        if (getIntent().getAction() == null) {
            findViewById(R.id.set_wallpaper).setVisibility(View.GONE);
        }

        r fragmentManager = l();
        b.k.b.a_2 fragmentTransaction = new b.k.b.a_2(fragmentManager);
        fragmentTransaction.d(R.id.fragment_container, new SettingsFragment());
        fragmentTransaction.f();

        SharedPreferences preferences = j.a(this);
        // 0 means no value is stored yet. The first launch saves the current time once, and later
        // launches reuse it.
        long firstLaunchTime = preferences.getLong("firstLaunchTime", 0l);
        if (firstLaunchTime == 0) {
            firstLaunchTime = Calendar.getInstance().getTime().getTime();
            preferences
                    .edit()
                    .putLong("firstLaunchTime", firstLaunchTime)
                    .apply();
        }
        Log.v("MainActivity", "Time since first launch ms: " + c.b.a.c.a_2.O(Calendar.getInstance().getTime().getTime() - firstLaunchTime));

        // Only ask for a review once more than a day has passed since the first launch
        boolean val = Calendar.getInstance().getTime().getTime() - firstLaunchTime > 24 * 60 * 60 * 1000;
        if (val) {
            Log.i("MainActivity", "Asking for review");
            // This component is enabled before the review flow is requested.
            ComponentName component = new ComponentName(getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity");
            c.b.a.c.a_2.E(getPackageManager(), component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
            Context applicationContext = getApplicationContext();
            // Falls back to the activity when the application context is null.
            reviewManager = new c_2(new c.b.a.d.a.f.g_2(applicationContext != null ? applicationContext : this));
            Log.v("MainActivity", "Requesting Review Flow");

            c.b.a.d.a.f.g_2 manager = reviewManager.a;
            c.b.a.d.a.f.g_2.c_4.b(4, "requestInAppReview (%s)", new Object[]{manager.b});
            n completionSource = new n<>();
            manager.a.a(new e_2(manager, completionSource, completionSource));
            c.b.a.d.a.h.r task = completionSource.a;
            ReviewRequestListener listener = new ReviewRequestListener(this);
            Executor executor = c.b.a.d.a.h.e_2.a;
            // The listener is registered on the task before task.c() is called.
            task.b.a(new c.b.a.d.a.h.g_2<>(executor, listener));
            task.c();
        } else {
            Log.i("MainActivity", "Too early to ask for review");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        if (menu instanceof b.b.h.i.g_2) {
            ((b.b.h.i.g_2) menu).s = true;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 203 is handled; every code is passed to super first.
        switch (requestCode) {
            case 203:
                if (resultCode == RESULT_OK) {
                    Log.i("MainActivity", "Crop Successful");
                } else if (resultCode == 204) {
                    Log.e("MainActivity", "Crop Error");
                }
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Uses the same rule as onCreate: the button is shown only when the new intent carries an
        // action.
        if (intent.getAction() != null) {
            findViewById(R.id.set_wallpaper).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.set_wallpaper).setVisibility(View.GONE);
        }

        super.onNewIntent(intent);
    }

    @SuppressLint("QueryPermissionsNeeded")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_feedback) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_EMAIL, FEEDBACK_EMAILS);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.help_feedback_subject));
            // When no app handles the intent, nothing starts and ActivityNotFoundException is
            // avoided, but the item still counts as handled.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return true;
        } else if (itemId == R.id.action_rate) {
            Toast.makeText(this, R.string.thanks, Toast.LENGTH_SHORT).show();

            Intent goToPlayStore;
            goToPlayStore = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.qualano.goodnightspotify"));
            startActivity(goToPlayStore);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
