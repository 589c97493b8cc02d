/*
 * Builds the main screen: toolbar title, a check that the com.spotify.music package is installed,
 * a wallpaper button shown only for intents with an action, and the settings fragment in its
 * container. It stores the first launch time in default shared preferences, and once more than a
 * day has passed it enables the Play Core dialog activity and starts an in-app review request
 * whose result goes to ReviewRequestListener on the main thread. onNewIntent keeps the button's
 * visibility in step with each new intent. The options menu sends feedback by email or opens the
 * Play Store listing.
 */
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.util.DisplayUtils;
import app.wallpaper.ReviewRequestListener;
import app.wallpaper.SettingsFragment;
import app.wallpaper.WallpaperClickListener;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    /**
     * EXTRA_EMAIL takes a String array of recipients, hence the array rather than a single string.
     */
    public static final String[] FEEDBACK_EMAILS = new String[]{"feedback@app.example"};
    /**
     * Assigned only in the branch of onCreate that asks for a review; otherwise it stays null.
     */
    public ReviewManager reviewManager;
    public ReviewInfo reviewInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title setup is guarded and the missing bar
        // is only logged.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.app_name);
        } else {
            Log.w("MainActivity", "Support Action Bar is null");
        }

        try {
            // The returned package info is unused; only the NameNotFoundException matters, which
            // shows a toast and finishes the activity when the package is absent.
            getPackageManager().getPackageInfo("com.spotify.music", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, R.string.spotify_not_installed, Toast.LENGTH_LONG).show();
            finish();
        }

        findViewById(R.id.set_wallpaper).setOnClickListener(new WallpaperClickListener(this));

        // The button is only shown when the activity was started with an intent action
        if (getIntent().getAction() == null) {
            findViewById(R.id.set_wallpaper).setVisibility(View.GONE);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container, so a recreated activity ends up
        // with a single settings fragment.
        fragmentTransaction.replace(R.id.fragment_container, new SettingsFragment());
        fragmentTransaction.commit();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // 0 marks "never stored": the first run saves the current epoch milliseconds, and later
        // runs read that saved value back.
        long firstLaunchTime = preferences.getLong("firstLaunchTime", 0L);
        if (firstLaunchTime == 0) {
            firstLaunchTime = Calendar.getInstance().getTime().getTime();
            preferences
                    .edit()
                    .putLong("firstLaunchTime", firstLaunchTime)
                    .apply();
        }
        Log.v("MainActivity", "Time since first launch ms: " + DisplayUtils.formatMillis(Calendar.getInstance().getTime().getTime() - firstLaunchTime));

        // Only ask for a review once more than a day has passed since the first launch
        if (Calendar.getInstance().getTime().getTime() - firstLaunchTime > 24 * 60 * 60 * 1000) {
            Log.i("MainActivity", "Asking for review");
            ComponentName component = new ComponentName(getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity");
            // Turns on the Play Core dialog activity in this package before the review flow
            // starts; DONT_KILL_APP keeps the running process alive through the component state
            // change.
            getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            Context applicationContext = getApplicationContext();
            // The application context is preferred, with the activity as a fallback if it is null.
            reviewManager = ReviewManagerFactory.create(applicationContext != null ? applicationContext : this);
            Log.v("MainActivity", "Requesting Review Flow");

            Task<ReviewInfo> task = reviewManager.requestReviewFlow();
            // The listener gets the activity and runs on the main thread once the request
            // completes, whether it succeeded or failed.
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new ReviewRequestListener(this));
        } else {
            Log.i("MainActivity", "Too early to ask for review");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // setOptionalIconsVisible exists only on the AppCompat MenuBuilder, so other Menu
        // implementations keep their overflow items without icons.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 203 is handled; a result of RESULT_OK or 204 is logged, and any other
        // code or result is ignored.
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
        // Applies the same rule as onCreate, but to the new intent, because getIntent() still
        // returns the original one since setIntent is not called.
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
            // resolveActivity returns null when no installed app handles the mailto intent; then
            // nothing starts, yet the item still counts as handled.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return true;
        } else if (itemId == R.id.action_rate) {
            Toast.makeText(this, R.string.thanks, Toast.LENGTH_SHORT).show();

            Intent goToPlayStore = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.qualano.goodnightspotify"));
            startActivity(goToPlayStore);
            return true;
        }

        // Items other than feedback and rate go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
