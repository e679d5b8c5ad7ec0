/*
 * Binds a list of voice-role cards to a RecyclerView, each with avatar, name, description, an
 * audition control backed by a Lottie animation and a select button. Selection and audition state
 * live in SpeakerSettingsViewModel, fetched from the hosting activity; the adapter observes
 * pendingRoleId and previousRoleId and rebinds the matching rows. onBindViewHolder compares each
 * card's id with the current, previous, pending and playing role to decide between a selection
 * animation, a deselection animation or a static look. Taps call back into the view model, whose
 * LiveData updates then drive the rebinds.
 */
package com.vivo.agent.view.activities.speakersettings;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.SpeakerSettingsActivity;
import com.vivo.widget.common.AnimLinearLayout;

import java.util.ArrayList;

public class SpeakerEliteVoiceAdapter extends RecyclerView.Adapter {
    private Context context;
    private SpeakerSettingsViewModel viewModel;
    /**
     * The adapter's own copy of the roles; setPages replaces its contents, and positions index
     * into it.
     */
    private ArrayList<SpeakerPageBean> pages = new ArrayList<>();
    /**
     * Id of a role that has just been picked; set by the pendingRoleId observer and reset to -1
     * once that row binds as the current role, so the selection animation plays only once.
     */
    private int pendingId = -1;

