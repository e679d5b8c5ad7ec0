/*
 * Wraps Glide image requests behind one lazily created shared instance, so each caller sets
 * placeholder, error image, disk caching, sizing and a transform in one call. Every loading
 * method, directly or through the method it delegates to, first passes its Context to
 * isContextAlive and returns without loading when that Context is null or a destroyed Activity. It
 * then builds a Glide request from that Context and hands the result to an ImageView, a TextView
 * or a SimpleTarget. Base64 data URIs found by isBase64Image are decoded on the calling thread
 * instead of going through Glide. The download helpers block their caller, memory clearing runs
 * only on the main thread, and disk clearing is moved off the main thread.
 */
package com.vivo.agent.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.business.callback.BitmapLoadCallback;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.transform.CircleBorderTransform;
import com.vivo.agent.base.transform.CircleIconTransform;
import com.vivo.agent.base.transform.CircleStrokeTransform;
import com.vivo.agent.base.transform.CustomCropTransform;
import com.vivo.agent.base.transform.RatioRoundedCornersTransform;
import com.vivo.agent.base.transform.RoundedCornersTransform;
import com.vivo.agent.base.transform.TopRoundedCornersTransform;

import java.io.File;

/**
 * *@Description: Glide处理图片加载封装工具类
 */
public class ImageLoader {

    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance. Without
     * it, another thread could read the reference before the constructor's field writes are
     * visible.
     */
    private static volatile ImageLoader instance;

    private final String tag = "ImageLoaderUtils";

    /**
     * Both sizes are 80dp converted to pixels once, when the instance is built. The conversion
     * reads the application context, so that context must already be available when getInstance
     * first runs.
     */
    private final int thumbWidth = DensityUtils.dpToPx(BaseApplication.Companion.getAppContext(), 80f);
    private final int thumbHeight = DensityUtils.dpToPx(BaseApplication.Companion.getAppContext(), 80f);

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static ImageLoader getInstance() {
        if (null == instance) {
            synchronized (ImageLoader.class) {
                if (null == instance) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * The image cut to a circle (no border); the placeholder shows while loading and on failure.
     */
    public void loadCircle(Context context, String url, ImageView imageView, @DrawableRes int resPlaceholder) {
        // Glide loads asynchronously, so a request started from a destroyed Activity would deliver
        // into a dead screen. Returning here leaves the view untouched: no placeholder is set
        // either.
        if (!isContextAlive(context)) {
            return;
        }
        // No disk cache strategy is set, so Glide's default applies, unlike the sibling methods
        // that pass DiskCacheStrategy.NONE.
        Glide.with(context)
                .load(url)
                .placeholder(resPlaceholder)
                .error(resPlaceholder)
                .centerCrop()
                .dontAnimate()
                .transform(new CircleIconTransform(context))
                .into(imageView);
    }

    /**
     * 使用CircleBorderTransform加载图片
     *
     * @param context
     * @param url
     * @param imageView
     * @param resPlaceholder
     */
    public void loadCircleBorder(Context context, String url, ImageView imageView, @DrawableRes int resPlaceholder) {
        if (!isContextAlive(context)) {
            return;
        }
        // DiskCacheStrategy.NONE keeps neither the source nor the transformed result on disk, so
        // every call downloads the url again. Only the memory cache can spare the network.
        Glide.with(context)
                .load(url)
                .placeholder(resPlaceholder)
                .error(resPlaceholder)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new CircleBorderTransform(context))
                .into(imageView);
    }

    /**
     * 圆角+描边
     *
     * @param context          Activity上下文
     * @param url              url地址
     * @param imageView        imageView 章
     * @param strokeColorResId 描边颜色
     */
    public void loadRoundedWithBorder(Context context, String url, ImageView imageView, @DrawableRes int resPlaceholder,
                                      int strokeWidth, @ColorRes int strokeColorResId) {
        if (!isContextAlive(context)) {
            return;
        }

        // The stroke width and colour resource go straight to CircleStrokeTransform. The colour is
        // a @ColorRes id, not a resolved colour value.
        Glide.with(context)
                .load(url)
                .placeholder(resPlaceholder)
                .error(resPlaceholder)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new CircleStrokeTransform(context, strokeWidth, strokeColorResId))
                .into(imageView);
    }

    /**
     * @param context
     * @param uri
     * @param imageView
     * @param resPlaceholder
     * @param radius         圆角半径
     */
    public void loadUriRoundedCorners(Context context, Uri uri, ImageView imageView, @DrawableRes int resPlaceholder,
                                      int radius) {
        if (!isContextAlive(context)) {
            return;
        }
        // Same request shape as the url loaders but takes a Uri, so content or file Uris from the
        // device can be loaded. The radius is passed to RoundedCornersTransform unchanged.
        Glide.with(context).load(uri).placeholder(resPlaceholder)
                .error(resPlaceholder)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCornersTransform(context, radius))
                .into(imageView);
    }

