/*
 * An ImageView that loads its picture from a URL through Universal Image Loader and, when zoom is
 * enabled, lets the user pan, pinch and double-tap zoom by editing one shared Matrix. onMeasure
 * fits the drawable into the view, stores that fit as the default matrix and takes its x-scale as
 * the minimum zoom. onTouchEvent sends single-finger events to the GestureDetector and then to
 * moveImage, and multi-finger events to the ScaleGestureDetector, whose listener calls scaleImage
 * and then centerImageAfterScale. setZoomEnabled switches between CENTER_INSIDE and MATRIX scale
 * types, and the matrix is only drawn in MATRIX mode.
 */
package ru.dorvania.irealtor.tablet.announcement.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import ru.dorvania.irealtor.tablet.utils.Utils;

public class ScalableImageView extends ImageView {

    /**
     * Codes held in currentAction and read through getCurrentGestureAction.
     */
    public final static int ACTION_NONE = 0;
    public final static int ACTION_SCALE = 1;
    public final static int ACTION_MOVE = 2;

    /**
     * The nine values of the last fit computed in onMeasure, restored by
     * changeImageMatrixToDefault; null until a drawable with non-zero size has been measured.
     */
    private float[] defaulrMatrixValue;

    /**
     * Not final because onMeasure overwrites it with the fitted scale, e.g. 0.5 for a 2000x1000
     * image in a 1000x1000 view, while MAX_ZOOM stays an absolute scale of 4.
     */
    private float MIN_ZOOM = 1f;
    private final float MAX_ZOOM = 4f;

    /**
     * The single transform behind drawing and all zoom and pan math; only MSCALE_X is read as the
     * zoom level, since every change made here keeps the x and y scales equal.
     */
    private Matrix scaleMatrix;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Last finger position used for panning: set in onDown, updated by moveImage, cleared on UP or
     * CANCEL.
     */
    private PointF previosMovePoint;
    private String imageURL = null;
    /**
     * Set once a pinch really changes the scale, which blocks one-finger panning until an UP or
     * CANCEL is handled while the image is zoomed beyond MIN_ZOOM.
     */
    private boolean previousActionIsScale = false;
    private ImageLoadingListener listener;
    private boolean isZoomEnabled = false;
    private int currentAction = ACTION_NONE;

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Only stores the URL; loading starts when setImageURL is called.
     */
    public ScalableImageView(Context context, String imageURL, ImageLoadingListener listener) {
        super(context);
        init(context);
        this.imageURL = imageURL;
    }

