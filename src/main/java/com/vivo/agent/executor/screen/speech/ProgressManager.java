/*
 * Tracks how far text-to-speech playback has got through a list of text fragments, counting in
 * characters of the whitespace-collapsed text. The constructor builds the fragments with running
 * start and end offsets, and the player pulls them one at a time through nextFragmentText. Speech
 * SDK events 6003 report synthesized byte totals per fragment, from which the total byte size,
 * total seconds and poll interval of the whole text are extrapolated. Events 6002 report played
 * frames, which move playedProgress forward. Seeks (setPlayedProgress, advanceProgress,
 * rewindProgress) snap back to the nearest earlier punctuation and set currentIndex one below the
 * target fragment, so the next nextFragmentText call resumes there. Seconds are always derived as
 * bytes divided by doubleBufferSize, and all progress updates stop while calculateEnabled is
 * false.
 */
package com.vivo.agent.executor.screen.speech;

import android.os.Bundle;

import com.vivo.agent.content.model.screen.bean.TextContentBean;
import com.vivo.agent.util.LogUtils2;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.tts.api.ISynthesizeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 计算文本播报的时长，拼接文本等
 *
 */

public class ProgressManager implements ISynthesizeListener {
    /**
     * 已计算过字节数的片段
     */
    private final List<Fragment2> calculatedFragments = new ArrayList<>();
    /**
     * 外部传入的被分割的文本片段
     */
    private List<TextContentBean> textList;
    /**
     * 内置的片段
     */
    private List<Fragment2> fragments;
    /**
     * Seconds are computed as bytes divided by doubleBufferSize; for example, a bufferSize of
     * 16000 gives 32000 bytes per second of audio.
     */
    private final int bufferSize;
    private final int doubleBufferSize;
    /**
     * 当前播放文本片段总长度
     */
    private int totalLength;
    /**
     * 当前播放文本总时长
     */
    private int totalSeconds;
    /**
     * 当前播放文本总大小
     */
    private int totalBytes;
    /**
     * 当前播放文本片段的index
     */
    private volatile int currentIndex = -1;
    /**
     * CurrentProgress在文本片段中的位置
     */
    private volatile int positionInFragment = 0;
    /**
     * This is the character position across the whole text, normally between 0 and totalLength.
     */
    private final AtomicInteger playedProgress = new AtomicInteger(0);
    /**
     * 当前播放开始进度
     */
    private int alreadyPlayedSecond;
    /**
     * 当前播放的时长
     */
    private volatile int currentPlayedSecond;
    /**
     * It is recomputed in each 6003 event from the current fragment's share of totalSeconds and
     * its frame count.
     */
    private volatile int pollInterval = 500;
    /**
     * When false, setPlayedProgress and onEvent return early; it is cleared by setPaused(true) and
     * pauseCalculate.
     */
    private volatile boolean calculateEnabled = true;
    private long lastEventTime;
    /**
     * 当前播放文本已经缓存的大小
     */
    private volatile int bufferedBytes;
    private volatile Fragment2 currentFragment;
    /**
     * It is set by sumLengthUpTo(index), which includes the fragment's own length, so it holds the
     * character count up to the end of the current fragment, and 6002 events use it as the target
     * position.
     */
    private volatile int fragmentStartProgress;
    /**
     * This is the frame count reported by the previous 6002 event; it is reset to 0 whenever a new
     * fragment starts, so per-event deltas start fresh.
     */
    private int lastFrameCount = 0;
    /**
     * 源文本
     */
    private String sourceText;
    /**
     * 播放暂停中
     */
    private volatile boolean paused = false;
    /**
     * The ratio scales only the seek deltas in advanceProgress and rewindProgress, not the
     * event-driven progress.
     */
    private float speedRatio = 1.0f;
    /**
     * 是否已经达到文本片段末尾
     */
    private boolean atEnd = false;

