/*
 * Shows the player's star total and their rank among all users, filling four tiers of star bars in
 * order. onCreate reads the tier sizes from preferences before the view exists, so initView can
 * set each RatingBar's star count. It then observes rangeData on the GameGuideViewModel scoped to
 * the host activity. onResume asks that view model to load rank data for the star count in
 * startData when an account is logged in; each result arrives through the observer and is drawn by
 * showRangeData. When no account is logged in, locally stored stars are shown with a rank of 0
 * instead.
 */
package com.vivo.agent.business.joviplayground.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.business.joviplayground.bean.GameGuideStartData;
import com.vivo.agent.business.joviplayground.bean.RangeData;
import com.vivo.agent.business.joviplayground.viewmodel.GameGuideViewModel;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;

public class StarRangeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "StarRangeFragment";
    private TextView perRangeText;
    private RatingBar levelOneBar, levelTwoBar, levelThreeBar, levelFourBar;
    private ImageView levelOneBack, levelTwoBack, levelThreeBack, levelFourBack, levelTop, starRangeBack;
    private TextView starCountText;
    /**
     * Sizes of the four tiers, parsed by loadLevelConfig; a tier whose entry is missing or not a
     * number stays 0.
     */
    private int levelOneStars, levelTwoStars, levelThreeStars, levelFourStars;
    private View rootLayout;

    private GameGuideViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity rather than this fragment, so startData, rangeData and the posted
        // states are the same instances that other users of the activity's GameGuideViewModel see.
        viewModel = new ViewModelProvider(getActivity()).get(GameGuideViewModel.class);
        viewModel.rangeData.observe(this, new Observer<RangeData>() {
            @Override
            public void onChanged(RangeData rangeData) {
                if (rangeData != null) {
                    GameGuideStartData starData = viewModel.startData.getValue();
                    if (starData != null) {
                        // The star count from startData replaces the one in the range result, so
                        // the displayed total follows startData whenever it holds a value.
                        rangeData.setStar(starData.getStar());
                    }
                    showRangeData(rangeData);
                }
            }
        });
        // Must run here, before onCreateView, because initView reads the tier sizes when it sets
        // each bar's number of stars.
        loadLevelConfig();
        Map<String, String> params = new HashMap<>();
        params.put("source", "1");
        // Schedules a report of this event id with source "1" each time the fragment is created.
        DataReportUtil.getInstance().scheduleReport("106|001|02|032", params);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_range, container, false);
        initView(view);
        // Setting a click listener makes the root clickable, so taps on empty areas are consumed
        // here even though onClick does nothing.
        view.setOnClickListener(this);
        return view;
    }

    private void initView(View view) {
        rootLayout = view.findViewById(R.id.rootLayout);
        perRangeText = (TextView) view.findViewById(R.id.per_range);
        levelOneBar = (RatingBar) view.findViewById(R.id.game_level_one);
        levelOneBack = (ImageView) view.findViewById(R.id.game_level_back_one);
        levelTwoBar = (RatingBar) view.findViewById(R.id.game_level_two);
        levelTwoBack = (ImageView) view.findViewById(R.id.game_level_back_two);
        levelThreeBar = (RatingBar) view.findViewById(R.id.game_level_three);
        levelThreeBack = (ImageView) view.findViewById(R.id.game_level_back_three);
        levelFourBar = (RatingBar) view.findViewById(R.id.game_level_four);
        levelFourBack = (ImageView) view.findViewById(R.id.game_level_back_four);
        starCountText = (TextView) view.findViewById(R.id.star_count);
        starRangeBack = (ImageView) view.findViewById(R.id.star_range_back);
        levelTop = (ImageView) view.findViewById(R.id.level_top);

        levelOneBar.setNumStars(levelOneStars);
        levelTwoBar.setNumStars(levelTwoStars);
        levelThreeBar.setNumStars(levelThreeStars);
        levelFourBar.setNumStars(levelFourStars);

        starRangeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts "start" to pageAction; postValue hands the value to pageAction's observers
                // later, on the main thread.
                viewModel.pageAction.postValue("start");
            }
        });
        adjustLayoutWidth();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rank data is requested only when an account is logged in and startData already holds a
        // value; a logged-in account with no start data refreshes nothing.
        if (AccountUtils.isLoggedIn(AgentApplication.getContext())) {
            if (viewModel.startData.getValue() != null) {
                viewModel.loadRangeData(viewModel.startData.getValue().getStar());
            }
        } else {
            showNotLoginRangeData();
        }
    }

    private void showNotLoginRangeData() {
        LogUtils2.debug(TAG, "show not login range data: ");
        // With no account there is no rank, so the percentage is formatted as 0.
        perRangeText.setText(String.format(getString(R.string.game_per_in_all_users), 0f));
        // Falls back to 0 stars when "local_star" has no stored value.
        int localStar = (int) AgentPreferences.getDefaultValue("local_star", 0);
        starCountText.setText(localStar + "");
        updateStars(localStar);
    }

    private void showRangeData(RangeData rangeData) {
        LogUtils2.debug(TAG, "get range data: " + rangeData.toString());
        perRangeText.setText(String.format(getString(R.string.game_per_in_all_users), rangeData.getPerRange()));
        starCountText.setText(rangeData.getStar() + "");
        updateStars(rangeData.getStar());
    }

    private void updateStars(int star) {
        // Fills tiers in order: every earlier tier is shown full, the tier the total falls in gets
        // the remainder, and later tiers are not touched. With sizes 3,4,5,6 and 9 stars, 9 is not
        // below 3 or 7 but is below 12, so tiers one and two show 3 and 4, tier three shows 9 - 7
        // = 2, and the top image becomes the tier-two one.
        if (star < levelOneStars) {
            levelOneBar.setRating(star);
        } else if (star < levelOneStars + levelTwoStars) {
            levelOneBack.setImageResource(R.drawable.game_level_one);

            levelOneBar.setRating(levelOneStars);
            levelTwoBar.setRating(star - levelOneStars);
            levelTop.setImageResource(R.drawable.game_level_one_top);
        } else if (star < levelOneStars + levelTwoStars + levelThreeStars) {
            levelOneBack.setImageResource(R.drawable.game_level_one);
            levelTwoBack.setImageResource(R.drawable.game_level_two);
            levelTop.setImageResource(R.drawable.game_level_two_top);

            levelOneBar.setRating(levelOneStars);
            levelTwoBar.setRating(levelTwoStars);
            levelThreeBar.setRating(star - (levelOneStars + levelTwoStars));
        } else if (star < levelOneStars + levelTwoStars + levelThreeStars + levelFourStars) {
            levelOneBack.setImageResource(R.drawable.game_level_one);
            levelTwoBack.setImageResource(R.drawable.game_level_two);
            levelThreeBack.setImageResource(R.drawable.game_level_three);
            levelTop.setImageResource(R.drawable.game_level_three_top);

            levelOneBar.setRating(levelOneStars);
            levelTwoBar.setRating(levelTwoStars);
            levelThreeBar.setRating(levelThreeStars);
            levelFourBar.setRating(star - (levelOneStars + levelTwoStars + levelThreeStars));
        } else {
            levelOneBack.setImageResource(R.drawable.game_level_one);
            levelTwoBack.setImageResource(R.drawable.game_level_two);
            levelThreeBack.setImageResource(R.drawable.game_level_three);
            levelFourBack.setImageResource(R.drawable.game_level_four);
            levelTop.setImageResource(R.drawable.game_level_four_top);

            levelOneBar.setRating(levelOneStars);
            levelTwoBar.setRating(levelTwoStars);
            levelThreeBar.setRating(levelThreeStars);
            levelFourBar.setRating(levelFourStars);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both states are reset to 0 when this fragment's view is destroyed; postValue applies the
        // change later on the main thread.
        viewModel.rangeState.postValue(0);
        viewModel.guideState.postValue(0);
    }

    private void loadLevelConfig() {
        // The default "3,4,5,6" gives tiers of 3, 4, 5 and 6 stars, 18 in total.
        String starLevelStr = (String) AgentPreferences.getDefaultValue("game_star_level", "3,4,5,6");
        String levelNameStr = (String) AgentPreferences.getDefaultValue("game_level_name", getString(R.string.game_level_names));
        String[] strings = starLevelStr.split(",");
        String[] levelNameS = levelNameStr.split(",");
        if (strings.length != 0 && levelNameS.length != 0) {
            // Each tier is parsed on its own, so a bad or missing entry (for example a stored
            // "3,4") leaves only the affected tiers at 0 while the others are still read.
            try {
                levelOneStars = Integer.parseInt(strings[0]);
            } catch (Exception e) {

            }

            try {
                levelTwoStars = Integer.parseInt(strings[1]);
            } catch (Exception e) {

            }

            try {
                levelThreeStars = Integer.parseInt(strings[2]);
            } catch (Exception e) {

            }

            try {
                levelFourStars = Integer.parseInt(strings[3]);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs again on configuration changes, such as moving between the inner and outer screen
        // of a foldable.
        adjustLayoutWidth();
    }

    @Override
    public void onClick(View v) {

    }

    private void adjustLayoutWidth() {
        // Width is adjusted only on foldable devices; on other devices the layout's own width is
        // kept.
        if (!DeviceUtils.isFoldable()){
            return;
        }
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        if (!DeviceUtils.isFoldInnerScreen()) {
            //固定宽360，其他以父窗口大小为依据
            layoutParams.width = AppLauncher.dpToPx(360.0F);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        rootLayout.setLayoutParams(layoutParams);
    }
}
