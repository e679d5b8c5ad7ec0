/*
 * Shows the screen for adding a friend or group receiver, or for renaming or deleting one, inside
 * AutoBroadcastReceiveListActivity. It reuses that activity's title bar, and the title bar's right
 * button acts as "complete". The arguments set by the two factory methods are read in
 * onCreateView: a non-empty name switches to edit mode and shows the delete button, and otherwise
 * the screen stays in add mode. Completing calls addReceiver or updateReceiver on the shared
 * AutoBroadcastReceiveViewModel. The left button, completing and a confirmed delete each finish by
 * posting null to clearLiveData.
 */
package com.vivo.agent.business.autobroadcast.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.vivo.agent.R;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.business.autobroadcast.model.AutoBroadcastReceiveViewModel;
import com.vivo.agent.business.autobroadcast.model.ReceiveBean;
import com.vivo.agent.business.chatmode.util.KeyboardUtil;
import com.vivo.agent.business.imbroadcast.InstantMessageSubTitleView;
import com.vivo.agent.util.LogUtils2;
import com.vivo.common.BbkTitleView;

public class TWSAddMessagePlayFragment extends Fragment implements View.OnClickListener {
    private EditText inputEditText;
    private BbkTitleView titleView;
    private InstantMessageSubTitleView subTitleView;
    private Context context;
    private Button deleteButton;
    private AutoBroadcastReceiveViewModel viewModel;
    private TextView nameLabel;
    private TextView leftButton;
    private TextView centerTitle;
    private TextView rightButton;
    private AutoBroadcastReceiveListActivity mActivity;

    private String category;
    private String packageName;
    /**
     * Starts true and becomes false only when a non-empty "name" argument arrives; it picks add or
     * update in onRightClick and the title text in updateHintTexts.
     */
    private boolean isAddMode = true;
    /**
     * Holds the name the receiver had when the screen opened, so update and delete find the
     * existing entry even after the input text has been edited.
     */
    private String friendName;
    private int position;

    /**
     * Builds an add-mode instance: with no "name" argument, isAddMode stays true and position
     * becomes the insert index for addReceiver.
     */
    public static TWSAddMessagePlayFragment newInstance(String category, String packageName, int postion) {
        TWSAddMessagePlayFragment fragment = new TWSAddMessagePlayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("package_name", packageName);
        bundle.putInt("position", postion);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds an edit-mode instance; a null or empty name makes it behave like newInstance.
     */
    public static TWSAddMessagePlayFragment newInstanceWithName(String name, String category, String packageName, int postion) {
        TWSAddMessagePlayFragment fragment = new TWSAddMessagePlayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("category", category);
        bundle.putString("package_name", packageName);
        bundle.putInt("position", postion);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tws_add_messageplay_friends, container, false);
        // Views are set up only under AutoBroadcastReceiveListActivity; any other host gets the
        // bare inflated layout, with every view field left null.
        if (getActivity() instanceof AutoBroadcastReceiveListActivity) {
            initViews(view);

            if (getArguments() != null) {
                friendName = getArguments().getString("name");
                if (!TextUtils.isEmpty(friendName)) {
                    // The text watcher is already attached, so setting a non-empty name enables
                    // the complete button at once.
                    inputEditText.setText(friendName);
                    isAddMode = false;
                    // Runs before category is read, so it always sets the friend edit title;
                    // updateHintTexts below replaces it to match the category.
                    applyEditLayout(view);
                }

                category = getArguments().getString("category");
                packageName = getArguments().getString("package_name");
                position = getArguments().getInt("position");
            }
            // Must follow the argument reads because it branches on category and isAddMode.
            updateHintTexts();
        }
        return view;
    }

