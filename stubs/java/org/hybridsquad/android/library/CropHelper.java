/*
 * Turns a camera or gallery result into a JPEG at CropParams.uri and then tells the CropHandler.
 * When cropping is on, it cuts a centred square itself and scales it to 300 pixels.
 */
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the PhotoCropper library's CropHelper: the camera (128) or gallery (129) result is
 * cropped here to a centred square of OUTPUT_SIZE pixels, written to CropParams.uri and handed to
 * the CropHandler.
 */
public class CropHelper {
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_PICK = 129;
    private static final int OUTPUT_SIZE = 300;

    /** The camera writes through the app's FileProvider into params.uri. */
    public static Intent buildCameraIntent(CropParams params) {
        Uri output = FileProvider.getUriForFile(params.context, params.context.getPackageName() + ".fileprovider",
                new File(params.uri.getPath()));
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static Intent buildGalleryIntent(CropParams params) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    /**
     * A successful result with any other request code is dropped without calling the handler.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            handler.onCancel();
        } else if (requestCode == REQUEST_CAMERA) {
            crop(handler, handler.getCropParams().uri);
        } else if (requestCode == REQUEST_PICK) {
            crop(handler, data == null ? null : data.getData());
        }
    }

    public static void clearCacheDir() {
        File[] files = CropParams.cacheDir == null ? null : CropParams.cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static void crop(CropHandler handler, Uri source) {
        CropParams params = handler.getCropParams();
        Bitmap bitmap = source == null ? null : BitmapUtil.decodeUriAsBitmap(params.context, source);
        if (bitmap == null) {
            handler.onFailed("cannot read " + source);
            return;
        }
        if (params.enable) {
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            bitmap = Bitmap.createScaledBitmap(bitmap, OUTPUT_SIZE, OUTPUT_SIZE, true);
        }
        try (OutputStream out = new FileOutputStream(params.uri.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, params.compress ? 80 : 100, out);
        } catch (IOException e) {
            handler.onFailed(e.getMessage());
            return;
        }
        handler.onPhotoCropped(params.uri);
        if (params.compress) {
            handler.onCompressed(params.uri);
        }
    }
}
