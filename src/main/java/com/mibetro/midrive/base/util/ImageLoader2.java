/*
 * Loads images with Glide, either straight into an ImageView from a drawable resource, a URL or a
 * File, or as a Bitmap handed to a Consumer callback. It also decodes base64 JPEG data into a
 * Bitmap. Each display method builds a fresh RequestOptions with an optional error drawable,
 * creates the request, optionally applies a rounding or circle transformation last, and starts the
 * load with into(). Non-empty URLs are wrapped in CacheKeyUrl so that URLs differing only in their
 * query string share one cache entry; the exception is the sized displayUrl overload, which loads
 * the raw string. The nested RoundedCorners and CircleCrop transformations draw the bitmap through
 * a shader onto a bitmap taken from Glide's pool.
 */
package com.mibetro.midrive.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.midrive.base.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;

import java.io.File;
import java.security.MessageDigest;

public class ImageLoader2 {

    public static final int placeholderResId = R.drawable.bg_default_image;

    /**
     * Passes 0 for both the error drawable and the radius, so no error image is set and no
     * rounding is applied.
     */
    public static void displayResource(ImageView view, @DrawableRes int resId) {
        displayResource(view, resId, 0, 0);
    }

    /**
     * resId is passed on as the error drawable, with radius 0; the image itself comes from url.
     */
    public static void displayUrl2(ImageView view, String url, @DrawableRes int resId) {
        displayUrl(view, url, resId, 0);
    }

    public static void displayResource(ImageView view, @DrawableRes int resId, int radius) {
        displayResource(view, resId, 0, radius);
    }

    /**
     * An err of 0 means no error drawable, and a radius of 0 or below means no rounding. The
     * radius is measured in pixels of the bitmap Glide hands to RoundedCorners, because that class
     * draws at the input's own size.
     */
    public static void displayResource(ImageView view, @DrawableRes int resId, @DrawableRes int err, int radius) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.dontAnimate();

