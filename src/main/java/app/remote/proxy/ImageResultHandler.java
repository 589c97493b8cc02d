/*
 * Turns an Image reply into an ARGB_8888 Bitmap and completes the future with it. Any exception
 * during decoding, such as null image data, completes the future with that error instead.
 */
package app.remote.proxy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.remote.core.ResultFuture;
import app.remote.core.SuccessResult;

import com.spotify.protocol.types.Image;

public final class ImageResultHandler implements ResultFuture.ResultCallback {

  public final ResultFuture future;

  public ImageResultHandler(ResultFuture future) {
    this.future = future;
  }

  @Override
  public final void onValue(Object result) {
    Image image = (Image) result;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      byte[] imageData = image.imageData;
      // BitmapFactory returns null for bytes it cannot decode, and that null is passed on as a
      // success.
      Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
      future.setResult(new SuccessResult<>(bitmap));
    } catch (Exception e) {
      future.setError(e);
    }

  }
}
