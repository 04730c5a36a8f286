/*
 * Shows one image file in a zoomable PhotoView and routes taps, double taps and pinches on its
 * container to that view. onViewCreated reads the file path from the ARG_FILE argument, loads the
 * bitmap through a callback, and wires a GestureDetector and a ScaleGestureDetector. Their
 * listeners share the clickOnly flag: when it is set, double taps act as clicks and pinches are
 * refused. PhotoView's own touch handling is on only while the image is zoomed past its minimum
 * scale, and this is re-checked after every scale change. The owner can call resetScale and
 * translateVertically before the view exists; both then do nothing.
 */
package com.mibetro.midrive.app.gallery.photo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.photoview.OnScaleChangedListener;
import com.photoview.PhotoView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Photo view Fragment
 */
public class PhotoViewFragment extends AbstractAppActivity {
    /**
     * Argument key holding the path of the image file to show; PhotoPagerAdapter fills it.
     */
    public final static String ARG_FILE = "file";

    private LinearLayout container;
    private PhotoView photoView;
    /**
     * Held weakly so this page does not keep the listener's owner alive; once it is collected,
     * taps are dropped.
     */
    private WeakReference<View.OnClickListener> clickListener;
    /**
     * When true, both single and double taps go to clickListener and pinch zoom is refused.
     */
    private boolean clickOnly;

    /**
     * At minimum scale PhotoView's touch handling stays off, so it only handles touches after the
     * user has zoomed in.
     */
    private void updateTouchEnable() {
        if (photoView.getScale() > photoView.getMinimumScale()) {
            photoView.setTouchEnable(true);
        } else {
            photoView.setTouchEnable(false);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.item_photo_view, parent, true);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getView();

        container = view.findViewById(R.id.photo_view_container);
        photoView = (PhotoView) view.findViewById(R.id.photo_view);
        // Starts disabled because a freshly shown image is at minimum scale; updateTouchEnable
        // changes it later.
        photoView.setTouchEnable(false);

        String file = getArguments().getString(ARG_FILE);
        File f = new File(file);
        // On a null bitmap the error image is shown and zoom is disabled, so the placeholder
        // cannot be scaled.
        ImageLoader2.loadBitmap(getContext(), f, 0, 0, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap == null) {
                    photoView.setImageResource(R.mipmap.ic_device_image_err);
                    photoView.setZoomable(false);
                } else {
                    photoView.setImageBitmap(bitmap);
                    photoView.setZoomable(true);
                }

            }
        });


        // onDown returns true so the down event counts as handled and the container keeps getting
        // the rest of the gesture; otherwise taps and double taps would never be recognised.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With two or more fingers the parent is asked not to intercept, so a pinch is not
                // taken over by it, for example as a page swipe.
                if (event.getPointerCount() > 1) {
                    container.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Non-short-circuit | so both detectors see every event; with || the scale
                // detector would miss events whenever the gesture detector returned true.
                return gestureDetector.onTouchEvent(event)
                        | scaleGestureDetector.onTouchEvent(event);
            }
        });

        // Double taps that PhotoView itself detects go through the same listener as those on the
        // container.
        photoView.setOnDoubleTapListener(doubleTapListener);

        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                 // Posted to mSafeHandler instead of run inside the callback, so the check happens
                 // after the callback returns and reads the settled scale.
                 mSafeHandler.post(() -> updateTouchEnable());
            }
        });
    }


    public void resetScale() {
        // The null check allows calls before the view is built; an image already at minimum scale
        // is left alone.
        if (photoView != null && photoView.getScale() != photoView.getMinimumScale()) {
            photoView.setScale(photoView.getMinimumScale(), true);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = new WeakReference<>(clickListener);
    }

    private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap always forwards to the listener, with container as the clicked view,
            // whatever clickOnly is.
            if (clickListener != null && clickListener.get() != null) {
                clickListener.get().onClick(container);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In clickOnly mode a double tap counts as a click instead of zooming.
            if (clickOnly) {
                if (clickListener != null && clickListener.get() != null) {
                    clickListener.get().onClick(container);
                }
                return true;
            }

            return photoView.handleDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    };

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (clickOnly) {
                return false;
            }
            float scaleFactor = detector.getScaleFactor();
            // A NaN or infinite factor returns false, so the detector keeps measuring from the
            // last accepted span; a negative factor is consumed without scaling.
            if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
                if (scaleFactor >= 0) {
                    photoView.applyScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false refuses the scale gesture, so onScale and onScaleEnd are not called
            // for it.
            return !clickOnly;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (clickOnly) {
                return;
            }
            photoView.endScale(true);
        }
    };

    public void setClickOnly(boolean clickOnly) {
        this.clickOnly = clickOnly;
    }

    /**
     * Sets the image's vertical translation from an offset. top is the image's top edge and bottom
     * is the gap below the image. Example: top 100, view height 1000 and rect.bottom 800 give
     * bottom 200. translate 50 sets MTRANS_Y to 50 and -50 sets it to 150. 300 or -300 exceed 200
     * in magnitude, so both set it to 300.
     */
    public void translateVertically(int translate) {
        if (photoView != null) {
            RectF rect = photoView.getDisplayRect();
            // no display rect until the picture has arrived
            if (rect == null) {
                return;
            }
            float top = rect.top;
            float bottom = photoView.getMeasuredHeight() - rect.bottom;

            Matrix matrix = photoView.getImageMatrix();
            float[] values = new float[9];
            matrix.getValues(values);
            if (Math.abs(translate) > bottom) {
                values[Matrix.MTRANS_Y] =  top + bottom;
            } else {
                values[Matrix.MTRANS_Y] =  top - translate;
            }
            matrix = new Matrix();
            matrix.setValues(values);
            photoView.setImageMatrix(matrix);
        }
    }
}
