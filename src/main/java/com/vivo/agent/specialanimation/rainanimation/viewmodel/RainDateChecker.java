/*
 * Decides whether the "content" value of a map is a time word from rain_animation_words_time whose
 * configured date or date range includes today. Each entry is split on "|" into a word and one
 * date or two dates, and today is packed into a yyyymmdd integer so that dates compare in calendar
 * order.
 */
package com.vivo.agent.specialanimation.rainanimation.viewmodel;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.specialanimation.rainanimation.callback.AnimationListener;
import com.vivo.agent.util.LogUtils2;

import java.util.Calendar;
import java.util.HashMap;

public class RainDateChecker {

    private AnimationListener listener;


    public RainDateChecker(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * 检查内容是否为时间词，且当前日期在其配置的日期内
     */
    public boolean matchesTimeWord(HashMap json) {
        // The value is cast to String; a null content matches no word and the method returns
        // false.
        String content = (String)json.get("content");
        String[] stringArray = AgentApplication.getContext().getResources().
                getStringArray(R.array.rain_animation_words_time);
        for (String waether : stringArray) {
            // The first field is the word; a second field alone is an exact date, and second and
            // third fields form a start and end.
            String[] words = waether.split("\\|");
            if (words[0].equals(content)) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the +1.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                LogUtils2.i("RainWindowViewModel", "sendMessageReal year = " + year + ", month = " + month + ", day = " + day);
                // Packs the year, month and day into one integer so that later dates compare as
                // larger numbers.
                int currentDate = year * 10000 + month * 100 + day;
                if (words.length == 2) {
                    // Integer.valueOf throws NumberFormatException if the date field is not
                    // numeric.
                    if (currentDate == Integer.valueOf(words[1])) {
                        return true;
                    }
                } else if (words.length == 3) {
                    int startDate = Integer.valueOf(words[1]);
                    int endDate = Integer.valueOf(words[2]);
                    // Both ends of the range are inclusive.
                    if (currentDate >= startDate && currentDate <= endDate) {
                        return true;
                    }
                }
                // Only the first entry whose word matches is checked; a miss there, or an entry
                // with another field count, returns false.
                break;
            }
        }
        return false;
    }
}