    /**
     * （加载显示图片占位符）
     */
    public void loadWithPlaceholder(Context context, String url, ImageView imageView, @DrawableRes int resId) {
        // Shows the same drawable while loading and on failure by passing one id as both the
        // placeholder and the error image.
        loadImage(context, url, imageView, resId, resId);
    }

    /**
     * （加载显示图片占位符）
     *
     * @param context
     * @param url
     * @param imageView
     * @param resPlaceholder
     * @param resError
     */
    public void loadImage(Context context, String url, ImageView imageView, @DrawableRes int resPlaceholder,
                          @DrawableRes int resError) {
        if (!isContextAlive(context)) {
            return;
        }
        // No scaling option is set, so the ImageView's own scaleType decides how the result fits.
        Glide.with(context).load(url).placeholder(resPlaceholder).error(resError).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    public void loadImageWithFlag(Context context, String url, ImageView imageView, @DrawableRes int resPlaceholder,
                                  @DrawableRes int resError, boolean isRtl) {
        if (!isContextAlive(context)) {
            return;
        }
        // The isRtl flag is handed to CustomCropTransform. No disk caching, so the transform
        // reruns on each load.
        Glide.with(context)
                .load(url)
                .placeholder(resPlaceholder)
                .error(resError)
                .dontAnimate()
                .transform(new CustomCropTransform(context, isRtl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * 缓存原始图片
     *
     * @param context
     * @param url
     * @param imageView
     */
    public void loadFromSource(Context context, String url, ImageView imageView, @DrawableRes int placeholderResId) {
        // Uses one id for both states and, through loadSourceCache, keeps the original download on
        // disk.
        loadSourceCache(context, url, imageView, placeholderResId, placeholderResId);
    }

    public void loadSourceCache(Context context, String url, ImageView imageView, @DrawableRes int resPlaceholder,
                                @DrawableRes int resError) {
        if (!isContextAlive(context)) {
            return;
        }
        // DiskCacheStrategy.SOURCE stores the original downloaded data, so a later load of the
        // same url, even at a different size or with another transform, can skip the network. Most
        // other methods here use NONE.
        Glide.with(context).load(url).placeholder(resPlaceholder).error(resError).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * （居中裁剪加载图片）
     *
     * @param context
     * @param url
     * @param imageView
     * @param placeholderResId
     */
    public void loadCenterCropPlaceholder(Context context, String url, ImageView imageView,
                                          @DrawableRes int placeholderResId) {
        // Delegates with the placeholder doubling as the error image.
        loadCenterCrop(context, url, imageView, placeholderResId, placeholderResId);
    }

    public void loadCenterCrop(Context context, String url, ImageView imageView, @DrawableRes int resPlaceholder,
                               @DrawableRes int resError) {
        if (!isContextAlive(context)) {
            return;
        }
        Glide.with(context).load(url).placeholder(resPlaceholder).error(resError).centerCrop().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    /**
     * 装载失败显示自定义错误图片
     *
     * @param context
     * @param url
     * @param imageView
     * @param resError
     */
    public void loadErrorOnly(Context context, String url, ImageView imageView, @DrawableRes int resError) {
        if (!isContextAlive(context)) {
            return;
        }
        // No placeholder is given, so the view keeps whatever it showed until the image or the
        // error drawable arrives.
        Glide.with(context).load(url).error(resError).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * （Glide引用本地图片）
     *
     * @param context
     * @param resId
     * @param imageView
     * @param placeholderResId
     */
    public void loadResourceWithPlaceholder(Context context, @DrawableRes int resId, ImageView imageView,
                                            @DrawableRes int placeholderResId) {
        if (!isContextAlive(context)) {
            return;
        }
        // Loads a bundled drawable resource through Glide, so it gets the same center crop and
        // placeholder handling as remote images.
        Glide.with(context).load(resId).placeholder(placeholderResId).error(placeholderResId).centerCrop().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    public void loadFitCenter(Context context, String url, ImageView imageView, @DrawableRes int placeholderResId) {
        if (!isContextAlive(context)) {
            return;
        }
        // fitCenter scales the whole image to fit inside the view without cropping, unlike the
        // centerCrop variants.
        Glide.with(context).load(url).placeholder(placeholderResId).error(placeholderResId).fitCenter()
                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    /** Fit-center with corners rounded by radius. */
    public void loadFitCenter(Context context, String url, ImageView imageView, @DrawableRes int placeholderResId,
                              int radius) {
        if (!isContextAlive(context)) {
            return;
        }
        // Transformations listed together run in order: FitCenter scales the image first, then
        // RoundedCornersTransform rounds the corners of the already-fitted bitmap.
        Glide.with(context).load(url).placeholder(placeholderResId).error(placeholderResId)
                .transform(new FitCenter(context), new RoundedCornersTransform(context, radius))
                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    /**
     * 加载图片到指定Target
     *
     * @param context
     * @param path
     * @param view
     */
    public void loadBitmapIntoTarget(Context context, String path, SimpleTarget<Bitmap> view) {
        if (!isContextAlive(context)) {
            return;
        }
        // The caller's SimpleTarget receives the decoded Bitmap and decides what to do with it. No
        // placeholder or cache option is set here.
        Glide.with(context).load(path).asBitmap().into(view);
    }

    public void loadFitCenterWithError(Context context, String url, ImageView imageView, @DrawableRes int resPlaceholder,
                                       @DrawableRes int resError) {
        if (!isContextAlive(context)) {
            return;
        }
        Glide.with(context).load(url).placeholder(resPlaceholder).error(resError).fitCenter()
                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    /**
     * 装载图片，带图片装载和加载失败的显示
     *
     * @param context
     * @param url
     * @param imageView
     * @param resPlaceholder
     * @param resError
     */
    public void loadWithStateCallbacks(final Context context, String url, final ImageView imageView,
                                       @DrawableRes final int resPlaceholder, @DrawableRes final int resError) {
        if (!isContextAlive(context)) {
            return;
        }
        // A custom SimpleTarget is used instead of into(imageView) so the placeholder and error
        // images can be set as the view's background while the bitmap goes into its image.
        Glide.with(context).load(url).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Liveness is checked again at delivery, because the Activity may have been
                // destroyed while the load was running.
                if (!isContextAlive(context)) {
                    return;
                }
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (!isContextAlive(context)) {
                    return;
                }
                // The error image is set as the background, so any bitmap already in the view's
                // image stays on top of it.
                imageView.setBackgroundResource(resError);
            }

            @Override
            public void onLoadStarted(Drawable placeholderDrawable) {
                super.onLoadStarted(placeholderDrawable);
                // Runs at the start of the load. Unlike the other two callbacks it does not check
                // liveness, since it fires while the caller is still starting the request.
                imageView.setBackgroundResource(resPlaceholder);
            }
        });
    }

    /**
     * 居中裁剪并使用默认圆角
     *
     * @param context
     * @param url
     * @param imageView
     * @param fallbackResId
     */
    public void loadCircleCrop(Context context, String url, ImageView imageView, @DrawableRes int fallbackResId) {
        if (!isContextAlive(context)) {
            return;
        }
        // RoundedCornersTransform is built without a radius here, so its own default radius
        // applies.
        Glide.with(context)
                .load(url)
                .placeholder(fallbackResId)
                .error(fallbackResId)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCornersTransform(context))
                .into(imageView);
    }

    public void loadRounded(Context context, String url, ImageView imageView, @DrawableRes int fallbackResId, int radius) {
        if (!isContextAlive(context)) {
            return;
        }
        // No centerCrop or fitCenter is applied before rounding, so the corners are rounded on the
        // bitmap at whatever size Glide decodes it.
        Glide.with(context)
                .load(url)
                .placeholder(fallbackResId)
                .error(fallbackResId)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCornersTransform(context, radius))
                .into(imageView);
    }

    public boolean isBase64Image(String src) {

        // Only three exact prefixes count. For example "data:image/png;base64,…" returns true, but
        // "data:image/jpeg;base64,…" returns false and is then passed to Glide as a url.
        return !TextUtils.isEmpty(src) && (src.startsWith("data:image/png;base64,")
                || src.startsWith("data:image/*;base64,")
                || src.startsWith("data:image/jpg;base64,"));
    }

    /**
     * 加载圆角Base64或者url图片
     *
     * @param context
     * @param url
     * @param imageView
     * @param fallbackResId
     */
    public void loadBase64OrRounded(Context context, String url, ImageView imageView, @DrawableRes int fallbackResId, int radius) {
        if (!isContextAlive(context)) {
            return;
        }
        if (isBase64Image(url)) {
            Bitmap bitMap = null;
            try {
                // Takes the text after the first comma as the payload. If nothing follows the
                // comma, split drops the trailing empty string, index 1 throws, and the catch
                // falls through to the fallback drawable.
                byte[] data = Base64.decode(url.split(",")[1], Base64.DEFAULT);
                if (data != null) {
                    // decodeByteArray returns null when the bytes are not a decodable image. That
                    // null is caught by the check below instead of throwing.
                    bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } else {
                    bitMap = BitmapFactory.decodeResource(context.getResources(), fallbackResId);
                }
            } catch (Exception e) {
                // 解码失败时使用占位图
            }
            // Every decode failure ends here: a thrown exception from bad Base64 or a missing
            // payload, or a null decode. So the view always receives the fallback resource when
            // the data cannot be shown.
            if (bitMap == null) {
                bitMap = BitmapFactory.decodeResource(context.getResources(), fallbackResId);
            }
            // The decoded bitmap is not sent through Glide, so rounding is done here with
            // RoundedBitmapDrawable, using the same radius in pixels that the url branch passes to
            // RoundedCornersTransform.
            RoundedBitmapDrawable circularBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(context.getResources(), bitMap);
            circularBitmapDrawable.setCornerRadius(radius);
            imageView.setImageDrawable(circularBitmapDrawable);
        } else {
            Glide.with(context)
                    .load(url)
                    .placeholder(fallbackResId)
                    .error(fallbackResId)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new RoundedCornersTransform(context, radius))
                    .into(imageView);
        }
    }

    /**
     * 加载base64或者url图片
     *
     * @param context
     * @param url
     * @param imageView
     * @param fallbackResId
     */
    public void loadBase64OrUrl(Context context, String url, ImageView imageView, @DrawableRes int fallbackResId) {
        if (!isContextAlive(context)) {
            return;
        }
        if (isBase64Image(url)) {
            Bitmap bitMap = null;
            try {
                // Decoding runs synchronously on the calling thread, so a large data URI delays
                // the caller until BitmapFactory returns.
                byte[] data = Base64.decode(url.split(",")[1], Base64.DEFAULT);

                if (data != null) {
                    bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } else {
                    bitMap = BitmapFactory.decodeResource(context.getResources(), fallbackResId);
                }
            } catch (Exception e) {
                // 解码失败时使用占位图
            }

            if (bitMap == null) {
                bitMap = BitmapFactory.decodeResource(context.getResources(), fallbackResId);
            }
            // Shown as a plain bitmap with no rounding or scaling option, so the ImageView's
            // scaleType decides the fit.
            imageView.setImageBitmap(bitMap);
        } else {
            // The cast to Object selects Glide's generic load overload instead of load(String).
            // The image is still loaded from this url string.
            Glide.with(context)
                    .load((Object) url)
                    .placeholder(fallbackResId)
                    .error(fallbackResId)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }
    }

    /**
     * 加载裁剪居中圆角图片
     *
     * @param context
     * @param url
     * @param imageView
     * @param fallbackResId
     * @param radius        圆角半径
     */
    public void loadCenterCropRounded(Context context, String url, ImageView imageView, @DrawableRes int fallbackResId, int radius) {
        if (!isContextAlive(context)) {
            return;
        }
        // CenterCrop runs first to fill the view's size, then the corners are rounded on the
        // cropped bitmap, so they stay visible at the view's edges.
        Glide.with(context)
                .load(url)
                .placeholder(fallbackResId)
                .error(fallbackResId)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new CenterCrop(context), new RoundedCornersTransform(context, radius))
                .into(imageView);
    }

    /**
     * 加载设置textView drawableLeft
     *
     * @param context
     * @param url
     * @param textView
     * @param resPlaceholder
     * @param drawableSize drawable的大小
     * @param radius         圆角半径
     */
    public void loadCompoundDrawable(Context context, String url, TextView textView, @DrawableRes int resPlaceholder,
                                     int drawableSize, int radius) {
        if (!isContextAlive(context)) {
            return;
        }
        // Loaded as a Bitmap into a custom target because a TextView compound drawable cannot be a
        // Glide ImageView target.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .placeholder(resPlaceholder)
                .error(resPlaceholder)
                .dontAnimate()
                .transform(new RoundedCornersTransform(context, radius))
                .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                              // The bitmap was already rounded by RoundedCornersTransform. The
                              // RoundedBitmapDrawable rounds it again with the same radius when it
                              // is drawn.
                              RoundedBitmapDrawable circularBitmapDrawable =
                                      RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                              circularBitmapDrawable.setCornerRadius(radius);
                              // setCompoundDrawables uses the drawable's current bounds, so
                              // without this the drawable would have empty bounds. This sets a
                              // square drawableSize by drawableSize box; for example 48 gives
                              // bounds 0,0,48,48 whatever the bitmap's size.
                              circularBitmapDrawable.setBounds(0, 0, drawableSize, drawableSize);
                              // Replaces only the left drawable and clears top, right and bottom.
                              // The target overrides only onResourceReady, so only a successful
                              // load changes the TextView.
                              textView.setCompoundDrawables(circularBitmapDrawable, null, null, null);
                          }
                      }

                );
    }

    /**
     * 图片加载，带各种参数能力（如：图片圆角，裁剪位置，加载失败显示等）
     *
     * @param context
     * @param url
     * @param imageView
     * @param errorResId
     * @param radius
     * @param cropWidth
     * @param cropHeight
     */
    public void loadWithCropParams(Context context, String url, ImageView imageView, @DrawableRes int errorResId, int radius,
                                   int cropWidth, int cropHeight) {
        if (!isContextAlive(context)) {
            return;
        }
        // The error id doubles as the placeholder. The crop size and radius all go to the
        // RoundedCornersTransform constructor that takes four arguments.
        Glide.with(context).load(url).placeholder(errorResId).error(errorResId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCornersTransform(context, radius, cropWidth, cropHeight)).into(imageView);
    }

    /**
     * 图片裁剪，可指定加载优先级
     *
     * @param context
     * @param url
     * @param imageView
     * @param errorResId
     * @param radius
     * @param cropWidth
     * @param cropHeight
     * @param priority
     */
    public void loadWithPriority(Context context, String url, ImageView imageView, @DrawableRes int errorResId, int radius,
                                 int cropWidth, int cropHeight, Priority priority) {
        if (!isContextAlive(context)) {
            return;
        }
        // A null priority becomes Priority.NORMAL. For example passing null queues this request
        // like an ordinary load instead of passing null on to Glide.
        Priority finalPriority = priority;
        if (null == finalPriority) {
            finalPriority = Priority.NORMAL;
        }

        // Identical to loadWithCropParams except for the priority, which only changes the order in
        // which Glide starts waiting requests.
        Glide.with(context).load(url).placeholder(errorResId).error(errorResId).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE).transform(new RoundedCornersTransform(context, radius, cropWidth, cropHeight))
                .priority(finalPriority).into(imageView);
    }

