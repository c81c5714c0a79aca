/*
 * Shows a single photo slot that the user fills from the gallery or the camera, or that is loaded
 * from a URL through Universal Image Loader. openGallery and openCamera start another activity
 * with SELECT_IMAGE or LAUNCH_CAMERA. onGalleryResult and onCameraResult turn the result into a
 * bitmap but do not display it; setPhoto does that, framing the bitmap first. filePath records
 * where the shown photo came from, and cameraLastPhoto records the MediaStore row the camera
 * writes into. Both are saved with the view state so the photo can be rebuilt after recreation,
 * and the spinner and background drawable mark the loading, filled and empty states.
 */
package ru.dorvania.irealtor.tablet.views;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ru.dorvania.irealtor.R;

public class AddPhotoView extends FrameLayout {

    /**
     * Request codes sent with startActivityForResult by openCamera and openGallery, so that a
     * result can be matched to the launcher that asked for it.
     */
    public static final int LAUNCH_CAMERA = 0xFF + 100;
    public static final int SELECT_IMAGE = 0xFF + 101;

    /**
     * Key used only by onSaveInstance and onRestoreInstance in a Bundle the caller supplies;
     * onSaveInstanceState uses its own keys.
     */
    private final String STATE_LAST_PHOTO_URI = "LAST_PHOTO_URI";

    private ImageView imageView;

    private ProgressBar loadingBar;

    /**
     * Source of the current photo: a plain file path, a decoded file URI string or a loaded image
     * URL, and null when the slot is empty. getScaledBitmap sets it before decoding, so a failed
     * decode still leaves it set until deletePhoto clears it.
     */
    private String filePath;

    /**
     * Content URI created by cameraIntent for the camera to write into; onCameraResult reads it
     * back, so it must outlive activity recreation.
     */
    private Uri cameraLastPhoto;

