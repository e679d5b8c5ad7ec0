/*
 * Downloads one image URL and saves it into a folder under the shared Pictures directory,
 * reporting the outcome to the given handler. run sends URLs ending in ".gif" through a raw file
 * download that is copied unchanged, and decodes everything else to a Bitmap that is re-encoded as
 * JPEG. Success sends message 5 with the formatted notice under "toasttext". An empty URL, failed
 * download or save error sends an empty message 6. The save helpers overwrite imageFile and
 * saveFolder, so these fields hold only the latest save's paths.
 */
package com.vivo.agent.util;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageTask implements Runnable {
    private final String TAG = "SaveImageTask";
    private File imageFile;
    private String imageUrl;
    private Handler mHandler;
    private File saveFolder;


    public SaveImageTask(Handler handler, String imageUrl) {
        mHandler = handler;
        this.imageUrl = imageUrl;
    }

    /**
     * Copies the downloaded temporary file byte for byte, so a GIF keeps its frames.
     */
    private void saveGifToGallery(File tmpFile, String suffix) {

        File file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsoluteFile();

        Resources mResource = AgentApplication.getContext().getResources();
        String saveImageFolder = mResource.getString(R.string.save_image_folder);
        saveFolder = new File(file, saveImageFolder);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }
        // The file name is the current time in milliseconds followed by the suffix.
        String imageName = System.currentTimeMillis() + suffix;
        imageFile = new File(saveFolder, imageName);
        try {
            IoUtils.copyFile(tmpFile, imageFile);

            String remindInfo = String.format(
                    AgentApplication.getContext().getResources()
                            .getString(R.string.download_image_success),
                    saveFolder.getPath());
            Bundle bundle = new Bundle();
            bundle.putString("toasttext", remindInfo);
            // The handler receives what 5 with the notice, formatted from the resource string and
            // the folder path, under "toasttext".
            Message msg = mHandler.obtainMessage();
            msg.what = 5;
            msg.setData(bundle);
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            LogUtils2.e("SaveImageTask", "", e);
            LogUtils2.e(TAG, "Save image failed: " + e.toString());
            // Failure sends 6 with no data, the same code run uses for a failed download.
            mHandler.sendEmptyMessage(6);
        }

        // Asks the media scanner to index the new file so it shows up in gallery apps.
        ActivityLauncher.sendBroadcastSafely(AgentApplication.getContext(), new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
                imageFile.getPath()))));
    }

    private void saveBitmapToGallery(Bitmap bitmap, String suffix) {
        File file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        Resources mResource = AgentApplication.getContext().getResources();
        String saveImageFolder = mResource.getString(R.string.save_image_folder);
        saveFolder = new File(file, saveImageFolder);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }

        String imageName = System.currentTimeMillis() + suffix;
        imageFile = new File(saveFolder, imageName);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(imageFile);
            // Always JPEG at quality 100 whatever the source format, matching the ".jpg" suffix
            // run passes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();

            String remindInfo = String.format(
                    AgentApplication.getContext().getResources()
                            .getString(R.string.download_image_success),
                    saveFolder.getPath());
            Bundle bundle = new Bundle();
            bundle.putString("toasttext", remindInfo);
            Message msg = mHandler.obtainMessage();
            msg.what = 5;
            msg.setData(bundle);
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            LogUtils2.e("SaveImageTask", "", e);
            LogUtils2.e(TAG, "Save image failed: " + e.toString());
            mHandler.sendEmptyMessage(6);
        } finally {
            // Closing in finally releases the stream on both success and failure; a close error is
            // only logged.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    LogUtils2.e("SaveImageTask", "", e);
                }
            }
        }

        ActivityLauncher.sendBroadcastSafely(AgentApplication.getContext(), new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
                imageFile.getPath()))));
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(imageUrl)) {
            // The suffix test is case-sensitive and covers the whole URL, so "a.gif" takes the
            // file path while "a.GIF" or "a.gif?x=1" are decoded and saved as JPEG.
            if (imageUrl.endsWith(".gif")) {
                File tmpFile = ImageLoader.getInstance().downloadFile(AgentApplication.getContext(), imageUrl);
                if (tmpFile != null) {
                    saveGifToGallery(tmpFile, ".gif");
                } else {
                    mHandler.sendEmptyMessage(6);
                }
            } else {
                Bitmap bitmap = ImageLoader.getInstance().downloadBitmap(AgentApplication.getContext(), imageUrl);
                if (bitmap != null) {
                    saveBitmapToGallery(bitmap, ".jpg");
                } else {
                    mHandler.sendEmptyMessage(6);
                }
            }
        } else {
            // A null or empty URL reports failure without downloading.
            mHandler.sendEmptyMessage(6);
        }

    }
}