    /**
     * 加载自定义transform
     *
     * @param context
     * @param url
     * @param imageView
     * @param errorResId
     * @param radius
     */
    public void loadCustomTransform(Context context, String url, ImageView imageView, @DrawableRes int errorResId, int radius) {
        if (!isContextAlive(context)) {
            return;
        }
        Glide.with(context).load(url).placeholder(errorResId).error(errorResId).centerCrop().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE).transform(new TopRoundedCornersTransform(context, radius))
                .into(imageView);
    }

    public void loadWithScale(Context context, String url, ImageView imageView, @DrawableRes int errorResId, float scale) {
        if (!isContextAlive(context)) {
            return;
        }
        // The scale factor goes to RatioRoundedCornersTransform. fitCenter is set just before it
        // in the chain.
        Glide.with(context).load(url).placeholder(errorResId).error(errorResId).fitCenter().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RatioRoundedCornersTransform(context, scale))
                .into(imageView);
    }

    /**
     * 加载网络icon缩略图
     *
     * @param context
     * @param url
     * @param imageView
     * @param fallbackResId
     */
    public void loadThumbnail(Context context, String url, ImageView imageView, @DrawableRes int fallbackResId) {
        if (!isContextAlive(context)) {
            return;
        }
        // A fixed 66dp square, converted to pixels for this context. For example, if dpToPx scales
        // by a density of 2.0, it gives 132, so the image is decoded at 132 by 132 pixels whatever
        // the view's size.
        int size = DensityUtils.dpToPx(context, 66f);
        Glide.with(context)
                .load(url)
                .placeholder(fallbackResId)
                .error(fallbackResId)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(size, size)
                .transform(new CircleIconTransform(context))
                .into(imageView);
    }

    public Bitmap downloadBitmap(Context context, String url) {
        if (!isContextAlive(context)) {
            return null;
        }
        try {
            // get() blocks the calling thread until the load ends. SIZE_ORIGINAL asks for the
            // image at its full size, with no downscaling to a view.
            return Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            // Any failure, including a load error, an interruption or a bad url, is logged and
            // reported to the caller only as a null return.
            LogUtils.error("SaveImageTask", "Download image failed: " + e.toString());
        }
        return null;
    }

    /**
     * 下载图片，保存为文件
     *
     * @param context
     * @param url
     */
    public File downloadFile(Context context, String url) {
        if (!isContextAlive(context)) {
            return null;
        }
        try {
            // downloadOnly fetches the source data into Glide's disk cache and returns the cached
            // File, not a decoded image. Like downloadBitmap it blocks until done and returns null
            // on any exception.
            return Glide.with(context)
                    .load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            LogUtils.error("SaveImageTask", "Download image failed: " + e.toString());
        }
        return null;
    }

    /**
     * checks if the context is alive since Glide loads files asynchronously
     * the image might get rendered on already-closed activity
     */
    public boolean isContextAlive(Context context) {
        // A null context counts as dead, so every loader simply returns without touching the view.
        if (context == null) {
            return false;
        }
        // Checked before the plain Activity case. Both branches test isDestroyed, so an Activity
        // that is only finishing still counts as alive.
        if (context instanceof FragmentActivity) {
            return !((FragmentActivity) context).isDestroyed();
        } else if (context instanceof Activity) {
            return !((Activity) context).isDestroyed();
        }
        // Non-Activity contexts such as the application or a service have no destroyed state here
        // and always count as alive.
        return true;
    }

    public void clearMemoryCache(Context context) {
        try {
            // Glide's memory cache may only be cleared on the main thread. Off the main thread
            // this method does nothing and reports nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context.getApplicationContext()).clearMemory();
            }
        } catch (Exception e) {
            LogUtils.error(tag, "", e);
        }

    }

    /**
     * 获取Drawable，带着色
     *
     * @param context
     * @param drawableResId drawable资源
     * @param colorId       目标着色
     */

    public Drawable getTintedDrawable(Context context, @DrawableRes int drawableResId, @ColorRes int colorId) {
        // Returns null for a null context. A resource that yields no drawable also gives null.
        if (context == null || null == context.getDrawable(drawableResId)) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint below does not change other
        // drawables loaded from the same resource.
        Drawable drawable = context.getDrawable(drawableResId).mutate();
        // Wrapping lets DrawableCompat apply the tint list on platform versions where the drawable
        // cannot be tinted natively.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context, colorId));
        return drawable;
    }

    public void clearDiskCache2(final Context context) {
        try {
            // Glide's disk cache must be cleared off the main thread. On the main thread the work
            // is handed to SchedulerProvider.executeIo, and otherwise it runs in place and blocks
            // the caller.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Errors thrown later inside this Runnable happen on another thread and are not
                // caught by the surrounding try.
                SchedulerProvider.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context.getApplicationContext()).clearDiskCache();
                    }
                });
            } else {
                Glide.get(context.getApplicationContext()).clearDiskCache();
            }
        } catch (Exception e) {
            LogUtils.error(tag, "", e);
        }

    }

    public void loadResourceImage(Context mContext, @DrawableRes int resId, ImageView imageView) {
        if (!isContextAlive(mContext)) {
            return;
        }
        // Minimal resource load with no placeholder, transform or cache settings, so Glide's
        // defaults apply.
        Glide.with(mContext).load(resId).into(imageView);
    }

    /** The simple load with a placeholder and an error image, cropped as loadImageWithFlag crops. */
    public void loadSimpleImage(Context mContext, String url, ImageView imageView, @DrawableRes int resPlaceholder,
                                @DrawableRes int resError, boolean isRtl) {
        loadImageWithFlag(mContext, url, imageView, resPlaceholder, resError, isRtl);
    }

    /**
     * Plain url load relying entirely on Glide's defaults for caching, placeholder and fitting.
     */
    public void loadSimpleImage(Context mContext, String url, ImageView imageView) {
        if (!isContextAlive(mContext)) {
            return;
        }
        Glide.with(mContext).load(url).into(imageView);
    }

    /**
     * Applies the same CircleBorderTransform as loadCircleBorder, but to a Uri source.
     */
    public void loadUriCircle(Context mContext, Uri uri, ImageView imageView, @DrawableRes int fallbackResId) {
        if (!isContextAlive(mContext)) {
            return;
        }
        Glide.with(mContext)
                .load(uri)
                .placeholder(fallbackResId)
                .error(fallbackResId)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new CircleBorderTransform(mContext))
                .into(imageView);
    }

    public void loadPlaceholderBitmap(Context context, String url, ImageView targetView, Bitmap placeholderBitmap) {

        if (!isContextAlive(context)) {
            return;
        }

        try {
            // The caller's Bitmap is wrapped once and the same drawable is used as both
            // placeholder and error image, so a failed load keeps showing that Bitmap.
            BitmapDrawable p = new BitmapDrawable(null, placeholderBitmap);
            Glide.with(context)
                    .load(url)
                    .placeholder(p)
                    .error(p)
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(targetView);
        } catch (Exception e) {
            // Only exceptions thrown while building and starting the request are caught and logged
            // at debug level. Failures during the asynchronous load do not come here.
            LogUtils.debug(tag, "error is ", e);
        }
    }

    /**
     * Unlike loadWithStateCallbacks, the results are passed to the callback without checking
     * liveness again, so the callback may run after the Activity is destroyed.
     */
    public void loadBitmapWithCallback(final Context context, final String url, final BitmapLoadCallback callback) {
        if (!isContextAlive(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        callback.onSuccess(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // The url is passed back with the exception so one callback shared by
                        // several loads can tell which one failed.
                        callback.onFailed(e, url);
                    }
                });
    }

    /**
     * 图片加载回调
     *
     * @param context
     * @param url
     * @param callback
     */
    public void loadBitmapTarget(final Context context, String url, SimpleTarget<Bitmap> callback) {
        if (!isContextAlive(context)) {
            return;
        }
        // Same as loadBitmapIntoTarget: the caller's target owns the result and any placeholder or
        // error handling.
        Glide.with(context).load(url).asBitmap().into(callback);
    }

    public void loadUriBitmapTarget(Context context, Uri uri, SimpleTarget<Bitmap> callback) {
        if (!isContextAlive(context)) {
            return;
        }
        // Uri counterpart of loadBitmapTarget for device content or file Uris.
        Glide.with(context).load(uri).asBitmap().into(callback);
    }
}
