/*
 * Drives the download control of one speaker voice row from the offline ModelManager's state. bind
 * stores the bean. If the manager is ready and the voice maps to a non-empty
 * TextHelper.toJoviName, bind registers a status listener. A ready status adds a bind callback,
 * which registers this row's download listener and sets the control to downloaded or downloadable
 * on the main thread. Download events are posted to the main thread and mapped onto
 * SpeakerDownloadView statuses, a failure re-registers the status listener, and unbind removes the
 * listeners. A click checks availability and network, then shows a view-model dialog whose confirm
 * action starts the download.
 */
package com.vivo.agent.view.activities.speakersettings;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.offline.DownloadCallback;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.offline.OfflineStatusListener;
import com.vivo.agent.offline.mlupdate.BindCallback;
import com.vivo.agent.offline.util.TextHelper;
import com.vivo.agent.util.LogUtils2;

public class VoiceViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = "VoiceViewHolder";
    public SpeakerDownloadView downloadView;
    private Context context;
    /**
     * Passed to the download dialog; true while the control offers a fresh download, false once a
     * download is running, paused, finished, or the service is not ready.
     */
    private boolean showDownloadButton = true;
    /**
     * Kept as one instance in a field so that unbind hands unregisterDownloadListener the same
     * object that was registered.
     */
    private DownloadCallback downloadListener = this::postDownloadStatus;
    /**
     * Latest readiness reported to statusListener; initDownloadView and showFirstDownloadTip read
     * it.
     */
    private boolean serviceReady = false;
    private OfflineStatusListener statusListener = new OfflineStatusListener() {
        @Override
        public void onStatus(boolean ready) {
            serviceReady = ready;
            if (serviceReady) {
                ModelManager.getInstance(AgentApplication.getContext()).addBindCallback(downloadCallback);
            } else {
                TaskExecutor.getInstance().scheduleOnMain(this::hideDownloadView);
            }
        }

        private void hideDownloadView() {
            showDownloadButton = false;
            downloadView.hide();
        }
    };
    /**
     * Ignores status and message. Each call registers downloadListener under the row's current
     * speakerPage and then sets up the control on the main thread, so bind must have set
     * speakerPage before readiness is reported.
     */
    private BindCallback downloadCallback = new BindCallback() {
        @Override
        public void onStatus(int status, String message) {
            ModelManager.getInstance(AgentApplication.getContext()).registerDownloadListener(speakerPage.getVcn(), downloadListener);
            TaskExecutor.getInstance().scheduleOnMain(this::initDownloadView);
        }

        private void initDownloadView() {
            LogUtils2.debug(TAG, "initDownloadView " + serviceReady);
            // Readiness is read again when the task runs, so a not-ready report that arrives after
            // scheduling still hides the control.
            if (serviceReady) {
                downloadView.setVisibility(View.VISIBLE);
                boolean exists = ModelManager.getInstance(AgentApplication.getContext()).isDownloaded(speakerPage.getVcn());
                // A downloaded voice shows status 3 with the control disabled; otherwise it shows
                // status 0, enabled, and the first-download tip may appear.
                if (exists) {
                    downloadView.setStatus(3);
                    downloadView.setEnabled(false);
                } else {
                    showDownloadButton = true;
                    downloadView.setStatus(0);
                    downloadView.setEnabled(true);
                    showFirstDownloadTip();
                }
            } else {
                showDownloadButton = false;
                downloadView.hide();
            }
        }
    };
    public SpeakerPageBean speakerPage;
    private SpeakerSettingsViewModel viewModel;

    public VoiceViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Fetched once here; showUnsupportedDownload and downloadSpeaker use this instance.
        viewModel = getViewModel();
        downloadView = itemView.findViewById(R.id.ll_download);
        downloadView.initViews();
        // bind later replaces this handler with the supported or unsupported one.
        downloadView.setOnClickListener(this::downloadCurrent);
    }

    private void downloadCurrent(View v) {
        // The first-download flag makes the dialog pick the first-download title and tip texts.
        boolean firstDownload = ModelManager.getInstance(context).isFirstDownload(speakerPage.getVcn());
        downloadSpeaker(firstDownload);
    }

    public SpeakerSettingsViewModel getViewModel() {
        if (viewModel == null) {
            try {
                // The provider is scoped to the activity, so rows in the same FragmentActivity
                // share one view model. If the context is not a FragmentActivity, the failed cast
                // is logged and null is returned.
                viewModel = new ViewModelProvider((FragmentActivity) context).get(SpeakerSettingsViewModel.class);
            } catch (Exception e) {
                LogUtils2.error(TAG, "error is ", e);
            }
        }
        return viewModel;
    }

    private void onDownloadStatusChanged(String voice, String status) {
        // Events name voices in TTS form, so the row's vcn is converted before comparison; events
        // for other voices still arrive with currentVoice false.
        boolean currentVoice = TextUtils.equals(voice, TextHelper.toTtsVoiceName(speakerPage.getVcn()));
        updateDownloadView(currentVoice, status);
    }

    private void postDownloadStatus(String voice, String status, int err) {
        // The error code is dropped, and every view update from a download event goes through the
        // main-thread executor.
        TaskExecutor.getInstance().scheduleOnMain(() -> onDownloadStatusChanged(voice, status));
    }

    public void bind(SpeakerPageBean bean) {
        this.speakerPage = bean;
        // When the manager is not ready, the control is hidden and no listener is registered. A
        // voice with an empty TextHelper.toJoviName shows status 0 at 30% opacity, and a click
        // only reports that download is unsupported.
        if (ModelManager.getInstance(context).isReady()) {
            if (!TextUtils.isEmpty(TextHelper.toJoviName(bean.getVcn()))) {
                registerServiceListener();
                downloadView.setAlpha(1.0f);
                downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean first = ModelManager.getInstance(context).isFirstDownload(bean.getVcn());
                        downloadSpeaker(first);
                    }
                });
            } else {
                downloadView.setStatus(0);
                downloadView.setAlpha(0.3f);
                downloadView.setOnClickListener(v -> showUnsupportedDownload(bean, v));
            }
        } else {
            downloadView.hide();
        }
    }

    private void showUnsupportedDownload(SpeakerPageBean bean, View view) {
        ToastUtils.showToast(BaseApplication.Companion.getCurrentContext(), context.getString(R.string.speaker_unsupport_download), Toast.LENGTH_SHORT);
        SpeakerSettingsViewModel viewModel = getViewModel();
        // Besides the toast, the view model shows a message that carries the voice's alias.
        viewModel.showMessage(context.getString(R.string.unsupport_download, bean.getAlias()));
    }

    private void registerServiceListener() {
        // The same statusListener object is removed again in unbind.
        ModelManager.getInstance(AgentApplication.getContext()).addStatusListener(statusListener, true);
    }

    /** The recycler takes the holder back: its listeners leave the model manager until the next bind. */
    public void unbind() {
        ModelManager.getInstance(AgentApplication.getContext()).removeStatusListener(statusListener);
        if (speakerPage != null) {
            ModelManager.getInstance(AgentApplication.getContext()).unregisterDownloadListener(speakerPage.getVcn(), downloadListener);
        }
    }

    private void updateDownloadView(boolean currentVoice, String status) {
        LogUtils2.debug(TAG, "updateDownloadView " + currentVoice + ",  " + status);
        // Maps events for this voice: "completed" gives status 3 disabled, "paused" 2 enabled,
        // "progress" 1, and "failed" 0 with the button offered. Example: a "progress" event sets
        // status 1 and showDownloadButton false, so a click then opens the dialog with that flag
        // false.
        if ("completed".equals(status)) {
            if (currentVoice) {
                downloadView.setStatus(3);
                downloadView.setEnabled(false);
                showDownloadButton = false;
            } else {
                // When another voice completes, this row re-checks its own voice and switches to
                // downloaded only if the manager reports it present.
                boolean exists = ModelManager.getInstance(AgentApplication.getContext()).isDownloaded(speakerPage.getVcn());
                if (exists) {
                    showDownloadButton = false;
                    downloadView.setStatus(3);
                    downloadView.setEnabled(false);
                }
            }
        } else if ("paused".equals(status)) {
            if (currentVoice) {
                downloadView.setStatus(2);
                downloadView.setEnabled(true);
                showDownloadButton = false;
            }
        } else if ("progress".equals(status)) {
            if (currentVoice) {
                showDownloadButton = false;
                downloadView.setStatus(1);
            }
        } else if ("failed".equals(status)) {
            if (currentVoice) {
                showDownloadButton = true;
                downloadView.setStatus(0);
            }
            // Re-registering after any failure runs readiness, the bind callback and
            // initDownloadView again, which resets the control from the manager's state.
            registerServiceListener();
        }
    }

    private void downloadSpeaker(boolean firstDownload) {
        LogUtils2.debug(TAG, "downloadSpeaker " + firstDownload);
        // If the manager reports this voice unavailable, only a long toast naming the manager's
        // current speaker appears, and nothing downloads.
        if (!ModelManager.getInstance(AgentApplication.getContext()).isAvailable(speakerPage.getVcn())) {
            ToastUtils.showToast(context, context.getString(R.string.speaker_downloading_first,
                    TextHelper.getSpeakerAlias(AgentApplication.getContext(), ModelManager.getInstance(AgentApplication.getContext()).getCurrentSpeaker())), Toast.LENGTH_LONG);
        } else {
            int networkType = NetworkUtils.getNetworkType(AgentApplication.getContext());
            // Network type 0 shows the not-connected toast, type 2 uses the wlan tip strings, and
            // any other type uses the plain tip strings. Both dialogs start this voice's download
            // on confirm and pass null as the last argument.
            if (networkType == 0) {
                ToastUtils.showToast(context, context.getString(R.string.network_not_connected), Toast.LENGTH_LONG);
            } else if (networkType == 2) {
                viewModel.showDownloadDialog((FragmentActivity) context,
                        firstDownload ? R.string.speaker_download_first_title : R.string.speaker_download_title,
                        firstDownload ? R.string.speaker_download_first_tip_wlan : R.string.speaker_download_tip_wlan,
                        showDownloadButton,
                        new Runnable() {
                            @Override
                            public void run() {
                                ModelManager.getInstance(AgentApplication.getContext()).startDownload(speakerPage.getVcn());
                            }
                        }, null);
            } else {
                viewModel.showDownloadDialog((FragmentActivity) context,
                        firstDownload ? R.string.speaker_download_first_title : R.string.speaker_download_title,
                        firstDownload ? R.string.speaker_download_first_tip : R.string.speaker_download_tip,
                        showDownloadButton,
                        new Runnable() {
                            @Override
                            public void run() {
                                ModelManager.getInstance(AgentApplication.getContext()).startDownload(speakerPage.getVcn());
                            }
                        }, null);
            }
        }
    }

    private void showFirstDownloadTip() {
        // The tip appears only when the service is ready, the view model reports the tip not yet
        // shown, the vcn equals "yige", and that voice is not downloaded; it is anchored to the
        // download control.
        if (!serviceReady) {
            return;
        }
        boolean tipShowed = viewModel.isTipShown();
        if (tipShowed) {
            return;
        }
        boolean isYige = TextUtils.equals("yige", speakerPage.getVcn());
        if (!isYige) {
            return;
        }
        boolean downloaded = ModelManager.getInstance(AgentApplication.getContext()).isDownloaded(speakerPage.getVcn());
        if (downloaded) {
            return;
        }
        viewModel.showDownloadTip((FragmentActivity) context, downloadView);
    }
}
