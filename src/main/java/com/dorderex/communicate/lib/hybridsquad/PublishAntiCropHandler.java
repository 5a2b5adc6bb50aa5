/*
 * Same callback shape as CropHandler but supplies PublishAntiCropParams, then receives the cropped
 * Uri, a cancellation or a failure message.
 */
package com.dorderex.communicate.lib.hybridsquad;

import android.app.Activity;
import android.net.Uri;

public interface PublishAntiCropHandler {
    public PublishAntiCropParams getCropParams();

    public Activity getContext();

    public void onPhotoCropped(Uri uri);

    public void onCropCancel();

    public void onCropFailed(String message);

}
