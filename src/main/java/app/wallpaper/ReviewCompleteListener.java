package app.wallpaper;

import android.util.Log;

import c.b.a.d.a.h.a_2;
import c.b.a.d.a.h.r;

public final class ReviewCompleteListener implements a_2 {
    /**
     * Holds no state, so one shared instance serves every completion.
     */
    public static final ReviewCompleteListener instance = new ReviewCompleteListener();

    @Override
    public final void a(r result) {
        Log.v("MainActivity", "Review Flow Completed. Successful: " + result.e());
    }
}
