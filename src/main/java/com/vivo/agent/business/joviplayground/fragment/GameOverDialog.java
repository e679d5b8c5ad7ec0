/*
 * Shows the end-of-game result dialog. It turns the player's star level and win/lose flag into a
 * result level, a tier (held as that tier's configured threshold value) and a position inside the
 * tier. It then fills the inflated layout with matching text, tier images and a star animation.
 * setResult must run before the view is created, because onCreateView calls computeLevels and then
 * bindViews, which wires the views and calls refreshLayout. Thresholds and tier names are loaded
 * once in onCreate, and the level and win flag survive recreation through the saved-state bundle.
 */
package com.vivo.agent.business.joviplayground.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.business.joviplayground.activity.PlaygroundMainActivity;
import com.vivo.agent.business.joviplayground.util.StarRatingAnimator;
import com.vivo.agent.util.LogUtils2;

public class GameOverDialog extends DialogFragment {
    /**
     * Tier fields hold a configured threshold value (3, 4, 5 or 6 by default), not a 0-based
     * index; the *StageIndex fields hold the position inside a tier, as computed by stageIndexOf.
     */
    private int currentStage;
    private int resultStage;
    private int resultStageIndex;
    private int currentStageIndex;
    private ImageView upgradeImage,nextUpgradeImage, flowerImage, levelImage;
    private TextView resultTitleText, introText, ensureText;
    private Button confirmButton;
    private StarRatingAnimator starAnimator;

    private ViewStub threeStarStub, fourStarStub, fiveStarStub, sixStarStub;

    private int starLevel;
    private int resultLevel;

    private boolean isWin;
    /**
     * Set as a side effect of checkWinUpgrade / checkLoseUpgrade to the threshold of the tier
     * whose boundary was reached; applyResultImages reads them afterwards, so a check must run
     * first.
     */
    private int winUpgradeStars;
    private int loseUpgradeStars;
    private RelativeLayout dialogLayout;

    /**
     * 积分等级配置
     */
    private int threeStarThreshold;
    private int fourStarThreshold;
    private int fiveStarThreshold;
    private int sixStarThreshold;

    /**
     * Names are matched to thresholds by position in the comma-separated config, and stageNameOf
     * picks one by threshold value.
     */
    private String threeStarName;
    private String fourStarName;
    private String fiveStarName;
    private String sixStarName;

