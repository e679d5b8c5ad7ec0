/*
 * A card with two vertical RecyclerViews, one for the official commands and one for the history
 * commands, plus create and more controls that write requests into the TwsCommandViewModel. Child
 * views are bound in onFinishInflate, so the card must be inflated from XML before updateCommands
 * runs. updateCommands copies each list into a list the card owns and shares that list with a
 * TwsCardAdapter built on first use.
 */
package com.vivo.agent.business.twscommand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.base.model.bean.SkillDetailBean;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.business.twscommand.adapter.TwsCardAdapter;
import com.vivo.agent.business.twscommand.model.TwsCommandStatus;
import com.vivo.agent.business.twscommand.viewmodel.TwsCommandViewModel;

import java.util.ArrayList;
import java.util.List;

public class TwsCommandCardView extends ConstraintLayout {

    private RecyclerView officialRecycler;

    private TextView moreCommand;
    private ImageView moreArrow;

    private ImageView createCommandIcon;
    private TextView createCommandText;

    private RecyclerView historyRecycler;

    /**
     * Nothing is inflated here; the children come from the XML that declares this card and are
     * found in onFinishInflate.
     */
    public TwsCommandCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TwsCommandCardView(Context context) {
        this(context, null);
    }

    public TwsCommandCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Created by the first updateCommands call for each side and reused after that; each one takes
     * the view model held at that moment.
     */
    private TwsCardAdapter officialAdapter;
    private TwsCardAdapter historyAdapter;

    private TwsCommandViewModel viewModel;

    /**
     * Owned by the card and given to the adapters by reference, so they are only cleared and
     * refilled, never replaced.
     */
    private final List<SkillDetailBean> officialList = new ArrayList<>();
    private final List<SkillDetailBean> historyList = new ArrayList<>();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        officialRecycler = findViewById(R.id.tws_official_command_recycler);
        moreCommand = findViewById(R.id.tws_more_command);
        moreArrow = findViewById(R.id.tws_more_arrow);
        View commandFlagView = findViewById(R.id.tws_official_command_divider);
        View divideLine2 = findViewById(R.id.tws_divider_line);
        createCommandIcon = findViewById(R.id.tws_create_command_icon);
        createCommandText = findViewById(R.id.tws_create_command_text);
        historyRecycler = findViewById(R.id.tws_history_command_recycler);

        setupClickListeners();

        SpecialStateBaseUtil.forbidNightMode(moreArrow);
        SpecialStateBaseUtil.forbidNightMode(commandFlagView);
        SpecialStateBaseUtil.forbidNightMode(divideLine2);

        // Each RecyclerView needs its own LinearLayoutManager, since one manager cannot be
        // attached to two views; the default orientation is vertical.
        LinearLayoutManager manager =  new LinearLayoutManager(getContext());
        officialRecycler.setLayoutManager(manager);

        LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
        historyRecycler.setLayoutManager(manager2);
    }

    private void setupClickListeners() {
        createCommandIcon.setOnClickListener(this::onCreateIconClick);
        createCommandText.setOnClickListener(this::onCreateTextClick);
        moreCommand.setOnClickListener(this::onMoreCommandClick);
        moreArrow.setOnClickListener(this::onMoreArrowClick);
    }

    private void onCreateIconClick(View view) {
        // Ignored until setViewModel has run. The icon and the text post the same status, titled
        // tws_create_command_title and marked checked, via setValue on the main thread that
        // delivers clicks.
        if (viewModel != null) {
            TwsCommandStatus status = new TwsCommandStatus();
            status.setTitle(getResources().getString(R.string.tws_create_command_title));
            status.setChecked(true);
            viewModel.commandState.setValue(status);
        }
    }

    private void onCreateTextClick(View view) {
        if (viewModel != null) {
            TwsCommandStatus status = new TwsCommandStatus();
            status.setTitle(getResources().getString(R.string.tws_create_command_title));
            status.setChecked(true);
            viewModel.commandState.setValue(status);
        }
    }

    private void onMoreCommandClick(View view) {
        // The more text and its arrow both set inputText to "1"; without a view model, nothing
        // happens.
        if(viewModel != null){
            viewModel.inputText.setValue("1");
        }
    }

    private void onMoreArrowClick(View view) {
        if(viewModel != null){
            viewModel.inputText.setValue("1");
        }
    }

    /**
     * Must run before the first updateCommands, because an adapter takes the view model only when
     * it is created.
     */
    public void setViewModel(TwsCommandViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void updateCommands(List<SkillDetailBean> commands, boolean isHistory) {
        // false fills the official recycler and true the history one. Example: a first call with 5
        // beans copies them, builds the adapter over officialList and attaches it; a later call
        // with 2 beans refills the same list, and notifyDataSetChanged redraws 2 rows.
        if (!isHistory) {
            officialList.clear();
            // commands must not be null, since addAll would throw.
            officialList.addAll(commands);

            if (officialAdapter == null) {
                officialAdapter = new TwsCardAdapter(getContext());
                officialAdapter.setViewModel(viewModel);
                officialAdapter.items = officialList;
                officialRecycler.setAdapter(officialAdapter);
            } else {
                officialAdapter.notifyDataSetChanged();
            }
        } else {
            historyList.clear();
            historyList.addAll(commands);

            if (historyAdapter == null) {
                historyAdapter = new TwsCardAdapter(getContext());
                historyAdapter.setViewModel(viewModel);
                historyAdapter.items = historyList;
                historyRecycler.setAdapter(historyAdapter);
            } else {
                historyAdapter.notifyDataSetChanged();
            }
        }
    }
}
