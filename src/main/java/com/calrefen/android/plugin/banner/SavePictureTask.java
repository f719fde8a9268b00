/*
 * Saves a bitmap to the device's image store and asks the media scanner to index it. Each failure
 * is reported to the ad as a storepicture error.
 */
package com.calrefen.android.plugin.banner;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;

final class SavePictureTask implements Runnable {

    private AdWidgetOwner holder;
    private Bitmap bitmap;

    SavePictureTask(final AdWidgetOwner holder, final Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        try {
            @SuppressWarnings("deprecation")
            final String uri = MediaStore.Images.Media.insertImage(this.holder.holder.widget.getContext().getContentResolver(),
                                                this.bitmap, "AdImage", "Image created by rich media ad.");
            // insertImage returns null when it can't store the image, and that is reported as the
            // same error as an exception.
            if (TextUtils.isEmpty(uri)) {
                this.holder.holder.widget.sendErrorMessage("Error saving picture to device.", "storepicture");
                return;
            }

            // The scan gets the returned content URI string as its path, with no MIME types and no
            // completion callback.
            MediaScannerConnection.scanFile(this.holder.holder.widget.getContext(),
                                            new String[] { uri }, null, null);
        } catch (Exception ex) {
            this.holder.holder.widget.sendErrorMessage("Error saving picture to device.", "storepicture");
            return;
        }
    }

}
