package com.vivo.agent.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;

/**
 * Chooses the app that plays music asked for by voice. The choice is stored as the app's package
 * under "music_source", where the music executor and the usage report read it; the system music
 * app is the default.
 */
public class MusicSourceSettingActivity extends Activity {
    public static final String KEY_MUSIC_SOURCE = "music_source";
    public static final String DEFAULT_SOURCE = "com.android.bbkmusic";

    private static final String[] PACKAGES = {
            DEFAULT_SOURCE,
            "com.tencent.qqmusic",
            "com.tencent.qqmusicpad",
            "com.netease.cloudmusic",
            "com.kugou.android"
    };
    private static final int[] NAMES = {
            R.string.music_source_i_music,
            R.string.music_source_qq_music,
            R.string.music_source_qq_music_pad,
            R.string.music_source_net_music,
            R.string.music_source_cool_music
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_source_setting);
        setTitle(R.string.music_source_setting_title);
        RadioGroup group = findViewById(R.id.music_source_group);
        String current = (String) AgentPreferences.getDefaultValue(KEY_MUSIC_SOURCE, DEFAULT_SOURCE);
        if (TextUtils.isEmpty(current)) {
            current = DEFAULT_SOURCE;
        }
        for (int i = 0; i < PACKAGES.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setTag(PACKAGES[i]);
            button.setText(NAMES[i]);
            group.addView(button);
            if (PACKAGES[i].equals(current)) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            RadioButton checked = radioGroup.findViewById(checkedId);
            if (checked != null) {
                AgentPreferences.putDefaultValue(KEY_MUSIC_SOURCE, checked.getTag());
            }
        });
    }
}
