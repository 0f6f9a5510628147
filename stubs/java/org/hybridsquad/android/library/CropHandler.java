package org.hybridsquad.android.library;

import android.content.Intent;
import android.net.Uri;

/** Stand-in for the PhotoCropper library's CropHandler: the screen that gets the cropped picture. */
public interface CropHandler {
    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    void handleIntent(Intent intent, int requestCode);

    CropParams getCropParams();
}
