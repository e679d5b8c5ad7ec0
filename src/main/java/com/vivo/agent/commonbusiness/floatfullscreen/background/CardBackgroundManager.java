/*
 * Chooses and delivers the background for full-screen cards. applyBackgroundByCard picks one of
 * three paths from the card's background flag, night mode and device shape: the card's own image,
 * a night default or a day default. Card images are found by address, decoded on the IO scheduler
 * (network download or local file) and delivered on the main thread. The address hash is kept in
 * backgroundKey with a weakly held bitmap, so a repeat request for the same address reuses it.
 * Every result goes only to the most recently added listener.
 */
package com.vivo.agent.commonbusiness.floatfullscreen.background;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.model.carddata.BackgroundCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 卡片背景管理
 */
public class CardBackgroundManager {
    private static final String TAG = "CardBgManager";
    private static final int DEFAULT_BACKGROUND_KEY = 0;
    private static final int NIGHT_MODE_BACKGROUND_KEY = 1;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CardBackgroundManager instance;
    /**
     * Weak so the decoded card bitmap can be reclaimed; any read may then find null and act as a
     * cache miss.
     */
    private WeakReference<Bitmap> cachedBitmapRef;
    /**
     * Identifies what is shown now: DEFAULT_BACKGROUND_KEY, NIGHT_MODE_BACKGROUND_KEY, or the hash
     * of a card's background address (for example 97 for the address "a").
     */
    private int backgroundKey = 0;
    /**
     * Rotated default image, built on first landscape use and kept for the life of this instance.
     */
    private Bitmap rotatedBitmap;

    /**
     * Ordered by registration; only the last entry receives any dispatch.
     */
    private final List<CardBackgroundListener> listeners = new ArrayList<>();
    /**
     * The one in-flight image load, disposed before a new load starts so a slower old result
     * cannot overwrite a newer background.
     */
    private Disposable loadSubscription;

    public static CardBackgroundManager getInstance() {
        if (instance == null) {
            synchronized (CardBackgroundManager.class) {
                if (instance == null) {
                    instance = new CardBackgroundManager();
                }
            }
        }
        return instance;
    }

    // ===================== 背景决策中心 =====================

    public void applyBackgroundByCard(BaseCardData cardData) {
        if (cardData == null) {
            LogUtils2.e(TAG, "applyBackgroundByCard, but cardData is null, instance empty CardData");
            // Stands in for a null card so the checks below run against an empty card instead of
            // throwing.
            cardData = new BaseCardData(-1);
        }
        // The unfold drawable is used for complex hybrid cards unless the device is on a fold
        // inner screen.
        boolean splitScreen = cardData.isComplexHybridCard()
                && !DeviceUtils.isFoldInnerScreen();
        boolean hasCardBackground = cardData.hasBackground();
        boolean isNightMode = AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);