    private void initViews(View root) {
        // mActivity must be set before initTitleBar, which dereferences it.
        context = getActivity();
        mActivity = (AutoBroadcastReceiveListActivity) getActivity();
        initTitleBar();
        inputEditText = root.findViewById(R.id.input_friend_name);
        inputEditText.requestFocus();
        KeyboardUtil.updateKeyboard(inputEditText);
        nameLabel = root.findViewById(R.id.friend_name);
        subTitleView = root.findViewById(R.id.subtitle);
        deleteButton = root.findViewById(R.id.bottom_delete);
        if (getActivity() instanceof AutoBroadcastReceiveListActivity) {
            AutoBroadcastReceiveListActivity activity = (AutoBroadcastReceiveListActivity) getActivity();
            viewModel = new ViewModelProvider(activity).get(AutoBroadcastReceiveViewModel.class);
        }
        // Keeps the complete button enabled only while the input is non-empty; clearing the text
        // to "" disables and greys it, so an empty name can't be submitted.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    rightButton.setEnabled(false);
                    rightButton.setTextColor(getResources().getColor(R.color.tws_edit_message_uncompleted, null));
                } else {
                    rightButton.setEnabled(true);
                    rightButton.setTextColor(getResources().getColor(R.color.color_black, null));
                }
            }
        });
    }

    private void initTitleBar() {
        // The title bar belongs to the host activity, so changes made here stay on it after this
        // fragment is gone; onDestroy resets the right button for that reason.
        titleView = mActivity.getTitleView();
        leftButton = titleView.getLeftButton();
        FontSizeUtils.setTitleViewFontScaleLevel(titleView, true, 6);
        leftButton.setOnClickListener(this::onLeftClick);
        mActivity.prepareTitleView();
        centerTitle = titleView.getCenterView();
        rightButton = titleView.getRightButton();
        titleView.showRightButton();
        rightButton.setOnClickListener(this::onRightClick);
        // Starts disabled; it becomes enabled only once the watcher sees text, or when edit mode
        // pre-fills a name.
        rightButton.setEnabled(false);
        rightButton.setTextColor(getResources().getColor(R.color.tws_edit_message_uncompleted, null));
        rightButton.setText(getResources().getString(R.string.tws_complete));
    }

    private void onLeftClick(View v) {
        // Leaves without saving: nothing is sent to the view model except the clear signal.
        viewModel.clearLiveData.setValue(null);
    }

    /**
     * Builds the bean from the current input; add mode inserts it at position, and edit mode also
     * passes friendName so the old entry can be matched.
     */
    private void onRightClick(View v) {
        String name = inputEditText.getText().toString();
        ReceiveBean receiveBean = new ReceiveBean(packageName, name, category);
        if (isAddMode) {
            LogUtils2.debug("TWSAddMessagePlayFragment", "add postion: " + position);
            viewModel.addReceiver(receiveBean, position);
        } else {
            viewModel.updateReceiver(receiveBean, position, friendName);
        }
        viewModel.clearLiveData.setValue(null);
    }

    /**
     * Edit mode sets the left button to cancel, shows the delete button and re-anchors the centre
     * title to the parent's top, centred horizontally.
     */
    public void applyEditLayout(View root) {
        titleView.setLeftButtonText(getResources().getString(R.string.tws_command_dialog_cancel));
        rightButton.setText(R.string.tws_complete);
        centerTitle.setText(getResources().getString(R.string.edit_fiend_nickname));
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        ConstraintLayout constraintLayout = root.findViewById(R.id.edit_friend_name_constraint);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // ConstraintSet margins are in pixels, so the 30 here is 30 px, not dp.
        constraintSet.connect(centerTitle.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 30);
        constraintSet.connect(centerTitle.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(centerTitle.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.setMargin(centerTitle.getId(), ConstraintSet.START, 0);
        constraintSet.applyTo(constraintLayout);
    }

    private void updateHintTexts() {
        // Only the exact value "category_group" picks the group strings; any other category, null
        // included, gets the friend strings.
        if ("category_group".equals(category)) {
            subTitleView.setContacterName(getResources().getString(R.string.tws_input_group_info));
            if (isAddMode) {
                centerTitle.setText(getResources().getString(R.string.tws_message_receive_add_message_play));
            } else {
                centerTitle.setText(getResources().getString(R.string.edit_group_nickname));
            }
            deleteButton.setText(getResources().getString(R.string.delete_group));
            nameLabel.setText(getResources().getString(R.string.tws_input_group_name));
        } else {
            subTitleView.setContacterName(getResources().getString(R.string.tws_input_friend_info));
            if (isAddMode) {
                centerTitle.setText(getResources().getString(R.string.tws_message_receive_add_friend_play));
            } else {
                centerTitle.setText(getResources().getString(R.string.edit_fiend_nickname));
            }
            deleteButton.setText(getResources().getString(R.string.delete_friend));
            nameLabel.setText(getResources().getString(R.string.tws_input_friend_name));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The delete button gets this listener only in applyEditLayout, so deletion is reachable
        // only in edit mode.
        if (id == R.id.bottom_delete) {
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        boolean isGroup = "category_group".equals(category);

        String title = isGroup
                ? getString(R.string.alert_dialog_delete_title_group)
                : getString(R.string.alert_dialog_delete_title);
        // The message shows the text as it is now in the input, which can differ from the
        // friendName used for the actual deletion.
        String message = isGroup
                ? String.format(getString(R.string.alert_dialog_delete_message_group), inputEditText.getText())
                : String.format(getString(R.string.alert_dialog_delete_message), inputEditText.getText());

        AlertDialog deleteDialog = new AlertDialog.Builder(context, VigourThemeUtil.getAlertDialogStyle())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.alert_diaolog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the receiver is removed under its original name, not the edited text
                        viewModel.deleteReceiver(new ReceiveBean(packageName, friendName, category), position);
                        dialog.dismiss();
                        // Hides the keyboard opened in initViews before the screen is cleared.
                        KeyboardUtil.hideKeyboard((View) inputEditText);
                        viewModel.clearLiveData.setValue(null);
                    }
                })
                .setNegativeButton(getString(R.string.tws_command_dialog_cancel), null)
                .create();
        deleteDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared right button to enabled and black, because this fragment may have left
        // it disabled and grey on the activity's title bar.
        if (rightButton != null) {
            rightButton.setEnabled(true);
            rightButton.setTextColor(getResources().getColor(R.color.color_black, null));
        }
    }
}
