package com.welretor.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * How far a photo file must be turned to stand upright, from its EXIF orientation.
 */
public class ImageRotation {

    /**
     * 0, 90, 180 or 270 degrees clockwise; 0 when the file has no orientation or cannot be read.
     */
    public static int getRotationDegrees(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file without the orientation tag reads as NORMAL, which gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also give 0. Only the three plain rotations
                // turn the photo.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is treated as upright instead of failing the caller.
            e.printStackTrace();
            return 0;
        }
    }
}
