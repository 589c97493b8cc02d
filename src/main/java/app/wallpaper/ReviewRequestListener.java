package app.wallpaper;

import android.content.Intent;
import android.util.Log;

import c.b.a.d.a.f.b_2;
import c.b.a.d.a.f.c_2;
import c.b.a.d.a.h.a_2;
import c.b.a.d.a.h.e_2;
import c.b.a.d.a.h.n;
import c.b.a.d.a.h.r;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.qualano.goodnightspotify.MainActivity;

import java.util.Objects;

public final class ReviewRequestListener implements a_2 {
    public final MainActivity activity;

    public ReviewRequestListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(r result) {
        // Runs when the review info request finishes, successful or not.
        MainActivity activity = this.activity;
        if (result.e()) {
            Log.v("MainActivity", "Request Successful");
            ReviewInfo reviewInfo = (ReviewInfo) result.d();
            // Kept on the activity so the review info outlives this callback.
            activity.reviewInfo = reviewInfo;
            c_2 manager = activity.reviewManager;
            Objects.requireNonNull(manager);
            // The extras keys below are the ones the Play Core dialog wrapper activity reads.
            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.a());
            // Passes the activity's system UI flags so the dialog matches the current window.
            intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            n resultSource = new n<>();
            intent.putExtra("result_receiver", new b_2(manager.b, resultSource));
            activity.startActivity(intent);
            // The review task is taken from the same source handed to the result receiver.
            r reviewTask = resultSource.a;
            // ReviewCompleteListener is registered before c() is called on the task.
            reviewTask.b.a(new c.b.a.d.a.h.g_2(e_2.a, ReviewCompleteListener.instance));
            reviewTask.c();
            return;
        }
        Log.e("MainActivity", "Request Unsucccessful: " + ((ReviewInfo) result.d()).toString());
    }
}
