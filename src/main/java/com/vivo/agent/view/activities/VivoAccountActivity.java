/*
 * Shows the signed-in user's profile (name, birthday, gender, avatar) on a preference screen, and
 * lets the user replace the avatar with a picked and cropped image. onCreate binds the
 * preferences, requests account info and creates the presenter, which later pushes an AccountBean
 * into showAccountInfo; onResume reloads that data or closes the screen when logged out. Avatar
 * changes arrive through onActivityResult: a picked image is sent to a crop activity, the returned
 * image is compressed to a JPEG on a background task, written to avatarFile, then uploaded through
 * IconApi. The fields avatarFile and savingDialog are shared by these steps, and the saving dialog
 * stays up until the upload callback dismisses it.
 */
package com.vivo.agent.view.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.bbk.account.base.OnAccountInfoRemouteResultListener;
import com.vivo.agent.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.viewsettings.ViewSettingsUtils;
import com.vivo.agent.common.PreferenceActivityCompat;
import com.vivo.agent.content.DbManager;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.presenter.PresenterManager;
import com.vivo.agent.presenter.UserInfoPresenter;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.UserInfoView;
import com.vivo.agent.view.custom.ImageRightPreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoAccountActivity extends PreferenceActivityCompat implements
        Preference.OnPreferenceClickListener, OnAccountInfoRemouteResultListener, UserInfoView {
    /**
     * Set only once onCreate gets past the system-launch check, so onDestroy releases the
     * presenter and unregisters the listener only when they were actually set up.
     */
    private boolean isCreated = false;

    private Preference accountPreference;
    private ImageRightPreference avatarPreference;
    private Preference namePreference;
    private Preference birthdayPreference;
    private Preference sexPreference;
    private AccountBean accountBean;

    private String tmpDir;

    private AlertDialog savingDialog;

    private UserInfoPresenter userInfoPresenter;

    /**
     * Message code for the delayed check posted in onPause and handled by the handler below.
     */
    private final int floatCheckWhat = 1001;

    /**
     * Runs on the main looper 500 ms after pause; it removes the Jovi float view unless a Jovi
     * screen is now on top, and returns false so the message is not marked as consumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == floatCheckWhat) {
                if (FloatWindowManager.getInstance().hasJoviFloatView() && !SpecialStateBaseUtil.isTopActivityShowJovi()) {
                    FloatWindowManager.getInstance().removeJoviFloatView();
                }
            }
            return false;
        }
    });

    private DbManager.UpdateCallback accountUpdateCallback = new DbManager.UpdateCallback() {
        @Override
        public <T> void onDataUpdated(T data) {
            dismissSavingDialog();
            if (data != null && data instanceof AccountBean) {
                showAccountInfo((AccountBean) data);
            }
        }

        @Override
        public void onDataUpdateFail(int errorCode) {
            dismissSavingDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // A failure in the base onCreate is logged rather than rethrown, so the launch check
            // below still runs.
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtils2.debug("VivoAccountActivity", e.getLocalizedMessage(), e);
        }
        // Screens not launched from the system are closed at once, and isCreated stays false so
        // onDestroy skips its cleanup.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish();
            } catch (Exception e) {
                LogUtils2.info("VivoAccountActivity", "onCreate finish ERROR!");
            }
            return;
        }
        isCreated = true;
        ViewSettingsUtils.enableListEffects((ListView) findViewById(android.R.id.list));
        try {
            addPreferencesFromResource(R.xml.user_infor_settings_activity);
        } catch (Exception e) {
            LogUtils2.debug("VivoAccountActivity", e.getLocalizedMessage(), e);
        }

        // Any of these lookups can return null if the XML lacks the key, which is why every later
        // use checks for null.
        avatarPreference = (ImageRightPreference) findPreference("user_infor_icon");
        namePreference = findPreference("user_infor_name");
        sexPreference = findPreference("user_infor_sex");
        birthdayPreference = findPreference("user_infor_birthday");
        accountPreference = findPreference("user_infor_account");
        if (accountPreference != null) {
            accountPreference.setOnPreferenceClickListener(this);
        }

        initTitleView();

        setTitleBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The remote-result listener registered next is removed again in onAccountInfoResult after
        // the first reply, or in onDestroy.
        AccountUtils.requestAccountInfo(true, this);
        AccountUtils.registerRemoteResultListener(this);
        userInfoPresenter = (UserInfoPresenter) PresenterManager.getInstance().createPresenter(this);

        // Temporary folder for avatar.jpg, created on demand by createAvatarFile.
        tmpDir = Environment.getDataDirectory().getAbsolutePath() + "/aiagent/.tmp";
        //重置唤醒和唤醒结束时间
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);

        PermissionRequester.showPrivacyDialog(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is reloaded on every resume, so edits made in other screens show up; a logged-out
        // user is sent back instead.
        if (AccountUtils.isLoggedIn(getApplicationContext())) {
            userInfoPresenter.loadData();
        } else {
            finish();
        }
        // Recreates the Jovi float view only when neither the full nor the minimized view is
        // attached, so resuming never adds a second one.
        if (!FloatWindowManager.getInstance().hasJoviFloatView() && !FloatWindowManager.getInstance().isMinFloatViewAttached()) {
            FloatWindowManager.getInstance().createJoviFloatView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissSavingDialog();
        // The removal check is delayed so the next activity has time to reach the top before
        // isTopActivityShowJovi is asked.
        handler.sendEmptyMessageDelayed(floatCheckWhat, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isCreated) {
            return;
        }
        isCreated = false;
        PresenterManager.getInstance().releasePresenter(this);
        // Drops any pending float check so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        AccountUtils.unregisterRemoteResultListener(this);
    }

    @Override
    public void showAccountInfo(AccountBean accountInfo) {
        // The bean is stored even when null; every preference update below is skipped in that
        // case.
        accountBean = accountInfo;
        if (accountInfo != null) {
            if (namePreference != null) {
                namePreference.setSummary(TextUtils.isEmpty(accountInfo.getName()) ? getString(R.string.user_infor_default) : accountInfo
                        .getName());
            }
            if (birthdayPreference != null) {
                // An empty birthday or the value 1971-01-01 is treated as unset and shown as the
                // default text.
                birthdayPreference.setSummary(
                        TextUtils.isEmpty(accountInfo.getBirthday()) || accountInfo.getBirthday().equals("1971-01-01") ? getString(R.string.user_infor_default) :
                                accountInfo.getBirthday());
            }
            String genderString = getString(R.string.user_infor_default);
            // Gender codes map as 2 to male and 1 to female; any other value, such as 0, keeps the
            // default text.
            if (accountInfo.getGender() == 2) {
                genderString = getString(R.string.male);
            } else if (accountInfo.getGender() == 1) {
                genderString = getString(R.string.female);
            }
            // The URL is applied only once the preference's image view exists, that is, after the
            // row has been bound.
            if (avatarPreference != null && avatarPreference.getImageView() != null) {
                avatarPreference.setImageUrl(accountInfo.getAvatar());
            }
            if (sexPreference != null) {
                sexPreference.setSummary(genderString);
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Both paths return true, so every click counts as handled and no other preference
        // handling runs.
        if (preference == accountPreference) {
            AccountUtils.login(this);
            return true;
        }
        return true;
    }

    /**
     * Target file for the compressed avatar; it is created lazily in the request-3 branch and
     * reused for later saves.
     */
    private File avatarFile = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is ignored for all request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 1 carries a picked image's URI, which is passed on to the crop screen.
            case 1: //1
                if (data == null) {
                    return;
                }
                startCrop(data.getData());
                break;
            // Request 2 expects the cropped bitmap inline in the "data" extra and only runs when
            // avatarFile already exists.
            case 2: //2
                if (avatarFile != null && avatarFile.exists()) {
                    Uri imageUri = Uri.fromFile(avatarFile);
                    showSavingDialog();
                    Bitmap avatar = null;
                    if (data.hasExtra("data")) {
                        avatar = (Bitmap) data.getParcelableExtra("data");
                    }
                    if (avatar == null) {
                        ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_failed, 0);
                        return;
                    }
                    final Bitmap tempAvatar = avatar;
                    // Saving runs on a background task; onComplete starts the upload and onResult
                    // reports a failed write.
                    saveAvatar(avatar, avatarFile, new DbManager.Callback2() {
                        @Override
                        public void onComplete() {
                            IconApi.uploadAvatarByFilePath(avatarFile.getAbsolutePath(), new DbManager.UpdateCallback() {
                                @Override
                                public <T> void onDataUpdated(T accountInfo) {
                                    if (avatarPreference != null) {
                                        // The circular local bitmap is shown first, then replaced
                                        // by the server URL when the response carries an
                                        // AccountBean.
                                        avatarPreference.setImageBitmap(circleAvatar(tempAvatar));
                                    }
                                    if (accountInfo != null) {
                                        if (avatarPreference != null) {
                                            avatarPreference.setImageUrl(((AccountBean) accountInfo).getAvatar());
                                        }
                                    }
                                    dismissSavingDialog();
                                }

                                @Override
                                public void onDataUpdateFail(int errorCode) {
                                    // Error code 20003 gets its own image-specific message; every
                                    // other code shows the generic save failure.
                                    if (errorCode == 20003) {
                                        ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_image_failed, 0);
                                    } else {
                                        ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_failed, 0);
                                    }
                                    dismissSavingDialog();
                                }
                            });
                        }

                        @Override
                        public <T> void onResult(T result) {
                            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_failed, 0);
                            dismissSavingDialog();
                        }
                    });
                }
                break;
            // Request 3 is the crop result from startCrop, which asks for a URI instead of inline
            // data.
            case 3: //3
                if (data == null) {
                    return;
                }
                if (avatarFile == null) {
                    avatarFile = createAvatarFile();
                }
                // Decoding is bounded to 860 pixels per side and corrected for rotation before
                // saving.
                Bitmap bitmap = loadBitmap(getApplicationContext(), data.getData());
                if (bitmap != null) {
                    final Bitmap avatar = bitmap;
                    showSavingDialog();
                    saveAvatar(avatar, avatarFile, new DbManager.Callback2() {
                        @Override
                        public void onComplete() {
                            IconApi.uploadAvatarByFilePath(avatarFile.getAbsolutePath(), new DbManager.UpdateCallback() {
                                @Override
                                public <T> void onDataUpdated(T accountInfo) {
                                    if (avatarPreference != null) {
                                        avatarPreference.setImageBitmap(circleAvatar(avatar));
                                    }
                                    if (accountInfo != null) {
                                        if (avatarPreference != null) {
                                            avatarPreference.setImageUrl(((AccountBean) accountInfo).getAvatar());
                                        }
                                    }
                                    dismissSavingDialog();
                                }

                                @Override
                                public void onDataUpdateFail(int errorCode) {
                                    if (errorCode == 20003) {
                                        ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_image_failed, 0);
                                    } else {
                                        ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_failed, 0);
                                    }
                                    dismissSavingDialog();
                                }
                            });
                        }

                        @Override
                        public <T> void onResult(T result) {
                            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_failed, 0);
                            dismissSavingDialog();
                        }
                    });
                    // Returns so the success path does not fall through into the default branch.
                    return;
                } else {
                    ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.save_failed, 0);
                }
            default:
                break;
        }
    }

    /**
     * The file write and compression run through TaskExecutor, so the callback fires on the thread
     * that task uses, not necessarily the UI thread.
     */
    private void saveAvatar(final Bitmap bitmap, final File file, final DbManager.Callback2 callback) {
        TaskExecutor.getInstance().postNormal(new Runnable() {
            @Override
            public void run() {
                saveBitmapToFile(file, bitmap, callback);
            }
        });
    }

    private static void saveBitmapToFile(File file, Bitmap bitmap, DbManager.Callback2 callback) {
        // Any earlier avatar is deleted first, so a failed write leaves no stale image to upload.
        if (file.exists()) {
            file.delete();
        }
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        FileOutputStream bos = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Each pass lowers JPEG quality by 10 and recompresses until the size in whole kilobytes
        // is at most 100. Integer division lets up to 103423 bytes pass: 103424 bytes gives 101
        // and another pass, while 102400 gives 100 and stops.
        while (true) {
            if ((baos.toByteArray().length / 1024) > 100) {//循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset();
                quality -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            } else {
                break;
            }
        }
        // Tracks whether the bytes reached disk, so exactly one of onResult or onComplete is
        // called.
        boolean saved = false;
        try {
            bos = new FileOutputStream(file);
            bos.write(baos.toByteArray());
            bos.flush();
            saved = true;
        } catch (FileNotFoundException e) {
            LogUtils2.error("VivoAccountActivity", "", e);
        } catch (IOException e) {
            LogUtils2.error("VivoAccountActivity", "", e);
        } finally {
            IoUtils.flushQuietly(bos);
            IoUtils.closeQuietly(bos);
            IoUtils.flushQuietly(baos);
            IoUtils.closeQuietly(baos);
            // Failure is reported with -1 from inside finally, after both streams are closed.
            if (!saved) {
                callback.onResult(-1);
            }
        }
        // Success is signalled outside the finally block, so onComplete runs only after cleanup
        // and only on a full write.
        if (saved) {
            callback.onComplete();
        }
    }

    private void dismissSavingDialog() {
        if (savingDialog != null) {
            savingDialog.dismiss();
            // Nulling the field makes repeated dismiss calls from several callbacks harmless.
            savingDialog = null;
        }
    }

    private void showSavingDialog() {
        // Each call builds a new dialog and overwrites savingDialog, so only the latest one can be
        // dismissed through the field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.saving_dialog_view, null);
        builder.setView(dialogView);
        savingDialog = builder.create();
        savingDialog.show();
    }

    /**
     * Returns a fresh empty tmpDir/avatar.jpg; errors from mkdirs or createNewFile are ignored,
     * and saveBitmapToFile creates the file again when it writes.
     */
    private File createAvatarFile() {
        File dir = new File(tmpDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = dir.getAbsolutePath() + "/avatar.jpg";
        final File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            //do nothing
        }
        return file;
    }

    public void startCrop(Uri uri) {
        // Asks a system crop activity for a square (1:1) crop; with return-data false the result
        // comes back as a URI to request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        ActivityLauncher.startActivityForResultSafely(this, intent, 3);
    }

    /**
     * Returns null for a null context or URI, or when decoding fails. The orientation column from
     * the content provider is read first, in its own try, so a provider without that column still
     * lets the image decode with no rotation.
     */
    private Bitmap loadBitmap(Context context, Uri uri) {
        Bitmap bm = null;
        if (context == null || uri == null) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        InputStream in = null;
        int orientation = 0;
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, new String[]{
                    "_id",
                    "orientation",
                    "width",
                    "height"
            }, null, null, null);
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
                cursor.getInt(cursor.getColumnIndex("width"));
                cursor.getInt(cursor.getColumnIndex("height"));
            }
        } catch (Exception e) {
            //do nothing
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            // RGB_565 halves memory per pixel compared with ARGB_8888, at the cost of the alpha
            // channel.
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            int maxLength = 860;
            op.inSampleSize = 1;
            in = cr.openInputStream(uri);
            bm = BitmapFactory.decodeStream(in, null, op);
            // An image larger than 860 on either side is scaled to exactly 860 by 860 regardless
            // of aspect: 1200 by 900 becomes 860 by 860, while 800 by 600 is kept as is.
            if (bm != null && (bm.getWidth() > maxLength || bm.getHeight() > maxLength)) {
                Bitmap bitmap = Bitmap.createScaledBitmap(bm, maxLength, maxLength, true);
                bm = bitmap;
            }
        } catch (Exception e) {
            //do nothing
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
        if (bm != null) {
            // Rotation is applied after the size cap, so the rotated image is also at most 860 on
            // each side.
            bm = rotateBitmap(bm, orientation);
            LogUtils2.debug("ming", "bm :" + bm.getHeight() + ", " + bm.getWidth());
            return bm;
        }

        return null;
    }

    /**
     * Orientation is in degrees; 0 or a null bitmap returns the input unchanged. For 90 degrees,
     * an 860 by 600 bitmap comes back as 600 by 860.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (orientation == 0 || bitmap == null) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        android.graphics.Matrix m = new android.graphics.Matrix();
        m.postRotate(orientation);
        Bitmap returnedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        // The source bitmap is recycled, so callers must use only the returned bitmap from then
        // on.
        bitmap.recycle();
        return returnedBitmap;
    }

    private Bitmap circleAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        //剪切头像图片
        try {
            // Scales to a size-by-size square, with width and height scaled separately. For
            // example, a size of 120 px and an 860 by 860 input gives a ratio of about 0.1395 on
            // both axes.
            int size = getResources().getDimensionPixelSize(R.dimen.personal_avatar_image_size);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float ratio_w = (float) size / w;
            float ratio_h = (float) size / h;
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.postScale(ratio_w, ratio_h);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);

            // 裁剪为圆形图片
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Bitmap dstBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dstBitmap);
            // The opaque circle acts as a mask: with SRC_IN, the next draw keeps bitmap pixels
            // only where the circle was painted, and everything else stays transparent.
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);

            return dstBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onAccountInfoResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int state = json.optInt("stat");
            // Status 20002 means the cached token must be dropped.
            if (state == 20002) {
                //需要清空本地缓存
                AccountUtils.clearTokenCache();
            }
            LogUtils2.debug("VivoAccountActivity", "state:" + state);
        } catch (JSONException e) {
            //解析失败的时候也需要反注册
            //do nothing
        }
        // Runs after both a parsed and a failed reply, so the listener is removed after the first
        // response in every case.
        AccountUtils.unregisterRemoteResultListener(this);
    }
}
