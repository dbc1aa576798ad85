// Part of the stand-in for TakePhoto (com.jph.takephoto): opens the system image picker, then crops the
// picked image to the requested aspect ratio (centred) and output size, writes it to the output Uri
// and reports it through takeSuccess. Unlike the real library there is no interactive crop screen.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The output Uri and crop options given to onPickFromGalleryWithCrop are kept in fields, saved and
 * restored through onSaveInstanceState and onCreate so they survive the activity being recreated,
 * and read back by onActivityResult, which decodes, crops and writes the picked image before it
 * calls the listener.
 */
public class TakePhotoImpl implements TakePhoto {

    /** Request code of the picker started here. */
    public static final int RC_PICK_PICTURE_FROM_GALLERY_CROP = 1003;

    private static final String KEY_OUT_PUT_URI = "takephoto_outPutUri";
    private static final String KEY_CROP_OPTIONS = "takephoto_cropOptions";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUT_PUT_URI);
            cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP_OPTIONS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUT_PUT_URI, outPutUri);
        outState.putSerializable(KEY_CROP_OPTIONS, cropOptions);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, RC_PICK_PICTURE_FROM_GALLERY_CROP);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "No app to pick an image");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_PICTURE_FROM_GALLERY_CROP) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri picked = data == null ? null : data.getData();
        TResult result = TResult.of(TImage.of(outputPath()));
        if (picked == null || outPutUri == null) {
            listener.takeFail(result, "No image picked");
            return;
        }
        try {
            Bitmap cropped = crop(decode(picked));
            write(cropped);
        } catch (IOException | RuntimeException e) {
            listener.takeFail(result, e.getMessage());
            return;
        }
        listener.takeSuccess(result);
    }

    private String outputPath() {
        if (outPutUri == null) return null;
        return "file".equals(outPutUri.getScheme()) ? outPutUri.getPath() : outPutUri.toString();
    }

    /** Decodes the picked image, sampled down to about twice the output size. */
    private Bitmap decode(Uri uri) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int outX = cropOptions == null ? 0 : cropOptions.getOutputX();
        int outY = cropOptions == null ? 0 : cropOptions.getOutputY();
        int sample = 1;
        if (outX > 0 && outY > 0) {
            while (bounds.outWidth / (sample * 2) >= outX * 2 && bounds.outHeight / (sample * 2) >= outY * 2) {
                sample *= 2;
            }
        }
        options.inSampleSize = sample;
        in = resolver.openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) throw new IOException("Not an image: " + uri);
        return bitmap;
    }

    /** Centre crop to the aspect ratio, then scale to the output size. */
    private Bitmap crop(Bitmap source) {
        if (cropOptions == null) return source;
        int ratioX = cropOptions.getAspectX();
        int ratioY = cropOptions.getAspectY();
        int outX = cropOptions.getOutputX();
        int outY = cropOptions.getOutputY();
        if ((ratioX <= 0 || ratioY <= 0) && outX > 0 && outY > 0) {
            ratioX = outX;
            ratioY = outY;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = source;
        if (ratioX > 0 && ratioY > 0) {
            int cropW = width;
            int cropH = (int) ((long) width * ratioY / ratioX);
            if (cropH > height) {
                cropH = height;
                cropW = (int) ((long) height * ratioX / ratioY);
            }
            cropW = Math.max(1, cropW);
            cropH = Math.max(1, cropH);
            if (cropW != width || cropH != height) {
                result = Bitmap.createBitmap(source, (width - cropW) / 2, (height - cropH) / 2, cropW, cropH);
            }
        }
        if (outX > 0 && outY > 0 && (result.getWidth() != outX || result.getHeight() != outY)) {
            result = Bitmap.createScaledBitmap(result, outX, outY, true);
        }
        return result;
    }

    private void write(Bitmap bitmap) throws IOException {
        OutputStream out;
        if ("file".equals(outPutUri.getScheme())) {
            File file = new File(outPutUri.getPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            out = new FileOutputStream(file);
        } else {
            out = activity.getContentResolver().openOutputStream(outPutUri);
            if (out == null) throw new IOException("Cannot write " + outPutUri);
        }
        try {
            String path = String.valueOf(outPutUri.getPath()).toLowerCase();
            Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("Cannot encode the image");
            }
        } finally {
            out.close();
        }
    }
}
