/*
 * Handles the result of a review request. On success it keeps the ReviewInfo on the activity,
 * starts the review flow with the activity's ReviewManager and routes the outcome to
 * ReviewCompleteListener on the main thread. On failure it only logs the exception.
 */
package app.wallpaper;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.qualano.goodnightspotify.MainActivity;

public final class ReviewRequestListener implements OnCompleteListener {
    public final MainActivity activity;

    public ReviewRequestListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task result) {
        if (result.isSuccessful()) {
            Log.v("MainActivity", "Request Successful");
            ReviewInfo reviewInfo = (ReviewInfo) result.getResult();
            activity.reviewInfo = reviewInfo;
            ReviewManager manager = activity.reviewManager;
            // The library starts its own review dialog; ReviewCompleteListener hears how it ended.
            Task reviewTask = manager.launchReviewFlow(activity, reviewInfo);
            reviewTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, ReviewCompleteListener.instance);
            // Returning here skips the failure log below.
            return;
        }
        // A failed task holds no result, only its exception.
        Log.e("MainActivity", "Request Unsucccessful: " + result.getException());
    }
}
