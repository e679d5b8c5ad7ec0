package com.vivo.agent.view.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.view.BaseActivity;
import com.vivo.agent.view.activities.speakersettings.SpeakerSettingsViewModel;
import com.vivo.agent.view.activities.speakersettings.SpeakerVoiceAdapter;

/**
 * The voice tone (speaker) settings page, opened from the settings home: the speakersettings
 * lists of classical and elite voices, where a tap chooses the broadcast voice.
 */
public class SpeakerSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_settings);
        setTitleText(getString(R.string.speaker_settings_title));
        AgentPreferences.putDefaultValue("first_show_new_voice", false);
        SpeakerSettingsViewModel viewModel = new ViewModelProvider(this).get(SpeakerSettingsViewModel.class);
        viewModel.message.observe(this, text -> ToastUtils.showToast(this, text, Toast.LENGTH_SHORT));
        RecyclerView list = findViewById(R.id.rv_speaker_pages);
        list.setLayoutManager(new LinearLayoutManager(this));
        SpeakerVoiceAdapter adapter = new SpeakerVoiceAdapter(this);
        list.setAdapter(adapter);
        adapter.setPages(viewModel.getSpeakerPages());
        // The voices show their download buttons once the model update service is bound.
        ModelManager.getInstance(this).addBindCallback((code, message) -> adapter.notifyDataSetChanged());
    }
}