    /**
     * Fetches the view model and registers observers immediately, so context must be a
     * FragmentActivity that is also the LifecycleOwner the observers are tied to.
     */
    public SpeakerEliteVoiceAdapter(Context context) {
        this.context = context;
        viewModel = getViewModel();
        observeViewModel();
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    /**
     * Creates a new View Holder.
     * 创建一个新的 View Holder 
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_elite_voice_card,
                parent, false);
        return new EliteVoiceViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LogUtils2.d("SpeakerEliteVoiceAdapter", "onBindViewHolder position = " + position);
        if (holder == null || pages == null || pages.get(position) == null) {
            return;
        }
        EliteVoiceViewHolder voiceViewHolder = (EliteVoiceViewHolder) holder;
        SpeakerPageBean bean = pages.get(position);
        voiceViewHolder.bind(bean);

        voiceViewHolder.avatarImage.setImageResource(bean.getPic());

        voiceViewHolder.rootView.setBackgroundResource(bean.getPicBg());

        SpecialStateBaseUtil.forbidNightMode(voiceViewHolder.rootView);

        voiceViewHolder.nameText.setText(bean.getAlias());
        VarFontUtils.setFontWeightDefault(voiceViewHolder.nameText, 80);
        voiceViewHolder.descriptionText.setText(bean.getDescription());

        // Tapping the art area toggles the audition: if this position is the one playing,
        // playingRole becomes (-1, -1); otherwise it becomes (role id, position) and the audition
        // text, built from the alias, is played. In both cases the old pair is saved in
        // lastPlayingRole first.
        voiceViewHolder.artLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read at click time, not bind time, so it is still
                // correct after rows move.
                if (getViewModel().getPlayingRole().second == holder.getAdapterPosition()) {
                    getViewModel().lastPlayingRole.setValue(getViewModel().getPlayingRole());
                    getViewModel().playingRole.setValue(new Pair<>(-1, -1));
                } else {
                    getViewModel().lastPlayingRole.setValue(getViewModel().getPlayingRole());
                    getViewModel().playingRole.setValue(new Pair<>(bean.getId(), holder
                            .getAdapterPosition()));
                    getViewModel()
                            .playAudition(AgentApplication.getContext().getString(R.string.speaker_audio_listen, bean.getAlias()));
                }
            }
        });

        //若当前角色为已选中的角色
        if (bean.getId() == viewModel.getCurrentRoleId()) {
            //若该角色刚被选中，播放选中动画
            if (pendingId == getViewModel().getCurrentRoleId()) {
                // pendingId is reset here, so a later rebind of the same row falls through to the
                // static selected look.
                animateSelected(voiceViewHolder);
                pendingId = -1;
            } else {
                voiceViewHolder.broaderLayout.setBackgroundResource(R.drawable.speaker_voice_broder_background);
                voiceViewHolder.selectButton.setBackgroundColor(context.getColor(R.color
                        .os_11_common_blue));
            }

            voiceViewHolder.selectedText.setText(context.getString(R.string.voice_has_selected));
        } else if (bean.getId() == getViewModel().getPreviousRoleId()) {
            // The row being left animates out; resetting previousRoleId to -1 makes later binds of
            // this row static, and the observer that value triggers finds no position for -1 and
            // does nothing.
            animateDeselected(voiceViewHolder);
            voiceViewHolder.selectedText.setText(R.string.speaker_role_choose);
            getViewModel().previousRoleId.setValue(-1);
        } else {
            voiceViewHolder.broaderLayout.setBackgroundResource(R.color.transparent);
            voiceViewHolder.selectButton.setBackgroundColor(Color.BLACK);
            voiceViewHolder.selectedText.setText(R.string.speaker_role_choose);
        }

        // Playing-role pairs hold (role id, adapter position); a card whose id matches plays its
        // Lottie animation, and every other card is rewound to frame 0 and stopped.
        if (bean.getId() == getViewModel().getPlayingRole().first) {
            voiceViewHolder.artView.playAnimation();
        } else {
            voiceViewHolder.artView.setProgress(0);
            voiceViewHolder.artView.cancelAnimation();
        }

        // The selected label, the avatar and the whole card all lead to the same selectVoice call.
        voiceViewHolder.selectedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVoice(bean, voiceViewHolder);
            }
        });

        voiceViewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVoice(bean, voiceViewHolder);
            }
        });

        voiceViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVoice(bean, voiceViewHolder);
            }
        });

    }

    /**
     * Border plays its in animation while the button color goes from black to blue;
     * animateDeselected is the exact reverse.
     */
    private void animateSelected(EliteVoiceViewHolder holder) {
        playBroaderIn(holder);
        animateBackgroundColor(Color.BLACK, context.getColor(R.color.os_11_common_blue), holder);
    }

    private void animateDeselected(EliteVoiceViewHolder holder) {
        playBroaderOut(holder);
        animateBackgroundColor(context.getColor(R.color.os_11_common_blue), Color.BLACK, holder);
    }

    /**
     * The border background is set when the animation starts and is left in place afterwards, so
     * the selected card keeps it.
     */
    private void playBroaderIn(EliteVoiceViewHolder voiceViewHolder) {
        Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.speaker_voice_broader_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                voiceViewHolder.broaderLayout.setBackgroundResource(R.drawable
                        .speaker_voice_broder_background);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        voiceViewHolder.broaderLayout.startAnimation(animation);
    }

    /**
     * The border is shown for the length of the out animation and replaced by transparent when it
     * ends.
     */
    private void playBroaderOut(EliteVoiceViewHolder voiceViewHolder) {
        Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.speaker_voice_broader_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                voiceViewHolder.broaderLayout.setBackgroundResource(R.drawable
                        .speaker_voice_broder_background);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                voiceViewHolder.broaderLayout.setBackgroundResource(R.color.transparent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        voiceViewHolder.broaderLayout.startAnimation(animation);
    }

    /**
     * Created on first use and shared by every color animation this adapter starts.
     */
    private Interpolator interpolator;

    private void animateBackgroundColor(int start, int end, EliteVoiceViewHolder holder) {
        // Animates packed ARGB ints; the ArgbEvaluator set below blends each channel separately,
        // whereas plain int interpolation would pass through unrelated colors.
        ValueAnimator colorAnimation = ValueAnimator.ofInt(start, end);
        colorAnimation.setDuration(250);
        if (interpolator == null) {
            interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
        }
        colorAnimation.setInterpolator(interpolator);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                holder.selectButton.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    /**
     * 选择角色（需联网或已有离线资源）
     */
    private void selectVoice(SpeakerPageBean bean, EliteVoiceViewHolder voiceViewHolder) {
        if (NetworkUtils.isConnected() || ModelManager.getInstance(AgentApplication
                .getContext()).hasOfflineVoice((bean.getVcn()))) {
            // Previous id is published before pending id; each setValue notifies its observer, so
            // the old row is marked for rebinding before the new row and pendingId is already set
            // when the new row binds.
            if (bean.getId() != viewModel.getCurrentRoleId()) {
                viewModel.previousRoleId.setValue(viewModel.getCurrentRoleId());
                viewModel.pendingRoleId.setValue(bean.getId());
                viewModel.selectRole(bean.getId());
                getViewModel().lastPlayingRole.setValue(getViewModel().getPlayingRole());
                viewModel.playingRole.setValue(new Pair<>(-1, -1));
            }
            // When a different role was picked, playingRole was just set to (-1, -1) and this is
            // skipped; it runs only when the tapped role was already current and something is
            // playing, and then it rewinds this card's Lottie view and clears playingRole.
            if (viewModel.playingRole.getValue() != null) {
                if (viewModel.playingRole.getValue().first != -1) {
                    if (viewModel.playingRole.getValue().first != -1) {
                        voiceViewHolder.artView.setProgress(0);
                        voiceViewHolder.artView.cancelAnimation();
                        getViewModel().lastPlayingRole.setValue(getViewModel().getPlayingRole());
                        viewModel.playingRole.setValue(new Pair<>(-1, -1));
                    }
                }
            }
            // The greeting is requested on every tap that passes the availability check, including
            // taps on the role that is already selected.
            EventDispatcher.getInstance().requestNlg(context.getString(R.string.voice_audio_say_hello), true);
        } else {
            // Here context must be a SpeakerSettingsActivity, since it is cast to that type for
            // the unavailable-voice handling.
            viewModel.onVoiceUnavailable((SpeakerSettingsActivity) context);
        }
    }

    /**
     * Sets the role list data.
     *
     * @param dataList the roles to show; ignored when null or empty
     */
    public void setPages(ArrayList<SpeakerPageBean> dataList) {
        // Existing contents stay on screen when the new list is null or empty; otherwise the list
        // is replaced and every row is redrawn.
        if (pages == null) {
            pages = new ArrayList<>();
        }
        if (dataList != null && dataList.size() > 0) {
            pages.clear();
            pages.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * getViewModel returns null when the provider lookup throws, so observers are registered only
     * when the view model exists.
     */
    private void observeViewModel() {
        SpeakerSettingsViewModel viewModel1 = getViewModel();
        if (viewModel1 != null) {
            viewModel1.pendingRoleId.observe((LifecycleOwner) context, integer -> onSelectionChanged(integer));
        }
        if (viewModel1 != null) {
            viewModel1.previousRoleId.observe((LifecycleOwner) context, integer -> onStateChanged(integer));
        }
    }

    private void onSelectionChanged(Integer integer) {
        // pendingId is stored even when no row has that id, so it can still trigger the selection
        // animation if the row is bound after a later setPages.
        pendingId = integer;
        if (findPositionById(integer) == -1) {
            return;
        }
        notifyItemChanged(findPositionById(integer));
    }

    /**
     * Rebinds the row of the role losing selection so that onBindViewHolder plays its deselection
     * animation.
     */
    private void onStateChanged(Integer integer) {
        if (findPositionById(integer) == -1) {
            return;
        }
        notifyItemChanged(findPositionById(integer));
    }

    /**
     * 按id搜索角色位置，未找到时返回-1
     */
    private int findPositionById(int id) {
        // -1 means no role, so it returns without scanning; otherwise a linear scan returns the
        // first row with that id.
        if (pages == null || pages.size() == 0 || id == -1) {
            return -1;
        }

        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    public SpeakerSettingsViewModel getViewModel() {

        // Lazily fetches the activity-scoped view model; on failure the error is logged and null
        // is returned.
        if (viewModel == null) {
            try {
                viewModel = new ViewModelProvider((FragmentActivity) context).get(SpeakerSettingsViewModel.class);
            } catch (Exception e) {
                LogUtils2.e("SpeakerEliteVoiceAdapter", "error is ", e);
            }
        }
        return viewModel;
    }

    /**
     * Caches the card's child views once per inflated item; broaderLayout and rootView are private
     * but still reachable from the enclosing adapter.
     */
    protected static class EliteVoiceViewHolder extends VoiceViewHolder {
        public TextView nameText;
        public TextView descriptionText;
        public TextView selectedText;
        public ImageView avatarImage;
        public LottieAnimationView artView;
        public View artLayout;
        public AnimLinearLayout selectButton;
        private LinearLayout broaderLayout;
        private ConstraintLayout rootView;

        public EliteVoiceViewHolder(Context context, View itemView) {
            super(context, itemView);
            rootView = itemView.findViewById(R.id.voice_root_view);
            broaderLayout = itemView.findViewById(R.id.cl_elite_voice_broader);
            nameText = itemView.findViewById(R.id.tv_voice_name);
            descriptionText = itemView.findViewById(R.id.tv_voice_description);
            selectedText = itemView.findViewById(R.id.tv_selected);
            avatarImage = itemView.findViewById(R.id.iv_voice_bg);
            artView = itemView.findViewById(R.id.speaker_role_art_lav);
            artLayout = itemView.findViewById(R.id.speaker_role_art_rl);
            selectButton = itemView.findViewById(R.id.al_select_btn);
        }
    }
}
