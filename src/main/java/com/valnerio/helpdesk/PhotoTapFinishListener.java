/*
 * Closes the given image-browsing activity on any tap on the photo; the tap coordinates passed in
 * are ignored.
 */
package com.valnerio.helpdesk;

import android.view.View;

import com.valnerio.helpdesk.mobile.ui.pictures.PicturesBrowseImageActivity;
import com.valnerio.helpdesk.widget.photoview.PhotoViewAttacher;

public class PhotoTapFinishListener implements PhotoViewAttacher.OnPhotoTapListener {

    final PicturesBrowseImageActivity activity;

    public PhotoTapFinishListener(PicturesBrowseImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        activity.finish();
    }
}
