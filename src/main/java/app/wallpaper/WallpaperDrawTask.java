/*
 * Renders one frame of the live wallpaper and reports it in a Firebase Performance trace named
 * wallpaper_render. It reads the screen size and rotation, locks a hardware or software canvas and
 * draws one of three things: a default image scaled to cover the screen, a themed factory
 * background, or the current cover over a blurred copy of itself, sized by scaleMode and framed by
 * strokeWidth. Whenever a canvas was obtained it is unlocked and posted in finally. The trace
 * records whether posting happened and which source was drawn.
 */
package app.wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;

import app.util.DisplayUtils;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.qualano.goodnightspotify.R;
import com.qualano.goodnightspotify.WallpaperService;

public final class WallpaperDrawTask implements Runnable {
    public final WallpaperService.WallpaperEngine engine;

    public WallpaperDrawTask(WallpaperService.WallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        WallpaperService.WallpaperEngine wallpaperEngine = this.engine;
        boolean posted = true;
        long time = System.currentTimeMillis();
        Trace trace = FirebasePerformance.getInstance().newTrace("wallpaper_render");
        trace.start();
        // Index 2 is compared with 90 and 270 below, so it is treated as a rotation in degrees;
        // indexes 0 and 1 are the two sides.
        int[] display = DisplayUtils.screenSize(wallpaperEngine.service.getApplicationContext());
        int displayWidth;
        int displayHeight;
        // At 0 or 180 degrees the sides are used as given; otherwise they are swapped. For
        // example, [1080, 2340, 90] gives width 2340 and height 1080, so the centre is x 1170, y
        // 540.
        if (display[2] % 180 == 0) {
            displayWidth = display[0];
            displayHeight = display[1];
        } else {
            displayWidth = display[1];
            displayHeight = display[0];
        }
        // A zero side means no usable size, so the frame is skipped and the trace records a failed
        // render with type null.
        if (displayWidth == 0 || displayHeight == 0) {
            posted = false;
            trace.putAttribute("render_success", Boolean.toString(false));
            trace.putAttribute("wallpaper_type", "null");
        } else {
            SurfaceHolder holder = wallpaperEngine.getSurfaceHolder();
            String wallpaperSource = "null";
            // Drawing happens only while the static visible flag is set and the surface is valid.
            if (WallpaperService.visible && holder.getSurface().isValid()) {
                Log.i("WallpaperService", "Drawing");
                float x = displayWidth / 2.0f;
                float y = displayHeight / 2.0f;
                Canvas canvas = null;
                try {
                    // lockHardwareCanvas exists from API 26 (O); older releases lock a software
                    // canvas.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.i("WallpaperService", "Getting Hardware Canvas");
                        canvas = holder.lockHardwareCanvas();
                    } else {
                        Log.i("WallpaperService", "Getting Software Canvas");
                        canvas = holder.lockCanvas();
                    }
                    // lockCanvas can return null, for example when the surface is not ready.
                    if (canvas != null) {
                        int drawHeight = displayHeight;
                        int drawWidth = displayWidth;
                        float xFlip = x;
                        float yFlip = y;
                        // Rotated by 90 or 270 degrees: swap the sides and the centre back
                        if (display[2] == 90 || display[2] == 270) {
                            xFlip = y;
                            yFlip = x;
                            drawHeight = displayWidth;
                            drawWidth = displayHeight;
                        }
                        Paint p = new Paint();
                        p.setFilterBitmap(true);
                        // The cover branch runs only when wallpaperDirty is set and a cover bitmap
                        // exists. Otherwise the stored default image is drawn, or the factory
                        // background if there is none.
                        if (!wallpaperEngine.service.wallpaperDirty || wallpaperEngine.service.wallpaperBitmap == null) {
                            Bitmap btmp = wallpaperEngine.loadWallpaper();
                            if (btmp != null) {
                                boolean rotate = btmp.getWidth() < btmp.getHeight();
                                boolean portrait = drawWidth < drawHeight;
                                // If the image and screen orientations match, the image is
                                // stretched to the draw size exactly. If they differ, its short
                                // side is scaled to the screen's long side: 2000x1000 on 1080x2340
                                // gives a scale of about 2.1667 and a size of about 5070x2340,
                                // which is centred and cropped by the canvas.
                                boolean swap = rotate ^ portrait;
                                float scale = ((float) Math.max(drawWidth, drawHeight)) / ((float) Math.min(drawWidth, drawHeight));
                                int resW = (int) (swap ? (float) drawHeight * scale : (float) drawWidth);
                                int resH = (int) (swap ? (float) drawWidth * scale : (float) drawHeight);
                                Log.d("WallpaperService", "New Wallpaper Resolution: " + resW + "x" + resH);
                                btmp = Bitmap.createScaledBitmap(btmp, resW, resH, true);
                                canvas.drawBitmap(btmp, xFlip - (((float) btmp.getWidth()) / 2.0f), yFlip - (((float) btmp.getHeight()) / 2.0f), p);
                                wallpaperSource = "default";
                            } else {
                                Log.i("WallpaperService", "Drawing Default Wallpaper");
                                Resources appR = wallpaperEngine.service.getResources();
                                TypedValue typedValue = new TypedValue();
                                // A new theme with AppTheme applied supplies colorSurface for the
                                // background, and the accent colour is resolved against that same
                                // theme.
                                Resources.Theme theme = appR.newTheme();
                                theme.applyStyle(R.style.AppTheme, true);
                                theme.resolveAttribute(R.attr.colorSurface, typedValue, true);
                                int color = typedValue.data;
                                wallpaperEngine.drawBackground(canvas, drawWidth, drawHeight, color, wallpaperEngine.service.getResources().getColor(R.color.colorAccent, theme));
                                wallpaperSource = "factory";
                            }
                        } else {
                            Bitmap img = wallpaperEngine.service.wallpaperBitmap.copy(wallpaperEngine.service.wallpaperBitmap.getConfig(), wallpaperEngine.service.wallpaperBitmap.isMutable());
                            float tw = (float) img.getWidth();
                            float th = (float) img.getHeight();
                            // The larger ratio makes the background cover both sides. For example,
                            // a 640x640 cover on 1080x2340 gives max(3.656, 1.6875), so the
                            // background is 2340x2340.
                            float fillRatio = Math.max(drawHeight / th, drawWidth / tw);
                            float scale2 = 1.0f;
                            // Background: downscaled, blurred twice and stretched to cover the screen
                            Bitmap blurredWallpaper = DisplayUtils.blur(Bitmap.createScaledBitmap(DisplayUtils.blur(Bitmap.createScaledBitmap(img, (int) (tw / wallpaperEngine.service.blurRadius), (int) (th / wallpaperEngine.service.blurRadius), true), wallpaperEngine.service.blurRadius * 5.0f, wallpaperEngine.service), (int) (fillRatio * tw), (int) (fillRatio * th), true), 25.0f, wallpaperEngine.service);
                            canvas.drawBitmap(blurredWallpaper, xFlip - (((float) blurredWallpaper.getWidth()) / 2.0f), yFlip - (((float) blurredWallpaper.getHeight()) / 2.0f), p);
                            // A second copy is made for the foreground; tw and th still hold its
                            // size.
                            img = wallpaperEngine.service.wallpaperBitmap.copy(wallpaperEngine.service.wallpaperBitmap.getConfig(), wallpaperEngine.service.wallpaperBitmap.isMutable());
                            // Modes -1, 0, 1 and 2 set the cover's width to 40, 60, 80 and 100
                            // percent of the screen's short side, and mode 3 sets its height to
                            // the long side. Any other mode keeps scale 1. For example, mode 0
                            // with a 640-wide cover on 1080x2340 gives 648/640, or 648x648.
                            switch (wallpaperEngine.service.scaleMode) {
                                case -1:
                                    scale2 = (((float) Math.min(drawWidth, drawHeight)) * 0.4f) / tw;
                                    break;
                                case 0:
                                    scale2 = (((float) Math.min(drawWidth, drawHeight)) * 0.6f) / tw;
                                    break;
                                case 1:
                                    scale2 = (((float) Math.min(drawWidth, drawHeight)) * 0.8f) / tw;
                                    break;
                                case 2:
                                    scale2 = ((float) Math.min(drawWidth, drawHeight)) / tw;
                                    break;
                                case 3:
                                    scale2 = ((float) Math.max(drawWidth, drawHeight)) / th;
                                    break;
                            }
                            Bitmap wallpaper = Bitmap.createScaledBitmap(img, (int) (tw * scale2), (int) (th * scale2), true);
                            // Scale mode -2 shows only the blurred background
                            switch (wallpaperEngine.service.scaleMode) {
                                case -2:
                                    break;
                                default:
                                    // strokeWidth 1 to 5 picks a frame colour of black, white,
                                    // secondary, primary or text colour, and the frame is drawn
                                    // before the cover; any other value draws no frame.
                                    switch (wallpaperEngine.service.strokeWidth) {
                                        case 1:
                                            wallpaperEngine.drawFrame(canvas, wallpaper, drawWidth, drawHeight, Color.BLACK);
                                            break;
                                        case 2:
                                            wallpaperEngine.drawFrame(canvas, wallpaper, drawWidth, drawHeight, Color.WHITE);
                                            break;
                                        case 3:
                                            wallpaperEngine.drawFrame(canvas, wallpaper, drawWidth, drawHeight, wallpaperEngine.service.secondaryColor);
                                            break;
                                        case 4:
                                            wallpaperEngine.drawFrame(canvas, wallpaper, drawWidth, drawHeight, wallpaperEngine.service.primaryColor);
                                            break;
                                        case 5:
                                            wallpaperEngine.drawFrame(canvas, wallpaper, drawWidth, drawHeight, wallpaperEngine.service.textColor);
                                            break;
                                        default:
                                            break;
                                    }
                                    // The cover is centred on the rotation-adjusted centre, on top
                                    // of the blurred background.
                                    canvas.drawBitmap(wallpaper, xFlip - (((float) wallpaper.getWidth()) / 2.0f), yFlip - (((float) wallpaper.getHeight()) / 2.0f), p);
                                    break;
                            }
                            wallpaperSource = "spotify";
                        }
                    } else {
                        Log.w("WallpaperService", "Canvas is null");
                        wallpaperSource = "null";
                        // No canvas means nothing was posted, so the render counts as failed.
                        posted = false;
                    }
                } catch (IllegalStateException e) {
                    // The exception can come from locking or from drawing. If a canvas was already
                    // obtained, finally still posts it, so posted stays true.
                    posted = canvas != null;
                    Log.e("WallpaperService", "Multiple Canvases?");
                    e.printStackTrace();
                    wallpaperSource = "null";
                } finally {
                    // This runs on every path, including after an exception, so a locked canvas is
                    // never left unposted.
                    if (canvas != null) {
                        Log.v("WallpaperService", "Posting Canvas");
                        holder.unlockCanvasAndPost(canvas);
                    } else {
                        Log.e("WallpaperService", "Couldn't post Canvas");
                    }
                }
                trace.putAttribute("render_success", Boolean.toString(posted));
                trace.putAttribute("wallpaper_type", wallpaperSource);
            } else {
                Log.v("WallpaperService", "Can't draw, okToDraw: " + WallpaperService.visible);
                posted = false;
                trace.putAttribute("render_success", Boolean.toString(posted));
                trace.putAttribute("wallpaper_type", wallpaperSource);
            }
        }
        // The trace is stopped on every path, and the duration is logged in milliseconds.
        trace.stop();
        Log.i("WallpaperService", "Draw finished. Success: " + posted + "\tDuration: " + (System.currentTimeMillis() - time));
    }
}