    /**
     * Starts in CENTER_INSIDE with an identity matrix; the matrix gets real values in onMeasure.
     */
    private void init(Context context) {
        setScaleType(ScaleType.CENTER_INSIDE);
        scaleMatrix = new Matrix();
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped with no drawable or a zero intrinsic size, leaving the default values and
        // MIN_ZOOM untouched.
        if (getDrawable() != null && getDrawable().getIntrinsicWidth() != 0 &&
                getDrawable().getIntrinsicHeight() != 0) {
            int imageWidth = getDrawable().getIntrinsicWidth();
            int imageHeight = getDrawable().getIntrinsicHeight();
            // An image smaller than the view on both axes keeps scale 1 and is centred, e.g.
            // 400x300 in 1000x800 is translated by (300, 250).
            if (imageWidth < getMeasuredWidth() && imageHeight < getMeasuredHeight()) {
                int paddingX = (getMeasuredWidth() - imageWidth)/2;
                int paddingY = (getMeasuredHeight() - imageHeight)/2;
                scaleMatrix.setTranslate(paddingX, paddingY);
            } else {
                // Otherwise it is scaled uniformly to fit and centred, e.g. 2000x1000 in 1000x800
                // gets scale 0.5 and a y offset of (800 - 500) / 2 = 150.
                RectF imageViewBounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
                RectF imageBounds = new RectF(0, 0, imageWidth, imageHeight);
                scaleMatrix.setRectToRect(imageBounds, imageViewBounds, Matrix.ScaleToFit.CENTER);
            }

            defaulrMatrixValue = new float[9];
            scaleMatrix.getValues(defaulrMatrixValue);
            // The matrix is replaced on every measure pass, so any zoom or pan is lost whenever
            // the view is measured again.
            MIN_ZOOM = defaulrMatrixValue[Matrix.MSCALE_X];

            setImageMatrix(scaleMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (isZoomEnabled && getVisibility() == VISIBLE) {
            // The GestureDetector sees each single-finger event first; only when it reports the
            // event unhandled is it treated as a pan.
            if (event.getPointerCount() == 1) {
                if (!gestureDetector.onTouchEvent(event)) {
                    // At or below the fitted scale there is nothing to pan, so the event is
                    // reported unhandled.
                    if (getMatrixScaleValue() > MIN_ZOOM) {
                        if (event.getAction() == MotionEvent.ACTION_MOVE && !previousActionIsScale) {
                            result = moveImage(event.getX(), event.getY());
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                            previosMovePoint = null;
                            previousActionIsScale = false;
                        }
                    } else {
                        result = false;
                    }
                }
            } else {
                // Two or more fingers go only to the scale detector.
                result = scaleDetector.onTouchEvent(event);
            }
        } else {
            // With zoom off or the view not visible, the default ImageView handling runs,
            // including click listeners.
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Loading starts at once with the listener set so far, so setImageLoaderListener must be
     * called first to receive the callbacks.
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
        startLoadingImage();
    }

    public void setImageLoaderListener(ImageLoadingListener listener) {
        this.listener = listener;
    }

    /**
     * Disabling zoom leaves the matrix values in place, so enabling it again shows the same zoom
     * and pan.
     */
    public void setZoomEnabled(boolean isEnabled) {
        isZoomEnabled = isEnabled;
        if (isZoomEnabled) {
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(scaleMatrix);
        } else {
            setScaleType(ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * True exactly when the current scale equals MIN_ZOOM, i.e. the image is at its fitted size;
     * the floats are compared with ==.
     */
    public boolean isImageZoomed() {
        return getMatrixScaleValue() == MIN_ZOOM;
    }

    public int getCurrentGestureAction() {
        return currentAction;
    }

    /**
     * True only when the scaled image is wider than the view and extends past both edges, e.g.
     * width 1000 with left -200 and right 1400 gives true, while left 0 gives false.
     */
    public boolean isCanMoveByX() {
        RectF bounds = getMatrixedImageBounds();
        Log.d("IS_MOVE", "RIGHT " + bounds.right + " LEFT " + bounds.left +" WIDTH " + getWidth());
        float difference = getWidth() - bounds.width();
        return !(difference >= 0) && !(bounds.right <= getWidth()) && !(bounds.left >= 0);
    }

    /**
     * Has no effect before the first measure with a drawable.
     */
    public void changeImageMatrixToDefault() {
        if (scaleMatrix != null && defaulrMatrixValue != null) {
            scaleMatrix.setValues(defaulrMatrixValue);
            setImageMatrix(scaleMatrix);
        }
    }

    private void startLoadingImage() {
        ImageLoader.getInstance().displayImage(imageURL, this, Utils.getDefaultOptions(0), listener);
    }

    /**
     * MSCALE_X alone stands for the zoom level, since x and y scales are kept equal.
     */
    private float getMatrixScaleValue() {
        float[] matrixValue = new float[9];
        scaleMatrix.getValues(matrixValue);
        return matrixValue[Matrix.MSCALE_X];
    }

    /**
     * Pans by the finger movement since previosMovePoint; each axis moves only while the image is
     * larger than the view on that axis and both edges stay outside it.
     */
    private boolean moveImage(float x1, float y1) {
        if (previosMovePoint != null) {
            RectF bounds = getMatrixedImageBounds();
            float distanceByX = x1 - previosMovePoint.x;
            float distanceByY = y1 - previosMovePoint.y;

            boolean isValidatedByX = false;
            boolean isValidatedByY = false;
            boolean isClampedByX = false;

            // Example: width 1000, left -50, move +80 gives -50 + 80 = 30 >= 0, so the image is
            // snapped by 50 to left 0 instead of moving 80.
            if (getWidth() < bounds.width()) {
                if ((distanceByX > 0 && bounds.left + distanceByX < 0) ||
                        (distanceByX < 0 && bounds.right + distanceByX > getWidth())){
                    isValidatedByX = true;
                } else if ((distanceByX > 0 && bounds.left + distanceByX >= 0) || (distanceByX < 0 && bounds.right + distanceByX <= getWidth())) {
                    float moveByX = 0;
                    if (distanceByX > 0) {
                        moveByX = - bounds.left;
                    } else if (distanceByX < 0) {
                        moveByX = getWidth() - bounds.right;
                    }
                    scaleMatrix.postTranslate(moveByX, 0);
                    isClampedByX = true;
                }
            }

            // There is no vertical snapping: a move that would open a gap drops the y part of the
            // motion.
            if (getHeight() < bounds.height()) {
                if ((distanceByY > 0 && bounds.top + distanceByY < 0) ||
                        (distanceByY < 0 && bounds.bottom + distanceByY > getHeight())) {
                    isValidatedByY = true;
                }
            }

            scaleMatrix.postTranslate(isValidatedByX ? distanceByX : 0, isValidatedByY ? distanceByY : 0);
            setImageMatrix(scaleMatrix);
            // After a horizontal snap the method returns false and keeps the old point, so the
            // next move is still measured from it.
            if (isClampedByX) {
                return false;
            }
        }

        // The first call after a reset only records the start point.
        previosMovePoint = new PointF(x1, y1);
        return true;
    }

    /**
     * On each axis where the image leaves a gap at either edge, it is recentred: e.g. view 1000
     * and image 800 wide at left 50 gives padding 100 and a shift of 50; a 1200-wide image at left
     * 20 moves by -120 to left -100.
     */
    private void centerImageAfterScale() {
        RectF bounds = getMatrixedImageBounds();
        float moveX = 0;
        float moveY = 0;
        if (bounds.left > 0 || bounds.right < getWidth()) {
            float paddingByXAxix = (getWidth() - bounds.width())/2f;
            moveX = paddingByXAxix - bounds.left;
        }

        if (bounds.top > 0 || bounds.bottom < getHeight()) {
            float paddingByYAxis = (getHeight() - bounds.height())/2f;
            moveY = paddingByYAxis - bounds.top;
        }
        if (moveX != 0 || moveY != 0) {
            scaleMatrix.postTranslate(moveX, moveY);
            setImageMatrix(scaleMatrix);
        }
    }

    /**
     * Multiplies the scale around the focus point; e.g. at 3.5 a factor of 1.2 would give 4.2, so
     * the scale values are set to 4 directly, the translation is left as it is, and false is
     * returned.
     */
    private boolean scaleImage(float scaleFactor, float fX, float fY) {
        boolean isScaled = false;
        float currentScale =  getMatrixScaleValue();
        float newScaleValue = currentScale*scaleFactor;
        if ((scaleFactor > 1 && newScaleValue > MAX_ZOOM) || (scaleFactor < 1 && newScaleValue < MIN_ZOOM)) {
            float[] matrixValue = new float[9];
            scaleMatrix.getValues(matrixValue);
            matrixValue[Matrix.MSCALE_X] = scaleFactor > 1 ? MAX_ZOOM : MIN_ZOOM;
            matrixValue[Matrix.MSCALE_Y] = scaleFactor > 1 ? MAX_ZOOM : MIN_ZOOM;
            scaleMatrix.setValues(matrixValue);
            setImageMatrix(scaleMatrix);
        } else {
            currentAction = ACTION_SCALE;
            scaleMatrix.postScale(scaleFactor, scaleFactor, fX, fY);
            setImageMatrix(scaleMatrix);
            isScaled = true;
        }
        return isScaled;
    }

    /**
     * Needs a drawable; takes the drawable bounds' right and bottom as its unscaled size and
     * places them at the matrix translation.
     */
    private RectF getMatrixedImageBounds() {
        float[] matrixValue = new float[9];
        scaleMatrix.getValues(matrixValue);

        float leftPosX = matrixValue[Matrix.MTRANS_X];
        float topPosY = matrixValue[Matrix.MTRANS_Y];
        float scale = matrixValue[Matrix.MSCALE_X];

        Rect imageSize = getDrawable().getBounds();
        float rightPosX = leftPosX + imageSize.right*scale;
        float bottomPosY = topPosY + imageSize.bottom*scale;
        RectF bounds = new RectF(leftPosX, topPosY, rightPosX, bottomPosY);
        return bounds;
    }

    private class GestureListener extends  GestureDetector.SimpleOnGestureListener {

        /**
         * The factor is the cube root of target over current, e.g. from 0.5 toward 4 the ratio 8
         * gives factor 2 and steps 1, 2, 4; the next run would reach 8, so it clamps to 4, returns
         * false and centres the image.
         */
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            float currentScaleValue = getMatrixScaleValue();
            float scaleFactor;
            if (currentScaleValue >= MIN_ZOOM && currentScaleValue < MAX_ZOOM) {
                scaleFactor = (float) Math.pow(MAX_ZOOM / currentScaleValue, 1/3f);
            } else {
                scaleFactor = (float) Math.pow(MIN_ZOOM / currentScaleValue, 1/3f);
            }
            Log.d("SCALE_FACTOR", "SCALE_FACTOR: " + scaleFactor);
            // An anonymous class cannot take constructor arguments, so init passes the factor in;
            // the first step runs at once, later ones are posted to the UI thread, and all of them
            // scale around the tap point.
            new Runnable(){

                private float scaleFactor;

                @Override
                public void run() {
                    if (scaleImage(scaleFactor, e.getX(), e.getY())) {
                        post(this);
                    } else {
                        centerImageAfterScale();
                    }
                    Log.d("SCALE", "SCALE: " + getMatrixScaleValue());
                }

                public Runnable init(float scaleFactor) {
                    this.scaleFactor = scaleFactor;
                    return this;
                }
            }.init(scaleFactor).run();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent e) {
            return false;
        }

        /**
         * Returning true makes the detector report DOWN as handled, so the view keeps receiving
         * the rest of the gesture.
         */
        public boolean onDown(MotionEvent e){
            if (e.getPointerCount() == 1) {
                previosMovePoint = new PointF(e.getX(), e.getY());
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning true makes the detector take each new factor relative to the last event,
            // so every call applies only the change since then.
            if (scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY())) {
                previousActionIsScale = true;
            }
            return true;
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
            super.onScaleEnd(detector);

            // Closes any gaps left by the pinch and marks the gesture as over.
            centerImageAfterScale();
            currentAction = ACTION_NONE;
        }
    }

}
