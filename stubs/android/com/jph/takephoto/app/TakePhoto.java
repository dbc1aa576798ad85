// Stand-in for TakePhoto (com.jph.takephoto, library not served by the registry): the part the app
// calls, picking an image with the system picker and cropping it to the requested size.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.TPermission;

public interface TakePhoto {

    /** Picks an image from the gallery, crops it as the options say and writes it to outPutUri. */
    @TPermission
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
