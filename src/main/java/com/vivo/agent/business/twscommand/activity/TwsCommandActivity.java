/*
 * Hosts two fragments, a quick-command page and a create-command page, and switches between them
 * from a shared ViewModel's commandState while keeping the centre title in step. The ViewModel's
 * inputText triggers a deep link to a skills screen. The command that screen returns comes back as
 * request 99, or on foldables inside a new intent. Result code 101 opens the create page or fills
 * its content. Result code 100 saves the command for the auto-broadcast device. Back first resets
 * a checked state to the official page, and the activity finishes once the back stack is empty.
 */
package com.vivo.agent.business.twscommand.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.base.model.bean.SkillDetailBean;
import com.vivo.agent.base.util.ActivitySplitUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.business.twscommand.fragment.TwsCreateCommandFragment;
import com.vivo.agent.business.twscommand.fragment.TwsQuickCommandFragment;
import com.vivo.agent.business.twscommand.model.TwsCommandStatus;
import com.vivo.agent.business.twscommand.viewmodel.TwsCommandViewModel;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.VigourFragmentActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * 真无线指令页面
 */
public class TwsCommandActivity extends VigourFragmentActivity {
    private static final String TAG = "TwsCommandActivity";

    /**
     * Assigned only inside getViewModel. Methods that read the field directly run after a
     * getViewModel call that returned non-null.
     */
    private TwsCommandViewModel viewModel;
    /**
     * Null until updateTitle runs. getCurrentTitle then falls back to the official title.
     */
    private String currentTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tws_command);

        //add TwsQuickCommandFragment for the first time
        if (savedInstanceState == null) {
            // After recreation the FragmentManager restores the fragment and its back-stack entry
            // itself, so adding it again would stack a duplicate.
            addFragment(TwsQuickCommandFragment.newInstance());
        }

        //init activity attributes
        setupScrollDivider();

        //add OnBackStackChangedListener
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Runs after every back-stack change, including pops made by popFragment and by the system
        // back press.
        fragmentManager.addOnBackStackChangedListener(()->{
            handleBackStackChange(fragmentManager);
        });

        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);

        PermissionRequester.showPrivacyDialog(this, null);

        //处理跳转过来的意图Intent
        handleNewIntentResult(getIntent());
    }

    /**
     * Only the first quick page is pushed onto the back stack, because replaceFragment adds no
     * entry. Popping it drops the count to 0 and finishes the activity instead of leaving an empty
     * container. A count of 1 re-applies the stored title.
     */
    private void handleBackStackChange(FragmentManager fragmentManager) {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount == 0) {
            finish();
        } else if (backStackEntryCount == 1){
            updateTitle(getCurrentTitle());
        }
    }

    /**
     * Both observers are bound to this activity's lifecycle, so they stop delivering once it is
     * destroyed. The toolbar's left button goes through the same back interception as the system
     * back press.
     */
    private void setupScrollDivider() {
        updateTitle(getString(R.string.tws_official_command_title));

        TwsCommandViewModel viewModel = getViewModel();
        if (viewModel != null) {
            viewModel.commandState.observe(this, (state) -> {
                handlePageState(state);
            });
            viewModel.inputText.observe(this, (text) -> {
                openTwsSkills(text);
            });
        }

        setLeftButtonClickListener(this::handleBackClick);
    }

    /**
     * A title different from the current one swaps the page. The official title gives a new quick
     * fragment, and any other title gives a create fragment seeded with the state's command. A
     * null or empty title still differs from the current one, so it swaps to the create page but
     * leaves the title text unchanged. An equal title only refreshes the text.
     */
    private void handlePageState(TwsCommandStatus state) {
        if (state == null) return;
        String title = state.getTitle();
        String curTitle = getCurrentTitle();
        if (!TextUtils.equals(title, curTitle)) {
            if (TextUtils.equals(title, getString(R.string.tws_official_command_title))) {
                replaceFragment(TwsQuickCommandFragment.newInstance());
            } else {
                replaceFragment(TwsCreateCommandFragment.newInstance(state.getCommand()));
            }
        }
        if (!TextUtils.isEmpty(title)) {
            updateTitle(title);
        }
    }

    /**
     * Null means no request. handleActivityResult resets inputText to null, and that reset arrives
     * here and is ignored.
     */
    private void openTwsSkills(String example) {
        if (example == null) {
            return;
        }
        if (AgentFlags.enabled) {
            AppVersionUtils.installAgentApk(getString(R.string.install_Jovi_miss_function));
        } else {
            Intent jumpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("agent://tws_skills"));
            jumpIntent.putExtra("SOURCE_PAGE_KEY", example);
            // On a product match, in break mode or on a foldable, the link intent gets the
            // cancel-break flag before launch.
            if (DeviceUtils.isProductMatch(0) || ActivitySplitUtils.isBreakMode(this) || DeviceUtils.isFoldable()) {
                ActivitySplitUtils.addCancelBreakFlag(jumpIntent, this);
            }
            // Request code 99 is the one onActivityResult checks for.
            ActivityLauncher.startActivityForResultSafely(this, jumpIntent, 99);
        }
    }

    /**
     * Pops only when interceptBackSelection did not already handle the press by resetting a
     * checked state.
     */
    private void handleBackClick(View view) {
        if (interceptBackSelection()) {
            popFragment();
        }
    }

    /**
     * Keeps the shown text and currentTitle in step, since page swaps compare against
     * currentTitle.
     */
    private void updateTitle(String title) {
        setCenterText(title);
        this.currentTitle = title;
    }

    private String getCurrentTitle() {
        return this.currentTitle != null ? this.currentTitle : getString(R.string.tws_official_command_title);
    }

    /**
     * Activity跳转Fragment方法:<br>
     * 1.优势:FragmentManager管理的Fragment，它们会添加到Activity的回退堆栈中。
     */
    public void addFragment(Fragment fragment) {
        // Pushed onto the back stack, so a back press pops it. As the only stacked entry, popping
        // it empties the stack and finishes the activity.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContent, fragment)
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }
	
	/**
	 * Commits without a back-stack entry, so the entry count stays the same and back does not
	 * bring the replaced fragment back.
	 */
	private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContent, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    private void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        if (interceptBackSelection()) {
            super.onBackPressed();
        }
    }

    /**
     * A checked state, as set by showCreateCommandState, is swapped for an unchecked one with the
     * official title, and false is returned so nothing pops. postValue is asynchronous, so the
     * observer swaps to the quick page on a later main-loop pass.
     */
    private boolean interceptBackSelection() {
        boolean isBackward = true;
        TwsCommandViewModel viewModel =  getViewModel();
        if (viewModel != null) {
            TwsCommandStatus state = viewModel.commandState.getValue();
            if (state != null && state.isChecked()) {
                state = new TwsCommandStatus();
                state.setTitle(getString(R.string.tws_official_command_title));
                viewModel.commandState.postValue(state);
                isBackward = false;
            }
        }
        return isBackward;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the skills screen launched by openTwsSkills uses 99. Other request codes are left
        // to the superclass.
        if(requestCode == 99) {
            handleActivityResult(resultCode, data);
        }
    }

    /**
     * Clears inputText first so the observer does not launch the skills screen again, and reads
     * the current title before the null checks. For example, code 101 with command "X" while the
     * quick page shows leads to showCreateCommandState, and the observer opens the create page
     * with "X". The same code while the create page shows only sets its content. Code 100 saves
     * the command. Other codes, a null intent and an empty command do nothing more.
     */
    private void handleActivityResult(int resultCode, Intent data) {
        TwsCommandViewModel viewModel =  getViewModel();
        String title = null;
        if (viewModel != null) {
            viewModel.inputText.setValue(null);
            TwsCommandStatus commandState = this.viewModel.commandState.getValue();
            if (commandState != null) {
                title = commandState.getTitle();
            }
        }
        if (data == null) {
            return;
        }
        String command = IntentExtraUtil.getStringExtra(data, "command_key");
        if (TextUtils.isEmpty(command)) {
            return;
        }
        switch (resultCode) {
            case 101:
                if (viewModel != null) {
                    if (TextUtils.equals(title, getString(R.string.tws_create_command_title))) {
                        setPendingCommand(viewModel, command);
                    } else {
                        showCreateCommandState(viewModel, command);
                    }
                }
                break;
            case 100:
                if (viewModel != null) {
                    if (TextUtils.equals(title, getString(R.string.tws_create_command_title))) {
                        saveCreateCommand(viewModel, command);
                    } else {
                        saveLearnCommand(viewModel, command);
                    }
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleNewIntentResult(intent);
    }

    /**
     * Applies only on foldables, where a result can arrive as an intent carrying a "resultCode"
     * extra. It also runs from onCreate with the launch intent. A missing extra gives 0, which
     * matches no case, so only the inputText reset takes effect.
     */
    private void handleNewIntentResult(Intent intent) {
        if (DeviceUtils.isFoldable() && intent != null) {
            int resultCode = IntentExtraUtil.getIntExtra(intent, "resultCode", 0);
            handleActivityResult(resultCode, intent);
        }
    }

    /**
     * Returns without saving when there is no auto-broadcast device. Otherwise it builds a
     * non-official command marked "checked" for that device's address and name. The save runs on
     * the IO scheduler, delivers on the main thread and is disposed with the activity. On success
     * it updates the list, empties the cached example and official lists in place, and replaces
     * the page with a fresh quick fragment.
     */
    private void saveLearnCommand(TwsCommandViewModel viewModel, String content) {
        MacBean macBean = this.viewModel.getAutoBroadcastBean();
        if (macBean == null) {
            return;
        }
        SkillDetailBean command = new SkillDetailBean();
        command.setContent(content);
        command.setOfficial("no");
        command.setMac(macBean.getMac());
        command.setDeviceName(macBean.getDeviceName());
        command.setState("checked");

        this.viewModel.saveCommand(command)
                .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> {
                viewModel.updateCommandList(command);

                List<SkillDetailBean> exampleCommands = viewModel.exampleCommands.getValue();
                List<SkillDetailBean> officialCommands = viewModel.officialCommands.getValue();
                if (exampleCommands != null) {
                    exampleCommands.clear();
                }
                if (officialCommands != null) {
                    officialCommands.clear();
                }

                //refresh it
                replaceFragment(TwsQuickCommandFragment.newInstance());
            }, (throwable) -> {
                LogUtils2.error(TAG, "", throwable);
            });
    }

    /**
     * Saves the same way as saveLearnCommand. On success, instead of replacing the fragment
     * directly, it sets an unchecked state with the official title, and the commandState observer
     * swaps to the quick page and updates the title.
     */
    private void saveCreateCommand(TwsCommandViewModel viewModel, String content) {
        MacBean macBean = this.viewModel.getAutoBroadcastBean();
        if (macBean == null) {
            return;
        }
        SkillDetailBean command = new SkillDetailBean();
        command.setContent(content);
        command.setOfficial("no");
        command.setMac(macBean.getMac());
        command.setDeviceName(macBean.getDeviceName());
        command.setState("checked");

        this.viewModel.saveCommand(command)
                .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> {
                viewModel.updateCommandList(command);

                List<SkillDetailBean> exampleCommands = viewModel.exampleCommands.getValue();
                List<SkillDetailBean> officialCommands = viewModel.officialCommands.getValue();
                if (exampleCommands != null) {
                    exampleCommands.clear();
                }
                if (officialCommands != null) {
                    officialCommands.clear();
                }

                //refresh it
                TwsCommandStatus commandState = new TwsCommandStatus();
                commandState.setTitle(getString(R.string.tws_official_command_title));
                commandState.setChecked(false);
                this.viewModel.commandState.setValue(commandState);
            }, (throwable) -> {
                LogUtils2.error(TAG, "", throwable);
            });
    }

    /**
     * The create page is already showing here, so only its content value changes and no fragment
     * is swapped.
     */
    private void setPendingCommand(TwsCommandViewModel viewModel, String command) {
        viewModel.content.setValue(command);
    }

    /**
     * checked is true so a later back press returns to the quick page through
     * interceptBackSelection rather than popping the back stack.
     */
    private void showCreateCommandState(TwsCommandViewModel viewModel, String command) {
        TwsCommandStatus commandState = new TwsCommandStatus();
        commandState.setTitle(getString(R.string.tws_create_command_title));
        commandState.setChecked(true);
        commandState.setCommand(command);
        viewModel.commandState.setValue(commandState);
    }

    /**
     * Created on first call and cached. If creation throws, the error is logged and null is
     * returned, which every caller checks.
     */
    public TwsCommandViewModel getViewModel() {
        if (viewModel == null) {
            try {
                viewModel = new ViewModelProvider(this).get(TwsCommandViewModel.class);
            } catch (Exception e) {
                LogUtils2.error(TAG, "", e);
            }
        }
        return viewModel;
    }


    /**
     * An exception from super.onStop is logged at info level and not rethrown.
     */
    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            LogUtils2.info(TAG, e.getLocalizedMessage(), e);
        }
    }

}
