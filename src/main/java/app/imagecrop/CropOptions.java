/*
 * Carries crop settings to the crop screen as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order and with the same types, and CREATOR
 * rebuilds an instance from a parcel. validate checks the values that cropping cannot use.
 */
package app.imagecrop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.samanmiran.imagecropper.CropImageView;

/**
 * What the crop screen is asked to do, passed to it in its intent.
 */
public final class CropOptions implements Parcelable {

    /**
     * Null means no guidelines were chosen; it travels through the parcel as a null name.
     */
    public CropImageView.Guidelines guidelines;
    public boolean allowRotation;
    /**
     * Together with aspectRatioY this defaults to 1:1; validate checks the two only when
     * fixAspectRatio is set.
     */
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean fixAspectRatio;
    public int menuIconColor;
    /**
     * Sent by its enum name, so it must not be null when parcelled.
     */
    public Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.PNG;
    public Uri outputUri;
    /**
     * validate allows 0 to 100.
     */
    public int outputQuality = 100;
    public String cropButtonTitle;
    /** The crop window to start with, in image pixels; null keeps the default window. */
    public Rect cropRect;
    /** The rotation to start with; below 0 leaves the loaded rotation unchanged. */
    public int rotatedDegrees = -1;

    public CropOptions() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering one side alone
     * shifts every later field.
     */
    CropOptions(Parcel in) {
        String lines = in.readString();
        guidelines = lines == null ? null : CropImageView.Guidelines.valueOf(lines);
        // Booleans travel as one byte, 1 or 0; any non-zero byte reads back as true.
        allowRotation = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        fixAspectRatio = in.readByte() != 0;
        menuIconColor = in.readInt();
        outputFormat = Bitmap.CompressFormat.valueOf(in.readString());
        // Uri and Rect are read with their own class loaders; a null written by writeParcelable
        // reads back as null.
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        outputQuality = in.readInt();
        cropButtonTitle = in.readString();
        cropRect = in.readParcelable(Rect.class.getClassLoader());
        rotatedDegrees = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guidelines == null ? null : guidelines.name());
        dest.writeByte((byte) (allowRotation ? 1 : 0));
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(menuIconColor);
        dest.writeString(outputFormat.name());
        dest.writeParcelable(outputUri, flags);
        dest.writeInt(outputQuality);
        dest.writeString(cropButtonTitle);
        dest.writeParcelable(cropRect, flags);
        dest.writeInt(rotatedDegrees);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rejects options that cannot crop: a fixed aspect ratio with a side of 0 or less, or an
     * output quality outside 0 to 100.
     */
    public void validate() {
        // For example, 16:0 throws when fixAspectRatio is set and passes when it is not.
        if (fixAspectRatio && (aspectRatioX <= 0 || aspectRatioY <= 0)) {
            throw new IllegalArgumentException("Cannot fix an aspect ratio of " + aspectRatioX + ":" + aspectRatioY);
        }
        if (outputQuality < 0 || outputQuality > 100) {
            throw new IllegalArgumentException("Output quality must be 0 to 100: " + outputQuality);
        }
    }

    public static final Creator<CropOptions> CREATOR = new Creator<CropOptions>() {
        @Override
        public CropOptions createFromParcel(Parcel in) {
            return new CropOptions(in);
        }

        @Override
        public CropOptions[] newArray(int size) {
            return new CropOptions[size];
        }
    };
}