        // The casts in this chain rely on hasBackground() being true only for BackgroundCardData;
        // any other type would throw ClassCastException.
        if (hasCardBackground && !isNightMode) {
            // 卡片有背景，非夜间模式：使用卡片自带背景
            applyCardBackground((BackgroundCardData) cardData);
        } else if (hasCardBackground && isNightMode) {
            // 卡片有背景，夜间模式：判断是否为深色背景
            if (((BackgroundCardData) cardData).isDeepBackground()) {
                // 深色背景且为夜间模式，展示卡片自带背景
                applyCardBackground((BackgroundCardData) cardData);
            } else {
                // 浅色背景且为夜间模式，使用默认背景
                applyNightBackground(isNightMode, cardData.isBySelf(), splitScreen);
            }
        } else if (isNightMode) {
            applyNightBackground(isNightMode, cardData.isBySelf(), splitScreen);
        } else {
            applyDefaultBackground(isNightMode, cardData.isBySelf(), splitScreen);
        }
    }

    /**
     * Unlike the night path, this always re-posts, even when the day default is already showing.
     */
    private void applyDefaultBackground(boolean isNightMode, boolean isBySelf, boolean splitScreen) {
        // Dropping the card bitmap and key means a later card image cannot match the old hash and
        // is reloaded.
        clearCachedBitmap();
        backgroundKey = DEFAULT_BACKGROUND_KEY;
        if (DeviceUtils.isTablet()) {
            // Animation is skipped when the card asked for the refresh itself (isBySelf), as
            // refreshBackground does.
            postDrawableWithAnimation(createDefaultDrawable(isNightMode), !isBySelf);
        } else {
            if (!splitScreen) {
                postDrawableWithAnimation(AgentApplication.getContext().getDrawable(R.drawable.full_screen_card_view_bkg), !isBySelf);
            } else {
                postDrawableWithAnimation(AgentApplication.getContext().getDrawable(R.drawable.full_screen_card_view_unfold_bkg), !isBySelf);
            }
        }
        // Phones also ask the full-screen page to reset; tablets do not.
        if (!DeviceUtils.isTablet()) {
            scheduleFullscreenReset();
        }
    }

    private void applyNightBackground(boolean isNightMode, boolean isBySelf, boolean splitScreen) {
        // Skips a redundant post when the night default is already showing, unless the card itself
        // requested the refresh.
        if (backgroundKey == NIGHT_MODE_BACKGROUND_KEY && !isBySelf) {
            return;
        }

        clearCachedBitmap();
        backgroundKey = NIGHT_MODE_BACKGROUND_KEY;
        if (DeviceUtils.isTablet()) {
            postDrawableWithAnimation(createDefaultDrawable(isNightMode), !isBySelf);
        } else {
            if (!splitScreen) {
                postDrawableWithAnimation(AgentApplication.getContext().getDrawable(R.drawable.full_screen_card_view_bkg), !isBySelf);
            } else {
                postDrawableWithAnimation(AgentApplication.getContext().getDrawable(R.drawable.full_screen_card_view_unfold_bkg), !isBySelf);
            }
        }
    }

    /**
     * Resolves the address, reuses the cached bitmap when the address hash matches, and otherwise
     * starts an async load that caches the bitmap and dispatches it.
     */
    private void applyCardBackground(BackgroundCardData cardData) {
        String address = getBackgroundAddress(cardData);
        // No usable address: the card's placeholder is shown and no load starts.
        if (TextUtils.isEmpty(address)) {
            postDrawable(cardData.getPlaceHolderDrawable());
            LogUtils2.e(TAG, "generate BackgroundDrawable failed");
            return;
        }

        boolean isUrl = isNetworkUrl(address);
        int newBackgroundKey = hashOfAddress(address);
        Bitmap bitmapCache = getCachedBitmap();

        // 卡片背景相同，直接使用上一次的背景
        if (newBackgroundKey == backgroundKey && isBitmapUsable(getCachedBitmap())) {
            if (cardData.isBySelf()) {
                dispatchBitmap(bitmapCache);
            } else {
                LogUtils2.e(TAG, "generateCardBackground, intercept!!!");
            }
            return;
        }

        // 清理旧的bitmap
        clearCachedBitmap();
        // Set before the load finishes, so a repeat call for the same address during loading skips
        // the early return (no bitmap yet) and restarts the load.
        backgroundKey = newBackgroundKey;

        cancelPendingLoad();

        if (isUrl) {
            // The placeholder covers the wait for the download.
            postDrawable(cardData.getPlaceHolderDrawable());
            loadSubscription = ApiClient.getInstance().getApiService()
                    .downloadFile(address)
                    .map(CardBackgroundManager::decodeResponseBody)
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onRemoteBitmapLoaded, CardBackgroundManager::logLoadError);
        } else {
            // 本地图片：异步decode，避免主线程IO阻塞
            loadSubscription = Single.<Bitmap>create(
                    emitter -> decodeFileToEmitter(address, emitter))
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onLocalBitmapLoaded,
                            throwable -> onCardLoadError(cardData, throwable));
        }
    }

    /**
     * Reads the whole body into memory in 1 KB chunks, then decodes the bytes; any read or decode
     * exception is logged and yields null.
     */
    private static Bitmap decodeResponseBody(ResponseBody response) throws Exception {
        if (response == null) {
            return null;
        }
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = response.byteStream();
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            byte[] data = baos.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            LogUtils2.e(TAG, "generateBackgroundDrawable e ", e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
    }

    /**
     * Runs on the main thread; the bitmap is cached before dispatch so getCachedBitmapFor can find
     * it while the listener handles it.
     */
    private void onRemoteBitmapLoaded(Bitmap bitmap) throws Exception {
        cacheBitmap(bitmap);
        dispatchBitmap(bitmap);
    }

    private static void logLoadError(Throwable throwable) throws Exception {
        LogUtils2.e(TAG, "generateCardBackground, load error: " + throwable);
    }

    /**
     * Runs on the IO scheduler; a null from decodeFile passed to onSuccess becomes an RxJava
     * error, which reaches onCardLoadError.
     */
    private static void decodeFileToEmitter(String path, SingleEmitter<Bitmap> emitter) throws Exception {
        // IO线程执行 - 同步decode
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        emitter.onSuccess(bitmap);
    }

    private void onLocalBitmapLoaded(Bitmap bitmap) throws Exception {
        cacheBitmap(bitmap);
        dispatchBitmap(bitmap);
    }

    /**
     * The error itself is dropped; only the placeholder is shown.
     */
    private void onCardLoadError(BackgroundCardData cardData, Throwable throwable) throws Exception {
        postDrawable(cardData.getPlaceHolderDrawable());
    }

    // ===================== Drawable 分发方法 =====================

    /**
     * 通过TaskExecutor post到主线程，分发Drawable
     */
    private void postDrawableWithAnimation(Drawable drawable, boolean isAnimation) {
        // Always scheduled through the main-thread scheduler, even when the caller is already on
        // the main thread.
        TaskExecutor.getInstance().scheduleOnMain(() -> dispatchDrawableWithAnimation(drawable, isAnimation));
    }

    /**
     * 向最后注册的监听分发drawable
     */
    private void dispatchDrawableWithAnimation(Drawable drawable, boolean isAnimation) {
        // With no listener registered, the drawable is dropped without error.
        CardBackgroundListener listener = null;
        if (listeners.size() > 0) {
            listener = listeners.get(listeners.size() - 1);//取最后一个
        }
        if (listener != null) {
            listener.onDrawableChangedWithAnimation(drawable, isAnimation);
        }
    }

    /**
     * 直接向最后注册的监听分发Bitmap
     */
    private void dispatchBitmap(Bitmap bitmap) {
        CardBackgroundListener listener = null;
        if (listeners.size() > 0) {
            listener = listeners.get(listeners.size() - 1);//取最后一个
        }
        if (listener != null) {
            listener.onBitmapChanged(bitmap);
        }
    }

    /**
     * A null placeholder is ignored here, so cards without one leave the current background in
     * place.
     */
    private void postDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // Posted through postNormal, not scheduleOnMain as in the animated path.
        TaskExecutor.getInstance().postNormal(() -> dispatchDrawable(drawable));
    }

    private void dispatchDrawable(Drawable drawable) {
        CardBackgroundListener listener = null;
        if (listeners.size() > 0) {
            listener = listeners.get(listeners.size() - 1);//取最后一个
        }
        if (listener != null) {
            listener.onDrawableChanged(drawable);
        }
    }

    // ===================== 生命周期管理 =====================

    /**
     * 取消正在进行的加载
     */
    private void cancelPendingLoad() {
        // Disposing also stops the pending subscriber, so its cacheBitmap and dispatch never run.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
    }

    /**
     * 通知全屏页重置
     */
    private void scheduleFullscreenReset() {
        // 在主线程执行
        TaskExecutor.getInstance().scheduleOnMain(CardBackgroundManager::notifyFullscreenReset);
    }

    /**
     * 触发全屏重置
     */
    private static void notifyFullscreenReset() {
        FullScreenEventEngine.getInstance().dispatchEvent(22, null);
    }

    // ===================== 公共API =====================

    /**
     * 获取卡片的背景地址
     */
    private String getBackgroundAddress(BackgroundCardData cardData) {
        String address = null;
        if (DeviceUtils.isTablet()) {
            boolean isLandscape = SpecialStateBaseUtil.isLandscape();
            // In tablet landscape, the network background wins over the local portrait path,
            // because the portrait fallback below runs only if all three landscape sources are
            // empty.
            if (isLandscape) {
                // 横屏时背景地址取值顺序：本地横屏背景 > 横屏网络背景 > 网络背景
                address = cardData.getHorizontalBackgroundLocalPath();
                if (TextUtils.isEmpty(address)) {
                    address = cardData.getHorizontalBackgroundUrl();
                }
                if (TextUtils.isEmpty(address)) {
                    address = cardData.getBackgroundUrl();
                }
            }
            // 竖屏时背景地址取值顺序：本地背景> 网络背景
            if (TextUtils.isEmpty(address)) {
                address = cardData.getBackgroundLocalPath();
            }
            if (TextUtils.isEmpty(address)) {
                address = cardData.getBackgroundUrl();
            }
        } else {
            // On phones the landscape assets are tried first whatever the orientation.
            if (!DeviceUtils.isFoldInnerScreen()) {
                // 非折叠屏内屏时背景地址取值顺序：本地横屏背景 > 横屏网络背景 > 本地背景 > 网络背景
                address = cardData.getHorizontalBackgroundLocalPath();
                if (TextUtils.isEmpty(address)) {
                    address = cardData.getHorizontalBackgroundUrl();
                }
                if (TextUtils.isEmpty(address)) {
                    address = cardData.getBackgroundLocalPath();
                }
                if (TextUtils.isEmpty(address)) {
                    address = cardData.getBackgroundUrl();
                }
            } else {
                // 折叠屏内屏时 背景地址取值顺序：本地背景 > 网络背景
                String localAddress = cardData.getBackgroundLocalPath();
                String netAddress = cardData.getBackgroundUrl();
                address = TextUtils.isEmpty(localAddress) ? netAddress : localAddress;
            }
        }
        LogUtils2.i(TAG, "getBackgroundAddress: " + address);
        return address;
    }

    /**
     * 计算地址的hashcode,作为唯一标识
     */
    private int hashOfAddress(String address) {
        // An empty address maps to -1, so it never matches the two reserved keys 0 and 1; a
        // non-empty address that happens to hash to 0 or 1 would match them.
        return TextUtils.isEmpty(address) ? -1 : address.hashCode();
    }

    private void resetBackgroundKey() {
        backgroundKey = DEFAULT_BACKGROUND_KEY;
    }

    private boolean isNetworkUrl(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        // Only these two prefixes mean a download; every other string is passed to
        // BitmapFactory.decodeFile as a path.
        return address.startsWith("http:") || address.startsWith("https:");
    }

    public void cacheBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps are not cached, so the previous reference stays in place.
        if (isBitmapUsable(bitmap)) {
            cachedBitmapRef = new WeakReference<>(bitmap);
        }
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmapRef != null ? cachedBitmapRef.get() : null;
    }

    /**
     * clear() empties the weak reference without recycling the bitmap, which listeners may still
     * be drawing.
     */
    public void clearCachedBitmap() {
        if (cachedBitmapRef != null) {
            cachedBitmapRef.clear();
        }
        cachedBitmapRef = null;
    }

    /**
     * Returns the cached bitmap only if this card's address resolves to the key currently shown; a
     * card without a background, or a collected bitmap, gives null.
     */
    public Bitmap getCachedBitmapFor(BaseCardData cardData) {
        if (cardData == null) {
            return null;
        }
        if (cardData.hasBackground()) {
            int selectedKey = hashOfAddress(getBackgroundAddress((BackgroundCardData) cardData));
            Bitmap cachedBitmap = getCachedBitmap();
            if (selectedKey == backgroundKey && isBitmapUsable(cachedBitmap)) {
                return cachedBitmap;
            }
        }
        return null;
    }

    public Drawable getPlaceholderDrawable(BaseCardData cardData) {
        if (cardData == null) {
            return null;
        }
        return cardData instanceof BackgroundCardData
                ? ((BackgroundCardData) cardData).getPlaceHolderDrawable()
                : null;
    }

    public Bitmap getBackgroundBitmap(BaseCardData cardData) {
        if (cardData == null) {
            return null;
        }
        Bitmap result = getCachedBitmapFor(cardData);
        if (result == null) {
            // With no cached image, the placeholder is rendered into a 10x10 bitmap, enough for a
            // scaled-up color fill.
            result = drawableToBitmap(getPlaceholderDrawable(cardData), 10, 10);
        }
        return result;
    }

    private boolean isBitmapUsable(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }

        return !bitmap.isRecycled();
    }

    /**
     * 触发刷新背景操作
     */
    public void refreshBackground(BaseCardData cardData) {
        // Marking the card as self-requested bypasses the repeat check in applyCardBackground and
        // the night early return, and turns off animation.
        if (cardData == null) {
            return;
        }
        cardData.setBySelf(true);
        Bitmap cachedBitmap = getCachedBitmap();
        if (isBitmapUsable(cachedBitmap)) {
            if (cardData.hasBackground()) {
                applyBackgroundByCard(cardData);
            } else {
                // The cached image belonged to a card background that no longer applies: the key
                // returns to default, the listener is told to drop the bitmap and the page is
                // reset.
                resetBackgroundKey();
                dispatchBitmapCleared(cachedBitmap);
                scheduleFullscreenReset();
            }
        } else {
            // 没有可用缓存时，仅在卡片有背景时重新应用
            if (cardData.hasBackground()) {
                applyBackgroundByCard(cardData);
            }
        }
    }

    private void dispatchBitmapCleared(Bitmap bitmapCache) {
        CardBackgroundListener listener = null;
        if (listeners.size() > 0) {
            listener = listeners.get(listeners.size() - 1);//取最后一个
        }
        if (listener != null) {
            listener.onBitmapCleared(bitmapCache);
        }
    }

    public void addListener(CardBackgroundListener listener) {
        // Duplicates are ignored, so re-adding a listener does not move it to the end of the list.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CardBackgroundListener listener) {
        // Removing the last listener makes the one added before it the target of later dispatches.
        listeners.remove(listener);
    }

    // ===================== 工具方法 =====================

    public Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        drawable.setBounds(0, 0, width, height);
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 创建默认背景Drawable
     * 夜间模式使用纯色背景，横屏时旋转背景以适应布局，竖屏使用默认背景
     * @param isNightMode 是否为夜间模式
     * @return 默认背景Drawable
     */
    public Drawable createDefaultDrawable(boolean isNightMode) {
        Configuration config = AgentApplication.getContext().getResources().getConfiguration();
        // 夜间模式使用纯色背景
        if (isNightMode) {
            return new ColorDrawable(AgentApplication.getContext().getResources().getColor(R.color.pad_fullscreen_bg_night_color));
        }
        // 横屏时需要旋转背景
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new BitmapDrawable(getRotatedLandscapeBitmap());
        } else {
            return AgentApplication.getContext().getResources().getDrawable(R.drawable.pad_fullscreen_bg);
        }
    }

    /**
     * 创建默认背景Bitmap
     * 夜间模式使用夜间颜色绘制纯色背景，横屏时旋转背景以适应布局，竖屏使用默认背景
     * @param isNightMode 是否为夜间模式
     * @return 默认背景Bitmap
     */
    public Bitmap createDefaultBitmap(boolean isNightMode) {
        Configuration config = AgentApplication.getContext().getResources().getConfiguration();
        // 夜间模式使用夜间颜色资源
        if (isNightMode) {
            // Night mode fills a full-screen bitmap; an opaque color gives RGB_565 through
            // drawableToBitmap, e.g. 1600x2560 costs about 8 MB.
            return drawableToBitmap(new ColorDrawable(AgentApplication.getContext().getResources().getColor(R.color.pad_fullscreen_bg_night_color)),
                    AgentApplication.getContext().getResources().getDisplayMetrics().widthPixels,
                    AgentApplication.getContext().getResources().getDisplayMetrics().heightPixels);
        }
        // 横屏时需要旋转背景
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return getRotatedLandscapeBitmap();
        } else {
            return BitmapFactory.decodeResource(AgentApplication.getContext().getResources(),
                    R.drawable.pad_fullscreen_bg);
        }
    }

    /**
     * 获取横屏时旋转后的背景Bitmap（带缓存）
     */
    private Bitmap getRotatedLandscapeBitmap() {
        if (rotatedBitmap == null) {
            Bitmap originBitmap = BitmapFactory.decodeResource(AgentApplication.getContext().getResources(),
                    R.drawable.pad_fullscreen_bg);
            Matrix matrix = new Matrix();
            matrix.setRotate(90);// 旋转90度作为横屏效果
            rotatedBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, false);
        }
        return rotatedBitmap;
    }
}
