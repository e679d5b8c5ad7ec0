/*
 * Carries the assistant's settings from one device to another as a single JSON payload through the
 * easy-transfer chunk callbacks. On the sending side, onInit with mode 4 gets a TransferMessage
 * from TransferMessageManager and serializes it with Gson, and onRead hands the bytes out. On the
 * receiving side, onInit with mode 5 prepares an in-memory buffer, onWrite appends to it, and
 * onWriteFinish parses and applies the whole buffer. onBackup and onRestore only report an
 * immediate start and finish.
 */
package com.vivo.agent.service.mutualtransferservice;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import vivo.app.report.ReportBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BackUpRestoreList extends DataBackupRestore {
    /**
     * Only ever created as a ByteArrayOutputStream, which the cast in onInit relies on when it
     * resets the buffer.
     */
    private OutputStream outputStream;
    private int mode;
    private byte[] payload;
    /**
     * Counts how many payload bytes onRead has already handed out.
     */
    private int readOffset;
    private String receivedJson;

    private TransferMessageManager transferManager;

    @Override
    public boolean onInit(Context context, int mode) {
        LogUtils2.debug("BackUpRestoreList", "onInit");
        this.mode = mode;
        if (transferManager == null) {
            transferManager = new TransferMessageManager();
        }
        // Modes 0 to 3 are accepted without setup, and any value outside 0 to 5 makes onInit
        // return false.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
            case 4: // 准备待读取的数据
                TransferMessage transferMessage = transferManager.buildTransferMessage();
                // getBytes uses the platform default charset, the same default that
                // outputStream.toString() uses when the receiver decodes.
                payload = new Gson().toJson(transferMessage).getBytes();
                readOffset = 0;
                return true;
            case 5: // 准备接收写入的数据
                // Resetting a reused buffer discards bytes from an earlier transfer, so they are
                // not parsed together with the new ones.
                if (outputStream == null) {
                    outputStream = new ByteArrayOutputStream();
                } else {
                    ((ByteArrayOutputStream) outputStream).reset();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onBackup(ProgressCallBack callback) {
        LogUtils2.debug("BackUpRestoreList", "onBackup");
        callback.onStart(0);
        callback.onFinish(0);
        return true;
    }

    @Override
    public void onWrite(byte[] bytes, int offset, int length) {
        LogUtils2.debug("BackUpRestoreList", "onWrite");
        try {
            // Needs onInit with mode 5 to have created the buffer; a failed write is logged and
            // reported but not rethrown, so the transfer carries on.
            outputStream.write(bytes, offset, length);
        } catch (Exception e) {
            LogUtils2.error("BackUpRestoreList", "onWrite error: " + e.getMessage());
            ReportBuilder reportBuilder = new ReportBuilder(
                    10063,
                    AppVersionUtils.getVersionName(AgentApplication.getContext()),
                    4,
                    0
            );
            reportBuilder.setSourcePackage("com.vivo.agent")
                    .setTargetPackage("com.vivo.agent")
                    .setError(1, "write error")
                    .setEventKey("10063_25")
                    .report();
        }
    }

    @Override
    public int onRead(byte[] bytes) {
        LogUtils2.debug("BackUpRestoreList", "onRead");
        // Needs onInit with mode 4 to have built the payload; returns -1 once every byte has been
        // handed out.
        if (readOffset >= payload.length) {
            return -1;
        }
        // For example, a 10-byte payload read through a 4-byte buffer returns 4, 4, 2 and then -1.
        int length = Math.min(bytes.length, payload.length - readOffset);
        try {
            System.arraycopy(payload, readOffset, bytes, 0, length);
            readOffset += length;
        } catch (Exception e) {
            LogUtils2.error("BackUpRestoreList", "onRead error: " + e.getMessage());
            ReportBuilder reportBuilder = new ReportBuilder(
                    10063,
                    AppVersionUtils.getVersionName(AgentApplication.getContext()),
                    4,
                    0
            );
            reportBuilder.setSourcePackage("com.vivo.agent")
                    .setTargetPackage("com.vivo.agent")
                    .setError(1, "read error")
                    .setEventKey("10063_25")
                    .report();
            return -1;
        }
        LogUtils2.debug("BackUpRestoreList", "onRead: length = " + length);
        return length;
    }

    @Override
    public void onWriteFinish(int code) {
        LogUtils2.debug("BackUpRestoreList", "onWriteFinish() called with: code = [" + code + "]");
        try {
            if (code>= 0) { // 成功
                Gson gson = new Gson();
                receivedJson = outputStream.toString();
                // Keys missing from the JSON keep TransferMessage's field defaults, because Gson
                // builds the object through its no-arg constructor; an empty buffer applies
                // nothing.
                if (!TextUtils.isEmpty(receivedJson)) {
                    TransferMessage transferMessage = gson.fromJson(receivedJson,
                            TransferMessage.class);
                    transferManager.applyTransferMessage(transferMessage);
                }
            } else {
                LogUtils2.error("BackUpRestoreList", "onWriteFinish code=" + code);
            }
        } catch (Exception e) {
            LogUtils2.error("BackUpRestoreList", "", e);
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so a later mode-5 onInit can still
            // reset and reuse it.
            IoUtils.closeQuietly(outputStream);
        }
    }

    @Override
    public void onReadFinish(int code) {
        super.onReadFinish(code);
        LogUtils2.debug("BackUpRestoreList", "onReadFinish");
    }

    @Override
    public boolean onRestore(ProgressCallBack callback) {
        LogUtils2.debug("BackUpRestoreList", "onRestore");
        callback.onStart(0);
        callback.onFinish(0);
        return true;
    }

    @Override
    public void onClose() {
        LogUtils2.debug("BackUpRestoreList", "onClose");
        // Dropping the manager also drops its cached TransferMessage; the next onInit creates a
        // new manager.
        if (transferManager != null) {
            transferManager = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                LogUtils2.error("BackUpRestoreList", "outputStream.close() error: " + e.getMessage());
            }
        }
    }
}
