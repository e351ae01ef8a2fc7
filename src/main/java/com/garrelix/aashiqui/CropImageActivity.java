/*
 * Loads the image file named in the launch intent, scales it so its longer side is 2536 pixels,
 * rotates it by the orientation extra and shows it in a fixed-ratio crop view, either oval 1:1 or
 * rectangle 15:10. Pressing crop takes the selection on the main thread. A background task then
 * writes it as a JPEG to external storage, and the saved path goes back to the caller with
 * RESULT_OK. Cancel, or a file that cannot be decoded, returns RESULT_CANCELED.
 */
package com.garrelix.aashiqui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.utils.crop.CropImageView;
import com.garrelix.aashiqui.widgets.CustomToast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CropImageActivity extends BaseActivity {
    private CropImageView cropImageView;
    /**
     * EXIF orientation code parsed from a string extra; it stays 0, which ExifInterface defines as
     * ORIENTATION_UNDEFINED, when the extra is missing or not a number, so no rotation is applied.
     */
    private int orientation;
    /**
     * Read by the save task to choose the output file name: true drops the _pic suffix.
     */
    boolean isWall;

    /**
     * The wider side becomes width; for portrait or square images the height becomes height
     * instead. The other side keeps the proportion through integer arithmetic, so smaller images
     * are enlarged too. Example: 4000x3000 at 2536 gives 2536x1902 (2536*3000/4000, truncated),
     * and 1000x800 becomes 2536x2028.
     */
    private static Bitmap compressBitmap(@NonNull Bitmap bitmap, int width, int height) {

        int tmpHeight = 0;
        int tmpWidth = 0;
        try {
            tmpWidth = bitmap.getWidth();
            tmpHeight = bitmap.getHeight();
            if (tmpWidth > tmpHeight) {
                tmpWidth = width;
                tmpHeight = tmpWidth * bitmap.getHeight() / bitmap.getWidth();

            } else {
                tmpHeight = height;
                tmpWidth = tmpHeight * bitmap.getWidth() / bitmap.getHeight();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return Bitmap.createScaledBitmap(bitmap, tmpWidth, tmpHeight, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra(getResources().getString(R.string.crop_image_url));
        String shape = intent.getStringExtra(getResources().getString(R.string.shape));
        isWall = intent.getBooleanExtra(getResources().getString(R.string.is_wall), false);
        try {
            orientation = Integer.parseInt(intent.getStringExtra(getResources().getString(R.string.orientation)));

        } catch (Exception e) {
            Crashlytics.logException(e);

        }

        cropImageView = (CropImageView) findViewById(R.id.activity_crop_image_crop_iv);
        Bitmap bmToCrop = BitmapFactory.decodeFile(imageUrl);
        // A missing or undecodable image cannot be cropped; the caller gets a cancelled result.
        if (bmToCrop == null) {
            CustomToast.show(this, getResources().getString(R.string.activity_crop_image_unable_to_crop));
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        // Rotation runs on the already scaled bitmap, so its cost is bounded by the 2536-pixel
        // side; a 90 or 270 turn then swaps the two sides.
        setCropImage(rotateImageIfRequired(compressBitmap(bmToCrop, 2536, 2536)));
        cropImageView.setFixedAspectRatio(true);
        // Any shape value other than the circle string, compared case-insensitively, gives the
        // 15:10 rectangle.
        if (shape.equalsIgnoreCase(getResources().getString(R.string.circle))) {

            cropImageView.setCropShape(CropImageView.CropShape.OVAL);
            cropImageView.setAspectRatio(1, 1);
        } else {
            cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
            cropImageView.setAspectRatio(15, 10);
        }

        findViewById(R.id.activity_crop_image_crop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                // The crop is taken on the main thread while the dialog shows, and only the file
                // write moves to the background. A null crop dismisses the dialog and keeps the
                // screen open for another try.
                Bitmap cropImage = cropImageView.getCroppedImage();
                if (cropImage == null) {
                    progressBarDismiss();
                    CustomToast.show(CropImageActivity.this, getResources().getString(R.string.activity_crop_image_unable_to_crop));
                } else {
                    new CropImageProgress(cropImage).execute();
                }
            }
        });
        findViewById(R.id.activity_crop_image_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }

    private void setCropImage(Bitmap bitmap) {
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * Raw AsyncTask whose result is the written File, or null when the file could not be opened.
     */
    private class CropImageProgress extends AsyncTask {
        private final File file;
        private final Bitmap cropImage;

        public CropImageProgress(Bitmap cropImage) {
            this.cropImage = cropImage;


            // Every crop of the same kind goes to one path at the root of external storage, so a
            // later save replaces the earlier file: the app name plus .jpg for walls, the app name
            // plus _pic.jpg otherwise.
            File sdCard = Environment.getExternalStorageDirectory();
            String path = sdCard + "/";
            String fileName = getResources().getString(R.string.app_name)
                    + (isWall ? "" : "_pic") + ".jpg";

            file = new File(path, fileName);
        }

        @Nullable
        @Override
        protected Object doInBackground(Object... params) {
            FileOutputStream out = null;
            BufferedOutputStream bos = null;
            try {
                out = new FileOutputStream(file);
                bos = new BufferedOutputStream(out, 512);
                // Quality 100 is the JPEG maximum; the 512-byte buffer batches writes to the file
                // stream.
                cropImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            } catch (FileNotFoundException e) {
                onException(e);
                // Nothing was written; onPostExecute gets null and reports it.
                return null;
            } finally {
                // Streams are closed whether or not the write succeeded. An error while flushing
                // or closing is only reported, and the file is still returned as the result.
                try {
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                        out.flush();
                        out.close();
                    }
                } catch (Exception e) {
                    onException(e);
                }
            }
            return file;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The crop could not be written: the screen stays open, as for a crop that failed.
            if (o == null) {
                progressBarDismiss();
                CustomToast.show(CropImageActivity.this, getResources().getString(R.string.activity_crop_image_unable_to_crop));
                return;
            }
            // Runs on the main thread; the caller reads the saved path from the image_path extra.
            Intent returnIntent = new Intent();
            returnIntent.putExtra(getResources().getString(R.string.image_path), file.getPath());
            setResult(RESULT_OK, returnIntent);
            finish();
            progressBarDismiss();
        }
    }

    /**
     * Applies the quarter turn named by orientation; any other code, mirror codes included,
     * returns the input unchanged. Each turn builds a new filtered bitmap through
     * Matrix.postRotate.
     */
    private Bitmap rotateImageIfRequired(@NonNull Bitmap img) {

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix = new Matrix();
                matrix.postRotate(180);
                img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix = new Matrix();
                matrix.postRotate(270);
                img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_NORMAL:
        }
        return img;
    }
}
