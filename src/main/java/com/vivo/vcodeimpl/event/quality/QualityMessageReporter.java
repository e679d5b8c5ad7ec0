/*
 * A quality-report strategy that posts a delayed message 102 to the "QualityManager" thread; the
 * handler of that message lives elsewhere. start and startForDay pick a random delay under five
 * hours, or 30 seconds in inner test mode. scheduleReport posts only when reporting is allowed and
 * no such message is already queued. stop does nothing, so a queued message stays.
 */
package com.vivo.vcodeimpl.event.quality;

import android.os.Message;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.core.ThreadScheduler;

import java.util.Random;

public class QualityMessageReporter implements QualityEventManager.QualityStrategy {

    private static final String TAG = RuleUtil.genTag(QualityMessageReporter.class);


    @Override
    public void start() {
        Random random = new Random();
        // nextInt(18000000) gives 0 up to just under five hours in milliseconds; the int product
        // fits in an int.
        scheduleReport("init", TestUtil.isInnerTestMode() ? 30*1000L : random.nextInt(5*60*60*1000));
    }

    @Override
    public void startForDay(String today) {
        Random random = new Random();
        long delay = TestUtil.isInnerTestMode() ? 30*1000L : random.nextInt(5*60*60*1000);
        scheduleReport("onAnotherDay " + today, delay);
    }

    @Override
    public void stop() {

    }

    private void scheduleReport(String reason, long delay) {

        LogUtil.d(TAG, StringUtil.concat(reason, " delay ", delay, " ms"));
        if (!ConfigChecker.isReportAllowed()) {
            return;
        }
        // This check keeps start and a day change from queuing two reports; the later caller's
        // reason is dropped.
        if (!ThreadScheduler.getInstance().hasCommonMessage("QualityManager", 102)) {
            LogUtil.i(TAG, "ready to tryReport by " + reason);
            Message message = Message.obtain();
            message.what = 102;
            // The reason travels in obj for the message handler.
            message.obj = reason;
            ThreadScheduler.getInstance().postCommonMessageObject("QualityManager", message, delay);
        } else {
            LogUtil.i(TAG, "tryReport has run, skip by " + reason);
        }
    }

}