    public AddPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AddPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddPhotoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The minimum size uses the same dimens that getScaledBitmap and getFramedPhoto fall back to
     * before layout, and the background is the empty-slot placeholder.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.add_photo_layout, this, true);
        imageView = (ImageView) findViewById(R.id.photo);
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        // Setting minimum size and background
        int minWidth = context.getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_width);
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_height);
        setMinimumWidth(minWidth);
        setMinimumHeight(minHeight);
        setBackgroundResource(R.drawable.publish_add_photo);
    }

    /**
     * Decodes a file with a sample size that brings its longer side near the view size, which
     * keeps memory low for camera photos.
     */
    private Bitmap getScaledBitmap(String fileName) {
        // Remember photo
        filePath = fileName;

        int screenWidth;
        int screenHeight;

        // Before the first layout getWidth is 0, so the placeholder dimens stand in for the view
        // size.
        if (getWidth() != 0) {
            screenWidth = getWidth();
            screenHeight = getHeight();
        } else {
            screenWidth = getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_width);
            screenHeight = getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_height);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size and allocates no pixels. If the file can't be
        // decoded, outWidth and outHeight are -1, no sampling is set and the second decode returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inJustDecodeBounds = false;

        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;

        // Example: a 3000x2000 photo in a 600x400 slot has width as its longer side, so
        // inSampleSize = 3000 / 600 = 5, which the decoder rounds down to a power of two. A
        // 2000x3000 photo gives 3000 / 400 = 7. A photo that fits keeps full resolution.
        if(photoWidth > screenWidth || photoHeight > screenHeight) {
            int biggestValue = Math.max(photoWidth, photoHeight);
            if(biggestValue == photoWidth) {
                // Image width is the biggest value
                options.inSampleSize = photoWidth / screenWidth;
            } else if(biggestValue == photoHeight) {
                options.inSampleSize = photoHeight / screenHeight;
            }
        }

        Bitmap decodedBitmap = BitmapFactory.decodeFile(fileName, options);
        return decodedBitmap;
    }

    /**
     * Builds a bitmap the size of the view, draws the frame drawable over all of it, then draws
     * the photo into a rectangle inset by 4dp.
     */
    private Drawable getFramedPhoto(Bitmap photo) {
        int screenWidth;
        int screenHeight;

        if (getWidth() == 0) {
            screenWidth = getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_width);
            screenHeight = getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_height);
        } else {
            screenWidth = getWidth();
            screenHeight = getHeight();
        }

        Rect rect = new Rect(0, 0, screenWidth, screenHeight);
        Bitmap frameBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frameBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Drawable overlayDrawable = getResources().getDrawable(R.drawable.fragment_publish_add_photo_frame);
        overlayDrawable.setBounds(rect);
        overlayDrawable.draw(canvas);

        // Draw photo
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // DST_ATOP keeps the frame's pixels on top inside the photo rectangle and lets the photo
        // show only where the frame is transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawBitmap(photo, null, new Rect(padding, padding, rect.width() - padding, rect.height() - padding), paint);

        return new BitmapDrawable(getResources(), frameBitmap);
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. A null cursor
     * falls back to the URI's own path, and a cursor with no rows gives null.
     */
    private String getImagePathFromContenUri(Uri contentURI) {
        String path = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContext().getContentResolver().query(contentURI, proj, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(proj[0]);
            path = cursor.getString(column_index);
            cursor.close();
        } else if (cursor == null) {
            path = contentURI.getPath();
        }
        return path;
    }

    public boolean isLoading() {
        return loadingBar.getVisibility() == VISIBLE;
    }

    /**
     * The placeholder background is removed so the spinner shows on its own.
     */
    public void setLoadingState() {
        setBackgroundResource(0);
        loadingBar.setVisibility(VISIBLE);
    }

    public void setLoadedState() {
        loadingBar.setVisibility(GONE);
    }

    /**
     * Displays the URL straight into imageView through the shared ImageLoader; the listener only
     * toggles the spinner. filePath changes only on completion, so a failed or cancelled load
     * keeps the previous value.
     */
    public void loadPhoto(DisplayImageOptions imageOptions, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Any exception from switching to the loading state is printed and swallowed so
                // the load goes on.
                try {
                    setLoadingState();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setLoadedState();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setLoadedState();
                filePath = imageUri;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setLoadedState();
            }
        });
    }

    /**
     * Shows the spinner at once and decodes in a posted Runnable on the UI thread, after pending
     * layout work. A null bitmap returns the slot to its empty state.
     */
    public void setPhoto(final String photoPath) {
        setLoadingState();
        post(new Runnable() {
            @Override
            public void run() {
                Bitmap photo;
                if(photoPath.contains("file:///storage/")) {
                    photo = getDropboxImageFromUri(Uri.parse(photoPath));
                } else {
                    photo = getScaledBitmap(photoPath);
                }
                if (photo != null) {
                    setPhoto(photo);
                } else {
                    deletePhoto();
                }
            }
        });
    }

    public void setPhoto(Bitmap photoBitmap) {
        setPhoto(getFramedPhoto(photoBitmap));
    }

    /**
     * Shows an already prepared drawable and clears both placeholder and spinner; filePath is left
     * as it is.
     */
    public void setPhoto(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        setBackgroundResource(0);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Restores the empty-slot look and forgets the source path.
     */
    public void deletePhoto() {
        imageView.setImageDrawable(null);
        setBackgroundResource(R.drawable.publish_add_photo);
        loadingBar.setVisibility(View.GONE);
        filePath = null;
    }

    /**
     * Emptiness is judged by the drawable, not by filePath.
     */
    public boolean isEmpty() {
        return imageView.getDrawable() == null;
    }

    /**
     *This method is called in the onActivityResult, handles results from invoked activity
     */
    public Bitmap onGalleryResult(int resultCode, Intent data) {
        // Returns null when the pick was cancelled, carried no URI, or used a scheme other than
        // content or file.
        Bitmap photoBitmap = null;
        if(resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedPhoto = data.getData();
            if (selectedPhoto != null) {
                String selectedPhotoScheme = selectedPhoto.getScheme();
                // A content URI is resolved to a file path so that getScaledBitmap can sample it
                // and record the path.
                if (selectedPhotoScheme.equals("content")) {
                    String pathOfImage = getImagePathFromContenUri(selectedPhoto);
                    photoBitmap = getScaledBitmap(pathOfImage);
                } else if(selectedPhotoScheme.equals("file")) {
                    // A file URI is stored decoded and with its scheme, so onRestoreInstanceState
                    // later takes the file branch for it.
                    filePath = Uri.decode(selectedPhoto.toString());
                    photoBitmap = getDropboxImageFromUri(selectedPhoto);
                }
            }
        }
        return photoBitmap;
    }

    /**
     * Opens the URI through the content resolver and decodes it at full size. A missing file is
     * logged and gives null, and the finally block closes any stream that was opened.
     */
    private Bitmap getDropboxImageFromUri(Uri selectedPhoto) {
        Bitmap photoBitmap = null;
        if (selectedPhoto != null) {
            InputStream stream = null;
            try {
                stream = getContext().getContentResolver().openInputStream(selectedPhoto);
                photoBitmap = BitmapFactory.decodeStream(stream);
            } catch (FileNotFoundException e) {
                // File was not found
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return photoBitmap;
    }

    /**
     * Returns null unless the result is OK and cameraIntent has made a target URI. The picture is
     * then found through that URI's DATA path and sampled down.
     */
    public Bitmap onCameraResult(int resultCode, Intent data) {
        if(Activity.RESULT_OK == resultCode) {
            Bitmap phpoto;
            String[] projection = {MediaStore.Images.Media.DATA};
            Uri imageFilePathUri = null;
            if(cameraLastPhoto != null) {
                Cursor cursor = getContext().getContentResolver().query(cameraLastPhoto, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(projection[0]);
                    String picturePath = cursor.getString(column_index);
                    cursor.close();
                    if (picturePath != null) {
                        // For a plain path, Uri.parse followed by toString gives back the same
                        // string that getScaledBitmap expects.
                        imageFilePathUri = Uri.parse(picturePath);
                    }
                }
                if (imageFilePathUri != null) {
                    phpoto = getScaledBitmap(imageFilePathUri.toString());
                } else {
                    // With no file path found, the bitmap is taken from the "data" extra of the
                    // result intent.
                    Bundle extras = data.getExtras();
                    phpoto = (Bitmap) extras.get("data");
                }
            } else {
                return null;
            }
            return phpoto;
        }
        return null;
    }

    /**
     * Opens up activity for retrieving photo from gallery
     */
    public void openGallery(Activity activity) {
        // The chooser lets the user pick which app serves the request; the result arrives with
        // SELECT_IMAGE.
        Intent chooserIntent = Intent.createChooser(galleryIntent(), getResources().getString(R.string.fragment_classfied_publish_photo_from_gallery));
        activity.startActivityForResult(chooserIntent, SELECT_IMAGE);
    }

    /**
     * With a support Fragment, the result goes to that fragment's onActivityResult.
     */
    public void openGallery(Fragment fragment) {
        Intent chooserIntent = Intent.createChooser(galleryIntent(), getResources().getString(R.string.fragment_classfied_publish_photo_from_gallery));
        fragment.startActivityForResult(chooserIntent, SELECT_IMAGE);
    }

    private Intent galleryIntent() {
        // Asks for any image type that can be opened as a stream and stored on the device.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        return intent;
    }

    /**
     * Opens up camera for taking photo
     */
    public void openCamera(Activity activity) {
        // Each call makes a new MediaStore row and replaces cameraLastPhoto.
        activity.startActivityForResult(cameraIntent(), LAUNCH_CAMERA);
    }

    public void openCamera(Fragment fragment) {
        fragment.startActivityForResult(cameraIntent(), LAUNCH_CAMERA);
    }

    public String getFilePath() {
        return filePath;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Inserts an empty JPEG row into external images and passes its URI as EXTRA_OUTPUT so the
     * camera writes its full-size picture there.
     */
    private Intent cameraIntent() {
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        cameraLastPhoto = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent ri1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ri1.putExtra(MediaStore.EXTRA_OUTPUT, cameraLastPhoto);
        return ri1;
    }

    /**
     * Lets a host save cameraLastPhoto in its own state Bundle.
     */
    public void onSaveInstance(Bundle outState) {
        outState.putParcelable(STATE_LAST_PHOTO_URI, cameraLastPhoto);
    }

    /**
     * A Bundle without the key sets cameraLastPhoto to null.
     */
    public void onRestoreInstance(Bundle inState) {
        cameraLastPhoto = inState.getParcelable(STATE_LAST_PHOTO_URI);
    }

    /**
     * Wraps the parent state in a Bundle with filePath and cameraLastPhoto. Android saves view
     * state only for views that have an id.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putString("filePath", filePath);
        bundle.putParcelable("cameraLastPhoto", cameraLastPhoto);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only Bundles written by onSaveInstanceState are unwrapped; any other state goes to the
        // parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
            filePath = bundle.getString("filePath");
            cameraLastPhoto = bundle.getParcelable("cameraLastPhoto");
            // The photo is redrawn after layout; file URIs, plain paths and remote URLs are each
            // reloaded their own way.
            if (filePath != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        String scheme = Uri.parse(filePath).getScheme();
                        if("file".equals(scheme)) {
                            setPhoto(getDropboxImageFromUri(Uri.parse(filePath)));
                        } else if (scheme == null) {
                            setPhoto(getScaledBitmap(filePath));
                        } else {
                            loadPhoto(null, filePath);
                        }
                    }
                });
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