        if (err != 0) {
            requestOptions = requestOptions.error(err);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(view)
                .load(resId)
                .apply(requestOptions);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)));
        }

        requestBuilder.into(view);
    }

    /**
     * Rounds the corners after the crop or inside scaling that the scale type asks for.
     */
    private static RequestOptions roundedCorners(int radius, ImageView.ScaleType scaleType) {
        // Glide keeps one Bitmap transformation per request, so this bitmapTransform takes the
        // place of the centerCrop() or centerInside() set earlier in the options. Repeating the
        // scaling inside the MultiTransformation, which runs its parts in order, keeps the scaling
        // and then rounds the already scaled bitmap.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            return RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(radius)));
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            return RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(new CenterInside(), new RoundedCorners(radius)));
        }
        // Any other scale type, or null, gets rounding alone, applied to the bitmap as Glide
        // delivers it.
        return RequestOptions.bitmapTransform(new RoundedCorners(radius));
    }

    /**
     * A null or empty url is passed to Glide unchanged instead of being wrapped; any other url
     * becomes a CacheKeyUrl.
     */
    public static void displayUrl(ImageView view, String url, @DrawableRes int err, int radius) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.dontAnimate();

        if (err != 0) {
            requestOptions = requestOptions.error(err);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(view)
                .load(TextUtils.isEmpty(url) ? url : new CacheKeyUrl(url))
                .apply(requestOptions);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)));
        }

        requestBuilder.into(view);
    }

    /**
     * Only CENTER_CROP and CENTER_INSIDE change the options. Any other scale type, or null, adds
     * nothing, and dontAnimate() is not applied as it is in the shorter overload.
     */
    public static void displayUrl(ImageView view, String url, @DrawableRes int err, int radius, ImageView.ScaleType scaleType) {
        RequestOptions requestOptions = new RequestOptions();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            requestOptions = requestOptions.centerCrop();
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            requestOptions = requestOptions.centerInside();
        }

        if (err != 0) {
            requestOptions = requestOptions.error(err);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(view)
                .load(TextUtils.isEmpty(url) ? url : new CacheKeyUrl(url))
                .apply(requestOptions);

        if (radius > 0) {
            // With a radius, the scale type is passed along so the crop or inside scaling survives
            // the rounding. Without a radius, the options from the scale-type branch stand alone.
            requestBuilder = requestBuilder.apply(roundedCorners(radius, scaleType));
        }

        requestBuilder.into(view);
    }

    /**
     * Delegates with radius 0. Unlike the three-argument overload that takes an int error
     * resource, this one does not circle-crop.
     */
    public static void displayUrl(ImageView view, String url, Drawable err) {
        displayUrl(view, url, err, 0);
    }

    public static void displayUrl(ImageView view, String url, Drawable err, int radius) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.dontAnimate();

        // A null err leaves the request without an error drawable.
        if (err != null) {
            requestOptions = requestOptions.error(err);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(view)
                .load(TextUtils.isEmpty(url) ? url : new CacheKeyUrl(url))
                .apply(requestOptions);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)));
        }

        requestBuilder.into(view);
    }

    /**
     * Delegates to the file overload below with radius 0.
     */
    public static void displayFile(ImageView view, File file, @DrawableRes int err) {
        displayFile(view, file, err, 0);
    }

    public static void displayFile(ImageView view, File file, @DrawableRes int err, int radius) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.dontAnimate();

        if (err != 0) {
            requestOptions = requestOptions.error(err);
        }

        // A File model has no URL, so no query-stripping cache key applies here.
        RequestBuilder<Drawable> requestBuilder = Glide.with(view)
                .load(file)
                .apply(requestOptions);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)));
        }

        requestBuilder.into(view);
    }

    public static void displayFile(ImageView view, File file, @DrawableRes int err, int radius, ImageView.ScaleType scaleType) {
        RequestOptions requestOptions = new RequestOptions();
        // As in the URL version, only CENTER_CROP and CENTER_INSIDE set scaling, and dontAnimate()
        // is not applied.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            requestOptions = requestOptions.centerCrop();
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            requestOptions = requestOptions.centerInside();
        }

        if (err != 0) {
            requestOptions = requestOptions.error(err);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(view)
                .load(file)
                .apply(requestOptions);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(roundedCorners(radius, scaleType));
        }

        requestBuilder.into(view);
    }

    public static void displayFile(ImageView view, File file, Drawable err) {
        displayFile(view, file, err, 0);
    }

    public static void displayFile(ImageView view, File file, Drawable err, int radius) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.dontAnimate();

        if (err != null) {
            requestOptions = requestOptions.error(err);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(view)
                .load(file)
                .apply(requestOptions);
        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)));
        }

        requestBuilder.into(view);
    }

    /**
     * Delegates with radius 0.
     */
    public static void displayUrl(ImageView view, String url, int width, int height, @DrawableRes int err) {
        displayUrl(view, url, width, height, err, 0);
    }

    /**
     * override(width, height) asks Glide for that pixel size, for example 200 by 100, instead of
     * the view's size. This overload loads url as a plain string, so its query string stays part
     * of the cache key, and dontAnimate() is not applied.
     */
    public static void displayUrl(ImageView view, String url, int width, int height, @DrawableRes int err, int radius) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.override(width, height);

        if (err != 0) {
            requestOptions = requestOptions.error(err);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(view)
                .load(url)
                .apply(requestOptions);
        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)));
        }

        requestBuilder.into(view);
    }

    /**
     * Always applies CircleCrop, so Java overload resolution matters. An int error resource here
     * gives a circle, while a Drawable error in the other three-argument overload gives an
     * uncropped image.
     */
    public static void displayUrl(ImageView view, String url, @DrawableRes int err) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.dontAnimate();

        if (err != 0) {
            requestOptions = requestOptions.error(err);
        }

        Glide.with(view)
                .load(TextUtils.isEmpty(url) ? url : new CacheKeyUrl(url))
                .apply(requestOptions)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(view);
    }

    /**
     * Draws the input as a rounded rectangle of the same size. outWidth and outHeight are ignored,
     * so any resizing must come from Glide's decode or from an earlier transformation.
     */
    public static class RoundedCorners extends BitmapTransformation {
        private int radius;

        public RoundedCorners(int radius) {
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return roundCorners(pool, toTransform);
        }

        private Bitmap roundCorners(@NonNull BitmapPool pool, Bitmap toTransform) {
            if (toTransform == null) return null;
            // A pooled bitmap of the same size is reused when the pool yields one; otherwise a new
            // one is allocated.
            Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader maps the source one to one into the equal-sized result. drawRoundRect
            // paints only inside the rounded rectangle, leaving the corner areas unpainted.
            BitmapShader shader = new BitmapShader(toTransform,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Including radius keeps results for different radii apart in the disk cache; radius
            // 12, for example, gives the key string RoundedCorners12.
            String cacheKey = RoundedCorners.class.getSimpleName() + radius;
            messageDigest.update(cacheKey.getBytes());
        }
    }

    public static class CircleCrop extends BitmapTransformation {

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        /**
         * The result is the largest centred square cut into a circle. For a 300 by 200 input, size
         * is 200, x is 50 and y is 0, so the square starts at (50, 0) and the circle has centre
         * (100, 100) and radius 100.
         */
        private Bitmap circleCrop(BitmapPool pool, Bitmap toTransform) {
            if (toTransform == null) return null;
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;

            // Cutting the square first puts its top-left corner at the shader origin, so the
            // circle drawn from (0, 0) lines up with the centred region.
            Bitmap toTransformSquare = Bitmap.createBitmap(toTransform, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(toTransformSquare,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            float r = size/2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The key has no parameters because CircleCrop has none, so every instance shares the
            // same cache entries.
            String cacheKey = CircleCrop.class.getSimpleName();
            messageDigest.update(cacheKey.getBytes());
        }
    }

    /**
     * Keeps its own copy of the url so getCacheKey() can strip the query from it. This class only builds one
     * from a non-empty url.
     */
    public static class CacheKeyUrl extends GlideUrl {
        /**
         * The loaded address still comes from GlideUrl; this field is read only to build the cache
         * key.
         */
        private String url;
        public CacheKeyUrl(String url) {
            super(url);
            this.url = url;
        }

        // URL without its query string
        @Override
        public String getCacheKey() {
            // Cuts at the first '?', so a.jpg?w=100&v=2 and a.jpg?w=300 both give the key a.jpg
            // and share one cached image, even if the server returns different data for them.
            if (!(TextUtils.isEmpty(url)) && url.contains("?")) {
               return url.substring(0, url.indexOf("?"));
            }
            return url;
        }
    }

    /**
     * With a zero width or height, the no-argument CustomTarget is used, which asks Glide for the
     * original size; otherwise the bitmap is sized for desWidth by desHeight. The callback
     * receives null on failure and may itself be null, and clearing the load does nothing here.
     */
    public static void loadBitmap(Context context, File file, int desWidth, int desHeight, Consumer<Bitmap> callback) {
        CustomTarget<Bitmap> target;
        if (desWidth == 0 || desHeight == 0) {
            target = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (callback != null) callback.accept(null);
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (callback != null) callback.accept(resource);
                }
            };
        } else {
            target = new CustomTarget<Bitmap>(desWidth, desHeight) {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (callback != null) callback.accept(null);
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (callback != null) callback.accept(resource);
                }
            };
        }
        // Glide.with(context) ties the request to that context's lifecycle, so the callback may
        // never fire if the context ends first.
        Glide.with(context)
                .asBitmap()
                .load(file)
                .into(target);
    }

    /**
     * Works like the File overload, with the same empty-url rule and CacheKeyUrl wrapping the
     * display methods use.
     */
    public static void loadBitmap(Context context, String url, int desWidth, int desHeight, Consumer<Bitmap> callback) {
        CustomTarget<Bitmap> target;
        if (desWidth == 0 || desHeight == 0) {
            target = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (callback != null) callback.accept(null);
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (callback != null) callback.accept(resource);
                }
            };
        } else {
            target = new CustomTarget<Bitmap>(desWidth, desHeight) {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (callback != null) callback.accept(null);
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (callback != null) callback.accept(resource);
                }
            };
        }
        Glide.with(context)
                .asBitmap()
                .load(TextUtils.isEmpty(url) ? url : new CacheKeyUrl(url))
                .into(target);
    }

    /**
     * Loads at original size. With a thumbnail, the callback can run twice, first with the thumb
     * bitmap and then with the full one. On failure it gets null rather than the err drawable,
     * which onLoadFailed drops.
     */
    public static void loadBitmap(Context context, String url, String thumb, @DrawableRes int err, Consumer<Bitmap> callback) {
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) callback.accept(null);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) callback.accept(resource);
            }
        };


        // The thumb request follows the same empty-url rule as the main url and is handed to thumbnail().
        // requestOptions carries only err.
        RequestBuilder<Bitmap> tn = Glide.with(context)
                .asBitmap()
                .load(TextUtils.isEmpty(thumb) ? thumb : new CacheKeyUrl(thumb));
        RequestOptions requestOptions = new RequestOptions().error(err);

        Glide.with(context)
                .asBitmap()
                .apply(requestOptions)
                .thumbnail(tn)
                .load(TextUtils.isEmpty(url) ? url : new CacheKeyUrl(url))
                .into(target);
    }

    /**
     * A null input returns null. Only the JPEG data-URI header is stripped; any other string goes
     * to Base64.decode unchanged. BitmapFactory.decodeByteArray returns null when the bytes are
     * not a decodable image.
     */
    public static Bitmap decodeBase64(String imgFile) {

        if (null == imgFile) {
            return null;
        }
        String head = "data:image/jpeg;base64,";
        if (imgFile.startsWith(head)) {
            imgFile = imgFile.replace(head, "");//replace jpg header
        }
        byte[] imgByte = Base64.decode(imgFile, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
    }
}
