package com.valnerio.helpdesk;

import android.view.View;

import com.valnerio.helpdesk.widget.photoview.PhotoViewAttacher;

/**
 * Closes the image preview on any tap of the photo. The tap coordinates are ignored.
 */
class PhotoTapFinishListener implements PhotoViewAttacher.OnPhotoTapListener {

    final PreviewImageActivity activity;

    PhotoTapFinishListener(PreviewImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        activity.finish();
    }
}
