package org.hybridsquad.android.library;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the PhotoCropper library's CropParams: uri is the file the picture is taken into
 * and cropped into, in the app's files/crop folder.
 */
public class CropParams {
    static File cacheDir;
    final Context context;
    public Uri uri;
    public boolean enable = true;
    public boolean compress;

    public CropParams(Context context) {
        this.context = context;
        cacheDir = new File(context.getFilesDir(), "crop");
        refreshUri();
    }

    public void refreshUri() {
        cacheDir.mkdirs();
        uri = Uri.fromFile(new File(cacheDir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
