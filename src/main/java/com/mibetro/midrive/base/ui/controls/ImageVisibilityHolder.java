/*
 * Shows a drawable in an ImageView only while the resource id is positive. An id of 0 or below
 * disables the view and makes it INVISIBLE, so it keeps its layout space. bindView applies the
 * current id to a new view, and setImageRes applies a change at once if a view is bound.
 */
package com.mibetro.midrive.base.ui.controls;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public class ImageVisibilityHolder {

    private int imageRes;

    private ImageView imageView;

    public ImageVisibilityHolder(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
    }

    public void bindView(ImageView imageView) {
        this.imageView = imageView;
        if (imageRes > 0) {
            this.imageView.setEnabled(true);
            this.imageView.setVisibility(View.VISIBLE);
            this.imageView.setImageResource(imageRes);
        } else {
            this.imageView.setEnabled(false);
            this.imageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
        if (imageView != null) {
            if (this.imageRes > 0) {
                imageView.setEnabled(true);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(this.imageRes);
            } else {
                imageView.setEnabled(false);
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
