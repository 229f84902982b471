package com.garmin.android.apps.gtu.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Intents for a device's photo: picked from the gallery or taken with the camera, then cropped
 * to a square. The gallery pick and the crop return the square bitmap in the result's "data"
 * extra. A file goes to the camera and the crop screen through PhotoProvider, with a grant.
 */
public class PhotoManager {

    /**
     * A gallery pick that returns the chosen picture cropped to size x size pixels.
     */
    public static Intent getPhotoPickIntent(int size) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return addCropExtras(intent, size);
    }

    /**
     * A camera shot saved to the given file.
     */
    public static Intent getTakePickIntent(File out) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoProvider.getUri(out));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * A crop of the given picture to size x size pixels; a file:// picture goes by its content
     * URI.
     */
    public static Intent getCropImageIntent(Uri photo, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (ContentResolver.SCHEME_FILE.equals(photo.getScheme())) {
            photo = PhotoProvider.getUri(new File(photo.getPath()));
        }
        intent.setDataAndType(photo, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return addCropExtras(intent, size);
    }

    /**
     * A new name for a camera shot, from the time it is taken, such as IMG_20120131_142501.jpg.
     */
    public static String getPhotoFileName() {
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'", Locale.US).format(new Date());
    }

    private static Intent addCropExtras(Intent intent, int size) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        return intent;
    }
}
