/*
 * Robolectric tests for MainActivity: the toolbar title, the settings fragment in its container,
 * and a set-wallpaper button shown only when the launching or newest intent has an action. They
 * also cover the stored first-launch time, the toast-and-finish exit when Spotify is missing, and
 * the feedback, rate and in-app review paths. start() sets up the activity with an intent carrying
 * the given action, then drains the main looper so posted work has run before any assertion. The
 * @Before method registers the Spotify package first, because the activity finishes when it is
 * absent.
 */
package com.qualano.goodnightspotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.wallpaper.ReviewRequestListener;

import com.qualano.goodnightspotify.example.SpotifyHost;
import app.wallpaper.SettingsFragment;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installSpotify() {
        SpotifyHost.install(app);
    }

    private MainActivity start(String action) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction(action)).setup();
        // Toasts and the review request are posted work, so the looper is drained before the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startShowsToolbarSettingsAndButtonOnlyWithAnAction() {
        MainActivity activity = start(Intent.ACTION_MAIN);
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_wallpaper).getVisibility());
        assertFalse(activity.isFinishing());
        // Any intent without an action hides the button again, and any action (ACTION_VIEW below)
        // shows it.
        activity.onNewIntent(new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.set_wallpaper).getVisibility());

        MainActivity plain = start(null);
        assertEquals(View.GONE, plain.findViewById(R.id.set_wallpaper).getVisibility());
        plain.onNewIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.set_wallpaper).getVisibility());
    }

    @Test
    public void firstLaunchTimeIsStoredOnce() {
        start(null);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        long first = preferences.getLong("firstLaunchTime", 0);
        // The first start stores the current time, which is positive.
        assertTrue(first > 0);
        preferences.edit().putLong("firstLaunchTime", 1234L).apply();
        start(null);
        // A second start keeps an existing value, here 1234, instead of overwriting it.
        assertEquals(1234L, preferences.getLong("firstLaunchTime", 0));
    }

    @Test
    public void withoutSpotifyAToastThenFinish() {
        // The package is removed after the @Before install, so the Spotify lookup on the package
        // manager fails at start.
        shadowOf(app.getPackageManager()).removePackage("com.spotify.music");
        MainActivity activity = start(null);
        assertEquals(app.getString(R.string.spotify_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setWallpaperOpensTheLiveWallpaperChooser() {
        MainActivity activity = start(Intent.ACTION_MAIN);
        activity.findViewById(R.id.set_wallpaper).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The chooser is preselected on WallpaperService through the live-wallpaper component
        // extra.
        assertEquals(new ComponentName(app, WallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void feedbackStartsAMailAppOnlyWhereOneAnswers() {
        MainActivity activity = start(null);
        // With no app answering mailto, the item is still reported as handled but nothing is
        // started.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registering a resolver for the mailto intent makes a mail app answer, so the feedback
        // intent is now started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals(app.getString(R.string.help_feedback_subject), started.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateThanksThenOpensTheStorePage() {
        MainActivity activity = start(null);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate)));
        assertEquals(app.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page URI carries the package name as its id query parameter.
        assertEquals("com.qualano.goodnightspotify", store.getData().getQueryParameter("id"));
    }

    @Test
    public void reviewIsAskedOnlyAfterADay() {
        // A fresh install has a first-launch time of now, which is under a day, so no review
        // manager is made.
        assertNull(start(null).reviewManager);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("firstLaunchTime", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).apply();
        assertNotNull(start(null).reviewManager);
    }

    @Test
    public void aSuccessfulRequestLaunchesTheReviewFlow() {
        MainActivity activity = start(null);
        // The fake manager answers requestReviewFlow with success, and the listener runs on the
        // main-thread executor.
        activity.reviewManager = new FakeReviewManager(app);
        activity.reviewManager.requestReviewFlow()
                .addOnCompleteListener(TaskExecutors.MAIN_THREAD, new ReviewRequestListener(activity));
        // The completion listener is posted to the main looper, so reviewInfo is set only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.reviewInfo);
    }
}