    /**
     * Must be called before the dialog's view is created, because onCreateView reads these values
     * through computeLevels.
     */
    public void setResult(int level, boolean isWin) {
        starLevel = level;
        this.isWin = isWin;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadStarConfig calls getString, so it needs the fragment attached to a context, which
        // holds by onCreate.
        loadStarConfig();
        // After recreation the fragment comes back without setResult being called, so the level
        // and win flag are read from the bundle written in onSaveInstanceState; the current field
        // values serve as defaults when a key is absent.
        if (savedInstanceState != null) {
            starLevel = savedInstanceState.getInt("star_level", starLevel);
            isWin = savedInstanceState.getBoolean("is_win", isWin);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("star_level", starLevel);
        outState.putBoolean("is_win", isWin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_over_dialog, container, false);
        // Levels must be computed before bindViews, because refreshLayout reads resultStage,
        // resultLevel and resultStageIndex.
        computeLevels();
        bindViews(view);
        return view;
    }

    private void loadStarConfig() {
        // Both settings are comma-separated; thresholds default to 3,4,5,6 and names to a string
        // resource, and both are split in the same order.
        String level = (String) AgentPreferences.getDefaultValue("game_star_level", "3,4,5,6");
        String name = (String) AgentPreferences.getDefaultValue("game_level_name", getString(R.string.game_level_names));
        String[] levels = level.split(",");
        String[] names = name.split(",");
        if (levels.length != 0 && names.length != 0) {
            // Each threshold is parsed on its own, so a non-numeric entry leaves only that
            // threshold at its previous value (0 before the first load) while the others still
            // load.
            try {
                threeStarThreshold = Integer.parseInt(levels[0]);
            } catch (Exception e) {
            }
            try {
                fourStarThreshold = Integer.parseInt(levels[1]);
            } catch (Exception e) {
            }
            try {
                fiveStarThreshold = Integer.parseInt(levels[2]);
            } catch (Exception e) {
            }
            try {
                sixStarThreshold = Integer.parseInt(levels[3]);
            } catch (Exception e) {
            }
            threeStarName = names[0];
            fourStarName = names[1];
            fiveStarName = names[2];
            sixStarName = names[3];
        }
    }

    private void computeLevels() {
        // A win raises the level by one; a loss lowers it only when it is above 0, so losing at 0
        // leaves resultLevel at its prior value (0 on a fresh dialog). Example: starLevel 7 and a
        // loss gives resultLevel 6.
        if (isWin) {
            resultLevel = starLevel + 1;
        } else if (starLevel > 0) {
            resultLevel = starLevel - 1;
        }

        // With default thresholds, starLevel 7 maps to stage 4 and index 4 (7 - 3); a win makes
        // resultLevel 8, which gives stage 5 and index 1 (8 - 7).
        currentStage = stageOf(starLevel);
        resultStage = stageOf(resultLevel);

        resultStageIndex = stageIndexOf(resultLevel);
        currentStageIndex = stageIndexOf(starLevel);
    }

    /**
     * 0-3,4－7,8-12,13-18
     */
    private int stageIndexOf(int level) {
        // Returns the position inside the bracket by subtracting the last level of the previous
        // bracket: level 2 gives 2, 5 gives 2, 10 gives 3 and 15 gives 3. Every level above 12,
        // including levels past 18, uses the last offset.
        if (level <= 3) {
            return level;
        } else if (level <= 7) {
            return level - 3;
        } else if (level <= 12) {
            return level - 7;
        }
        return level - 12;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the result dialog ends the game screen, but only when the host is a
        // PlaygroundMainActivity that has not been destroyed.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            if (getActivity() instanceof PlaygroundMainActivity) {
                getActivity().finish();
            }
        }
    }

    private String buildSuccessText() {
        StringBuilder sb = new StringBuilder();
        // Upgrade text appears only on a win that lands exactly on a bracket's last level (3, 7,
        // 12 or 18) below the top tier. Example with defaults: resultLevel 7 gives resultStage 4,
        // so the text uses stageThreshold(8) = 5 and stageNameOf(5), the five-star name.
        // resultStage + 1 names the next tier only while the thresholds are consecutive integers,
        // as in the default.
        if (checkWinUpgrade(resultLevel) && resultStage < sixStarThreshold) {
            sb.append(String.format(getString(R.string.game_success_text2_upgrade), stageThreshold(resultLevel + 1), stageNameOf(resultStage + 1)));
        } else {
            sb.append(String.format(getString(R.string.game_success_text2), stageNameOf(resultStage)));
        }
        return sb.toString();
    }

    private int stageThreshold(int level) {
        // Uses the same level brackets as stageIndexOf (0-3, 4-7, 8-12, 13 and above) and returns
        // that bracket's threshold; buildSuccessText passes resultLevel + 1 to reach the next
        // bracket.
        if (level <= 3) {
            return threeStarThreshold;
        } else if (level <= 7) {
            return fourStarThreshold;
        } else if (level <= 12) {
            return fiveStarThreshold;
        }
        return sixStarThreshold;
    }

    private String stageNameOf(int starCount) {
        // Maps a threshold value back to its configured name by equality; a value that matches
        // none of the four falls back to the six-star name.
        String resultText;
        if (starCount == threeStarThreshold) {
            resultText = threeStarName;
        } else if (starCount == fourStarThreshold) {
            resultText = fourStarName;
        } else if (starCount == fiveStarThreshold) {
            resultText = fiveStarName;
        } else if (starCount == sixStarThreshold) {
            resultText = sixStarName;
        } else {
            resultText = sixStarName;
        }
        return resultText;
    }

    /**
     * Returns true only on a win whose final level is the last level of a bracket, and records
     * that bracket's threshold in winUpgradeStars. Example: finalLevel 12 sets winUpgradeStars to
     * fiveStarThreshold; finalLevel 11 returns false and leaves the field unchanged.
     */
    private boolean checkWinUpgrade(int finalLevel) {
        if (isWin) {
            if (finalLevel == 3) {
                winUpgradeStars = threeStarThreshold;
                return true;
            } else if (finalLevel == 7) {
                winUpgradeStars = fourStarThreshold;
                return true;
            } else if (finalLevel == 12) {
                winUpgradeStars = fiveStarThreshold;
                return true;
            } else if (finalLevel == 18) {
                winUpgradeStars = sixStarThreshold;
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Same check for a loss, applied to the level after the drop. Example: falling from 8 to 7
     * moves from the five-star bracket down to the four-star one, so this records
     * fourStarThreshold in loseUpgradeStars.
     */
    private boolean checkLoseUpgrade(int finalLevel) {
        if (!isWin) {
            if (finalLevel == 3) {
                loseUpgradeStars = threeStarThreshold;
                return true;
            } else if (finalLevel == 7) {
                loseUpgradeStars = fourStarThreshold;
                return true;
            } else if (finalLevel == 12) {
                loseUpgradeStars = fiveStarThreshold;
                return true;
            } else if (finalLevel == 18) {
                loseUpgradeStars = sixStarThreshold;
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private int stageOf(int starCount) {
        // Bracket edges here (<4, <8, <13) match stageIndexOf and stageThreshold, and every level
        // of 13 or more, including levels past 18, maps to the six-star threshold.
        if (starCount < 4) {
            return threeStarThreshold;
        } else if (starCount < 8) {
            return fourStarThreshold;
        } else if (starCount < 13) {
            return fiveStarThreshold;
        } else if (starCount < 19) {
            return sixStarThreshold;
        }
        return sixStarThreshold;
    }

    private void bindViews(View view) {
        upgradeImage = view.findViewById(R.id.upgrade);
        nextUpgradeImage = view.findViewById(R.id.next_upgrade);
        flowerImage = view.findViewById(R.id.flower);
        resultTitleText = view.findViewById(R.id.text_result);
        introText = view.findViewById(R.id.text_introduce);
        ensureText = view.findViewById(R.id.ensure_text);
        levelImage = view.findViewById(R.id.image_level);
        confirmButton = view.findViewById(R.id.result_confirm);
        // Dismissing triggers onDismiss, which also finishes the playground activity.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameOverDialog.this.dismiss();
            }
        });

        threeStarStub = view.findViewById(R.id.three_star);
        fourStarStub = view.findViewById(R.id.four_star);
        fiveStarStub = view.findViewById(R.id.five_star);
        sixStarStub = view.findViewById(R.id.six_star);
        dialogLayout = view.findViewById(R.id.dialog);
        // Runs only after every view field above is assigned, because each refresh step writes to
        // those views.
        refreshLayout();
    }

    private void refreshLayout() {
        // showStarStub must run before applyResultImages, because it creates the starAnimator that
        // the image step uses to light stars.
        adjustDialogHeight();
        showStarStub(resultStage);
        applyResultText(isWin);
        // The win check runs first; on a loss it returns false without side effects, so
        // checkLoseUpgrade decides the result and fills loseUpgradeStars.
        applyResultImages(checkWinUpgrade(resultLevel) || checkLoseUpgrade(resultLevel), isWin);

    }

    private void applyResultText(boolean isWin) {
        if (isWin) {
            resultTitleText.setText(getString(R.string.game_success_text1));
            introText.setText(buildSuccessText());
            ensureText.setText(getString(R.string.game_success_text3));
            confirmButton.setText(getString(R.string.game_dialog_button_win));
            // Both branches set the button's padding to 30 pixels at the bottom and zero on the
            // other sides, replacing any padding from the layout.
            confirmButton.setPadding(0, 0, 0, 30);
        } else {
            resultTitleText.setText(getString(R.string.game_fail_text1));
            introText.setText(getString(R.string.game_fail_text2));
            ensureText.setText(getString(R.string.game_fail_text3));
            confirmButton.setText(getString(R.string.game_dialog_button_fail));
            confirmButton.setPadding(0, 0, 0, 30);
        }
    }

    private void applyResultImages(boolean upgrade, boolean isWin) {
        if (upgrade) {
            if (isWin) {
                upgradeImage.setVisibility(View.VISIBLE);
                flowerImage.setVisibility(View.VISIBLE);
                levelImage.setVisibility(View.GONE);

                // Picks the from/to tier images for the bracket just completed. At the three-star
                // boundary there is no lower tier, so the left image is hidden with INVISIBLE,
                // which keeps its space in the layout.
                if (winUpgradeStars == threeStarThreshold) {
                    upgradeImage.setVisibility(View.INVISIBLE);
                    nextUpgradeImage.setImageResource(R.drawable.level3_bright);
                } else if (winUpgradeStars == fourStarThreshold) {
                    upgradeImage.setImageResource(R.drawable.level3_bright);
                    nextUpgradeImage.setImageResource(R.drawable.level4_bright);
                } else if (winUpgradeStars == fiveStarThreshold) {
                    upgradeImage.setImageResource(R.drawable.level4_bright);
                    nextUpgradeImage.setImageResource(R.drawable.level5_bright);
                } else if (winUpgradeStars == sixStarThreshold) {
                    upgradeImage.setImageResource(R.drawable.level5_bright);
                    nextUpgradeImage.setImageResource(R.drawable.level6_bright);
                }
                if (starAnimator != null) {
                    starAnimator.lightStars3(upgradeImage, nextUpgradeImage, flowerImage);
                }
            } else {
                upgradeImage.setVisibility(View.VISIBLE);
                flowerImage.setVisibility(View.VISIBLE);
                levelImage.setVisibility(View.GONE);
                // On a loss the images run the other way, from the higher tier down to the lower
                // one; at the six-star boundary the left image is removed with GONE.
                if (loseUpgradeStars == threeStarThreshold) {
                    upgradeImage.setImageResource(R.drawable.level4_bright);
                    nextUpgradeImage.setImageResource(R.drawable.level3_bright);
                } else if (loseUpgradeStars == fourStarThreshold) {
                    upgradeImage.setImageResource(R.drawable.level5_bright);
                    nextUpgradeImage.setImageResource(R.drawable.level4_bright);
                } else if (loseUpgradeStars == fiveStarThreshold) {
                    upgradeImage.setImageResource(R.drawable.level6_bright);
                    nextUpgradeImage.setImageResource(R.drawable.level5_bright);
                } else if (loseUpgradeStars == sixStarThreshold) {
                    upgradeImage.setVisibility(View.GONE);
                    nextUpgradeImage.setImageResource(R.drawable.level6_bright);
                }
                if (starAnimator != null) {
                    starAnimator.lightStars3(upgradeImage, nextUpgradeImage, flowerImage);
                }
            }
        } else {
            // When no bracket boundary was crossed, only a gray image of the result tier is shown
            // in place of the transition pair.
            upgradeImage.setVisibility(View.GONE);
            flowerImage.setVisibility(View.GONE);
            levelImage.setVisibility(View.VISIBLE);

            if (resultStage == threeStarThreshold) {
                levelImage.setImageResource(R.drawable.level3_gray);
            } else if (resultStage == fourStarThreshold) {
                levelImage.setImageResource(R.drawable.level4_gray);
            } else if (resultStage == fiveStarThreshold) {
                levelImage.setImageResource(R.drawable.level5_gray);
            } else if (resultStage == sixStarThreshold) {
                levelImage.setImageResource(R.drawable.level6_gray);
            }
        }
    }

    /**
     * Inflates only the ViewStub of the result tier; a ViewStub can be inflated once, which holds
     * because each onCreateView inflates a fresh layout. The animator is built on the inflated
     * star view with the tier, the win flag and the position inside the tier, and is then played.
     */
    private void showStarStub(int finalStage) {
        if (finalStage == threeStarThreshold) {
            View view = threeStarStub.inflate();
            threeStarStub.setVisibility(View.VISIBLE);
            fourStarStub.setVisibility(View.GONE);
            fiveStarStub.setVisibility(View.GONE);
            sixStarStub.setVisibility(View.GONE);
            starAnimator = new StarRatingAnimator(resultStage, view, isWin, resultStageIndex);
        } else if (finalStage == fourStarThreshold) {
            View view = fourStarStub.inflate();
            threeStarStub.setVisibility(View.GONE);
            fourStarStub.setVisibility(View.VISIBLE);
            fiveStarStub.setVisibility(View.GONE);
            sixStarStub.setVisibility(View.GONE);
            starAnimator = new StarRatingAnimator(resultStage, view, isWin, resultStageIndex);
        } else if (finalStage == fiveStarThreshold) {
            View view = fiveStarStub.inflate();
            threeStarStub.setVisibility(View.GONE);
            fourStarStub.setVisibility(View.GONE);
            fiveStarStub.setVisibility(View.VISIBLE);
            sixStarStub.setVisibility(View.GONE);
            starAnimator = new StarRatingAnimator(resultStage, view, isWin, resultStageIndex);
        } else if (finalStage == sixStarThreshold) {
            View view = sixStarStub.inflate();
            threeStarStub.setVisibility(View.GONE);
            fourStarStub.setVisibility(View.GONE);
            fiveStarStub.setVisibility(View.GONE);
            sixStarStub.setVisibility(View.VISIBLE);
            starAnimator = new StarRatingAnimator(resultStage, view, isWin, resultStageIndex);
        }
        starAnimator.playAnimation();
    }

    /**
     * 根据结果阶段调整弹窗的高度
     */
    private void adjustDialogHeight() {
        // Tiers below the five-star threshold get a 340 dp dialog and higher tiers get 400 dp; the
        // cast requires dialogLayout to sit inside a ConstraintLayout.
        if (resultStage < fiveStarThreshold) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) dialogLayout.getLayoutParams();
            layoutParams.height = DensityUtils.dpToPx(AgentApplication.getContext(), 340.0F);
            dialogLayout.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) dialogLayout.getLayoutParams();
            layoutParams.height = DensityUtils.dpToPx(AgentApplication.getContext(), 400.0F);
            dialogLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils2.debug("GameOverDialog", "onResume");
    }
}