    /**
     * The fragments are built at once, so texts must be non-null, and each item's text must be
     * non-null for replaceAll.
     */
    public ProgressManager(List<TextContentBean> texts, int bufferSize) {
        this.textList = texts;
        this.bufferSize = bufferSize;
        this.doubleBufferSize = bufferSize * 2;
        buildFragments(texts);
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSpeedRatio(float ratio) {
        this.speedRatio = ratio;
        // A new speed makes earlier byte measurements invalid, so the totals are cleared and
        // rebuilt from later 6003 events.
        resetFragments();
    }

    public void resetFragments() {
        calculatedFragments.clear();
        // The re-seek runs before totalBytes is zeroed, so setPlayedProgress still uses the old
        // byte total to compute bufferedBytes.
        setPlayedProgress(playedProgress.get());
        totalSeconds = 0;
        totalBytes = 0;
    }

    public void advanceFragment() {
        // 按当前进度重新定位片段，再移动到下一片段
        int progress = playedProgress.get();
        // The seek leaves currentIndex one below the fragment holding the progress; the increment
        // makes the next nextFragmentText return the fragment after that one. At 0 or totalLength
        // the index stays at -1, so playback restarts from the first fragment.
        setPlayedProgress(progress);
        if (this.calculateEnabled && progress != 0 && progress != totalLength) {
            currentIndex++;
        }
    }

    /**
     * 设置当前是否暂停，暂停时，会暂停调用setPlayedProgress的设置
     */
    public void setPaused(boolean paused) {
        // A paused flag also stops resumeCalculate from re-enabling the calculation until
        // setPaused(false) is called.
        this.paused = paused;
        this.calculateEnabled = !paused;
    }

    public void advanceProgress(int second) {
        int progress;
        // Converts seconds to characters at the average rate, then scales by speed. Example:
        // totalLength 1000, totalSeconds 200, 10 s at ratio 1.5 gives 75 characters. Meaningful
        // only after a 6003 event has set totalSeconds; until then the position stays.
        int deltaLength = totalSeconds == 0 ? 0 : (int) (totalLength * 1.0 * second / totalSeconds);
        deltaLength = (int) (deltaLength * speedRatio);

        // The clamped value is handed to setPlayedProgress, which snaps it to punctuation;
        // reaching totalLength resets the position to the start and sets atEnd.
        progress = playedProgress.addAndGet(deltaLength);
        progress = progress > totalLength ? totalLength : progress;

        setPlayedProgress(progress);
    }

    public void rewindProgress(int second) {
        int progress;
        // The same seconds-to-characters conversion as advanceProgress, applied backwards;
        // clamping at 0 makes setPlayedProgress reset to the start.
        int deltaLength = totalSeconds == 0 ? 0 : (int) (totalLength * 1.0 * second / totalSeconds);
        deltaLength = (int) (deltaLength * speedRatio);

        progress = playedProgress.addAndGet(-deltaLength);
        progress = progress < 0 ? 0 : progress;

        setPlayedProgress(progress);
    }

    public void resumeCalculate() {
        // While paused this does nothing, so only setPaused(false) re-enables the calculation
        // after a pause.
        if (!paused) {
            this.calculateEnabled = true;
        }
    }

    public void pauseCalculate() {
        if (!paused) {
            this.calculateEnabled = false;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String nextFragmentText() {
        // The index advances even when "" is returned, which happens past the last fragment or
        // when positionInFragment lies outside the fragment.
        currentIndex++;
        if (currentIndex < fragments.size()) {
            currentFragment = fragments.get(currentIndex);
            fragmentStartProgress = sumLengthUpTo(currentIndex);
            String currentFragmentString = currentFragment.text;
            if (positionInFragment >= 0 && positionInFragment < currentFragmentString.length()) {
                // Text is returned from the seek position onward; for example, "Hi, there" with
                // position 2 gives ", there", and frameSecond becomes 7, the spoken character
                // count that calcAverageSecond uses as a weight.
                String ttsText = currentFragmentString.substring(positionInFragment);
                if (positionInFragment == 0) {
                    currentFragment.frameSecond = currentFragment.length;
                } else {
                    currentFragment.frameSecond = ttsText.length();
                }
                currentFragment.highlightStart = positionInFragment;
                lastFrameCount = 0;
                // Clearing the offset makes every later fragment start from its first character
                // until the next seek.
                positionInFragment = 0;
                lastEventTime = 0;
                return ttsText;
            }
        }
        return "";
    }

    public String peekNextText() {
        // This only looks ahead; currentIndex is not changed.
        if (currentIndex + 1 < fragments.size()) {
            return fragments.get(currentIndex + 1).text;
        }
        return "";
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getCurrentPlayedSecond() {
        return currentPlayedSecond;
    }

    public int getPlayedProgress() {
        return playedProgress.get();
    }

    public int getTotalSecond() {
        return totalSeconds;
    }

    public int setPlayedProgressValue(int progress) {
        playedProgress.set(progress);
        // Characters are converted to seconds as progress / totalLength × totalBytes /
        // doubleBufferSize; for example, 250 of 1000 characters with 3,200,000 bytes at 32000
        // bytes per second gives 25.
        currentPlayedSecond = (int) (progress * 1.0 * totalBytes / totalLength / doubleBufferSize);
        return currentPlayedSecond;
    }

    public int calcBufferedProgress(int progressValue) {
        return (int) (progressValue * 1.0 * totalBytes / totalLength / doubleBufferSize);
    }

    /**
     * 面对外部设置已经播放的进度进行校正
     *
     * @param progress 进度
     */
    public void setPlayedProgress(int progress) {
        LogUtils2.debug("ProgressManager", "setPlayedProgress progress =" + progress + ",mCalculateProgressEnable=" + calculateEnabled);
        // atEnd is cleared even when the calculation is disabled and nothing else changes.
        atEnd = false;
        if (!calculateEnabled) {
            return;
        }
        if (progress == totalLength) {
            atEnd = true;
        }
        // Both the start and the end reset to the beginning; for the end case atEnd stays true, so
        // callers can tell a finished text from a seek to 0. An empty fragment list makes
        // fragments.get(0) throw.
        if (progress == 0 || progress == totalLength) {
            calculatedFragments.clear();
            currentIndex = -1;
            currentFragment = fragments.get(0);
            positionInFragment = 0;
            playedProgress.set(0);
            bufferedBytes = 0;
            alreadyPlayedSecond = 0;
            currentPlayedSecond = 0;
        } else {
            // For example, with fragments [0,100) and [101,181), progress 130 falls in fragment 1
            // at local index 29; if the nearest earlier punctuation is at 20, playedProgress
            // becomes 121 and currentIndex 0.
            int fragmentIndex = findFragmentIndex(progress);
            currentIndex = fragmentIndex - 1;
            fragmentStartProgress = sumLengthUpTo(fragmentIndex);
            currentFragment = fragments.get(fragmentIndex);
            positionInFragment = findPunctuationNear(progress, fragmentIndex);
            playedProgress.set(currentFragment.start + positionInFragment);
            // The bytes are scaled by the character ratio, so the seconds below follow the same
            // bytes-per-second rule as the other conversions.
            bufferedBytes = (int) ((currentFragment.start + positionInFragment) * 1.0 / totalLength * totalBytes);
            alreadyPlayedSecond = bufferedBytes / doubleBufferSize;
            currentPlayedSecond = alreadyPlayedSecond;
        }
        LogUtils2.debug("ProgressManager", "setPlayedProgress mPositionInFragment=" + positionInFragment +
                ",mCurrentTextFragment.mStart=" + currentFragment.start +
                ",mAlreadyBuffedByteLength=" + bufferedBytes +
                ",mAlreadyPlayedSecond=" + alreadyPlayedSecond +
                ",mCurrentPlayedSecond=" + currentPlayedSecond +
                ",mCurrentPlayedProgress=" + playedProgress.get());
    }

    /**
     * 重置相关播放标识，将进度播放位置移动至0
     */
    public void resetPlayedProgress() {
        // This is the same reset as the start branch of setPlayedProgress, but it runs even when
        // the calculation is disabled and leaves atEnd as it was.
        calculatedFragments.clear();
        currentIndex = -1;
        currentFragment = fragments.get(0);
        positionInFragment = 0;
        playedProgress.set(0);
        bufferedBytes = 0;
        alreadyPlayedSecond = 0;
        currentPlayedSecond = 0;
        LogUtils2.debug("ProgressManager", "resetPlayedProgress");
    }

    /** Back to the state of a new text: not paused, not at the end, progress counted again. */
    public void resetState() {
        // Progress, fragments and byte totals are left as they are.
        paused = false;
        atEnd = false;
        calculateEnabled = true;
        lastFrameCount = 0;
    }

    public void releaseTexts(){
        // Once the texts are released, isSameText returns false for every input.
        textList = null;
    }

    /**
     * 是否到达片段结尾，onEvent 中百分比等于100且为最后一个片段时置为 true；需要在后续操作之前执行该方法，因为onEvent会重设该值为false
     *
     * @return 是否到达片段尾
     */
    public boolean isFragmentFinished() {
        return atEnd;
    }

    public boolean isCalculateEnabled() {
        return calculateEnabled;
    }

    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onBufferProgress(int begPos, int endPos, int progress, byte[] info) {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onPlayProgress(int begPos, int endPos, int progress) {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onPlayCompleted() {
        // The starting second is rebased on the bytes counted so far, and the frame counter is
        // cleared so the next fragment's 6002 deltas start at 0.
        if (calculateEnabled) {
            alreadyPlayedSecond = bufferedBytes / doubleBufferSize;
        }
        lastEventTime = 0;
        lastFrameCount = 0;
    }

    @Override
    public void onEvent(int eventType, Bundle bundle) {
        // Every event, including end detection, is ignored while the calculation is disabled.
        if (!calculateEnabled) {
            return;
        }
        // 合成信息事件
        if (6003 == eventType) {
            String type = bundle.getString("key_total_byte_type");
            int totalByte = bundle.getInt("key_total_byte");
            if ("absolute".equals(type) || "calculate".equals(type)) {
                // Frames are whole seconds of audio, at least 1; for example, 100000 bytes at
                // 32000 gives 3, and 20000 bytes gives 1.
                int frameCount = totalByte < doubleBufferSize ? 1 : totalByte / doubleBufferSize;
                // "calculate" events only raise the frame count and do not add to bufferedBytes,
                // while "absolute" events set the count and add their bytes.
                if ("calculate".equals(type)) {
                    currentFragment.frameCount = Math.max(currentFragment.frameCount, frameCount);
                } else {
                    currentFragment.frameCount = frameCount;
                    bufferedBytes += totalByte;
                }
                // A fragment is counted once in the average, however many 6003 events it gets.
                if (!calculatedFragments.contains(currentFragment)) {
                    calculatedFragments.add(currentFragment);
                }
                currentFragment.totalByte = totalByte;
                // The whole-text byte estimate only grows until resetFragments; for example,
                // 320000 bytes over 100 spoken characters of a 1000-character text gives 3,200,000
                // bytes, or 100 s at 32000.
                totalBytes = Math.max(calcAverageSecond(), totalBytes);
                totalSeconds = totalBytes / doubleBufferSize;
                // The interval is the fragment's share of total time in ms, capped at frameCount
                // seconds; for example, 100 of 1000 characters of 200 s gives 20000, capped to
                // 3000 with 3 frames, and with bufferSize 16000 the poll interval is 3000 × 16 / 3
                // = 16000. bufferSize / 1000 is integer division.
                int interval = (int) (currentFragment.length * (totalSeconds * 1000.0) / totalLength);
                interval = interval > currentFragment.frameCount * 1000 ? currentFragment.frameCount * 1000 : interval;
                //把播放一个数据集的时间转换为一次所需的时间
                pollInterval = (interval * (bufferSize / 1000)) / currentFragment.frameCount;
                // This runs only while no starting second is known, for example after a seek to 0,
                // and estimates it from the character ratio.
                if (alreadyPlayedSecond == 0) {
                    alreadyPlayedSecond = (int) (playedProgress.get() * 1.0 * totalSeconds / totalLength);
                }
            }
        }

        // 播放进度事件
        if (6002 == eventType) {
            atEnd = false;
            int frameCount = bundle.getInt("key_frame_count");
            int percent = bundle.getInt("key_percent");
            // No 6003 event has arrived for this fragment yet, so there is no frame count to
            // spread the characters over.
            if (currentFragment.frameCount == 0) {
                // waiting for data arrives.
                return;
            }
            int progress = playedProgress.get();

            if (frameCount != 0) {
                int deltaFrameCount = frameCount - lastFrameCount;
                double playedFrameCount = deltaFrameCount * 1.0 / bufferSize;

                int totalFrameCount = Math.abs(currentFragment.frameCount - frameCount / bufferSize);
                int remainingLength = fragmentStartProgress - playedProgress.get();
                // The characters left to the fragment end are divided over the frames left, then
                // multiplied by the frames just played. For example, with the fragment ending at
                // 300, played 240, frameCount 5, bufferSize 16000, and an event count of 32000
                // from 0, totalFrameCount is 3, so the step is ceil(60 / 3 × 2) = 40 and progress
                // becomes 280.
                int progressStep = totalFrameCount > 0 ? (int) Math.ceil(remainingLength / (float) totalFrameCount * playedFrameCount) : 0;
                progress = playedProgress.get() + progressStep;

                if (progress > totalLength) {
                    progress = totalLength;
                }
                currentPlayedSecond = (int) (progress * 1.0 * totalBytes / totalLength / doubleBufferSize);
                if (currentPlayedSecond > totalSeconds) {
                    currentPlayedSecond = totalSeconds;
                }

                lastFrameCount = frameCount;
            }

            // 和mCurrentFragmentIndex比较，进一步校正
            if (percent == 100 && currentIndex == fragments.size() - 1) {
                LogUtils2.debug("ProgressManager", "onEvent progress=" + progress +
                        ",mTextLength=" + totalLength + ",percent=" + percent +
                        ",mCurrentFragmentIndex=" + currentIndex +
                        ",mTextFragments.size()=" + fragments.size());
                progress = totalLength;
                currentPlayedSecond = totalSeconds;
                atEnd = true;
            }
            playedProgress.set(progress);
        }
    }

    @Override
    public void onError(SpeechError error) {
        // 播报出错，将当前播报的index回退一位
        if (currentIndex > -1) {
            currentIndex--;
        }
    }

    public boolean isSameText(List<TextContentBean> texts) {
        if (texts == null || textList == null) {
            return false;
        }
        // Only the sizes and the text at one random index are compared, so two equal-size lists
        // that differ elsewhere can still count as the same; an empty list never matches.
        if (texts.size() != textList.size()) {
            return false;
        }

        // 随机选择一个元素比较，降低比较耗时
        int size = texts.size();
        if (size == 0) {
            return false;
        }
        Random random = new Random();
        int index = random.nextInt(size);
        return texts.get(index).getText().equals(textList.get(index).getText());
    }

    /**
     * 将外部传入的文本列表转换为内置的片段，以便后续的计算
     */
    private void buildFragments(List<TextContentBean> texts) {
        fragments = new ArrayList<>();
        int start = 0;
        int end = 0;
        for (int i = 0, length = texts.size(); i < length; i++) {
            TextContentBean text = texts.get(i);
            Fragment2 textFragment = new Fragment2();
            // Runs of whitespace become one space and the ends are trimmed, so all lengths and
            // offsets refer to this spoken form, not the source text.
            textFragment.text = text.getText().replaceAll("\\s+", " ").trim();
            int fragmentLength = textFragment.text.length();

            int start1 = text.getStart();
            text.getEnd();

            // The first fragment starts at its bean's start; each later one starts one past the
            // previous end, unless both that end and the bean's start are 0. For example, lengths
            // 10 and 5 from start 0 give [0,10) and [11,16) with totalLength 15.
            if (i > 0) {
                if (start1 != 0 || start != 0) {
                    start++;
                }
            } else {
                start = start1;
            }
            end = start + fragmentLength;
            textFragment.start = start;
            textFragment.end = end;
            textFragment.index = i;
            textFragment.length = fragmentLength;
            start = end;

            totalLength += textFragment.length;
            fragments.add(textFragment);
        }
    }

    /**
     * 根据当前的进度，找到当前进度的文本片段；找不到时返回最后一个片段
     *
     * @param currentProgress 当前的进度
     */
    private int findFragmentIndex(int currentProgress) {
        int index;
        // Ranges are half-open; a position in a one-character gap between fragments, or past every
        // fragment, matches none and falls back to the last fragment.
        for (index = 0; index < fragments.size(); index++) {
            Fragment2 textFragment = fragments.get(index);
            if (currentProgress >= textFragment.start && currentProgress < textFragment.end) {
                break;
            }
        }
        if (index == fragments.size()) {
            index -= 1;
        }

        return index;
    }

    /**
     * 根据当前的进度，在当前进度所对应的文本片段内向前寻找标点
     *
     * @param currentProgress    当前的进度
     * @param currentFragmentIdx 当前的文本片段，是根据currentProgress得到的
     * @return 标点在片段内的位置，找不到时为0
     */
    private int findPunctuationNear(int currentProgress, int currentFragmentIdx) {
        Fragment2 textFragment = fragments.get(currentFragmentIdx);

        String fragmentText = textFragment.text;
        int fragmentTextSize = fragmentText.length();
        // A position equal to totalLength is moved back one character, so the search starts inside
        // the text.
        int progress = currentProgress == totalLength ? currentProgress - 1 : currentProgress;
        progress -= textFragment.start;
        LogUtils2.debug("ProgressManager", "calculateNearPunctuationByProgress progress=" + progress +
                ",fragmentIndex=" + currentFragmentIdx +
                ",fragmentTextSize=" + fragmentTextSize +
                ",fragment.mStart=" + textFragment.start);
        // The search walks backwards to the nearest character from the punctuation list and
        // returns its index within the fragment; with none found, or a position before the
        // fragment start, it returns 0, the fragment start.
        while (progress >= 0 && progress < fragmentTextSize) {
            String text = String.valueOf(fragmentText.charAt(progress));
            if ("\uff0c,\u3002\uff1b;!\uff01?\uff1f\u2026".contains(text)) {
                return progress;
            }
            progress--;
        }
        return 0;
    }

    private synchronized int calcAverageSecond() {
        int sumTotalByte = 0;
        int sumFrameSecond = 0;
        for (Fragment2 fragment : this.calculatedFragments) {
            sumTotalByte += fragment.totalByte;
            sumFrameSecond += fragment.frameSecond;
        }
        // Bytes are extrapolated as sumTotalByte × totalLength / sumFrameSecond, which assumes
        // every character costs the same bytes as in the fragments measured so far.
        double totalLengthRatio = sumFrameSecond * 1.0 / totalLength;
        return (int) (sumTotalByte / totalLengthRatio);
    }

    private int sumLengthUpTo(int index) {
        int sum = 0;
        // The index is included, so the result is the character count through the end of that
        // fragment; for example, with lengths 10 and 5, index 0 gives 10.
        for (int i = 0; i <= index; i++) {
            sum += fragments.get(i).length;
        }
        return sum;
    }

    /**
     * 文本片段
     */
    private class Fragment2 {
        public int index;
        public String text;
        public int start;
        public int end;
        public int length;
        public int totalByte;
        public int frameCount;
        public int frameSecond;
        public int highlightStart = 0;

        @Override
        public String toString() {
            return "mIndex=" + index +
                    ", mStart=" + start +
                    ", mEnd=" + end +
                    ", mLength=" + length +
                    ", mHighlightStart=" + highlightStart +
                    ", mTotalByte=" + totalByte +
                    ", mText='" + text;
        }
    }
}
