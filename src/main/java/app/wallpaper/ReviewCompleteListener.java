/*
 * Logs whether the in-app review flow ended successfully; one shared stateless instance serves
 * every flow.
 */
package app.wallpaper;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ReviewCompleteListener implements OnCompleteListener {
    public static final ReviewCompleteListener instance = new ReviewCompleteListener();

    @Override
    public final void onComplete(Task result) {
        Log.v("MainActivity", "Review Flow Completed. Successful: " + result.isSuccessful());
    }
}
