package com.vivo.agent.business.autobroadcast.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.business.autobroadcast.adapter.AutoBroadcastReceiveListAdapter;
import com.vivo.agent.business.autobroadcast.model.AddButtonItem;
import com.vivo.agent.business.autobroadcast.model.AutoBroadcastReceiveViewModel;
import com.vivo.agent.business.autobroadcast.model.ReceiveBean;
import com.vivo.common.BbkTitleView;

/**
 * The contacts and groups whose messages are read aloud for one app (extra "PackageName").
 * An add button or a row opens TWSAddMessagePlayFragment over the list, to add, rename or delete a
 * receiver; when the fragment is done the list is read again from the database.
 */
public class AutoBroadcastReceiveListActivity extends AppCompatActivity {
    public static final String EXTRA_PACKAGE_NAME = "PackageName";
    private static final String FRAGMENT_TAG = "add_message_play";

    private BbkTitleView titleView;
    private RecyclerView listView;
    private AutoBroadcastReceiveListAdapter adapter;
    private AutoBroadcastReceiveViewModel viewModel;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_broadcast_receive_list);
        packageName = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        titleView = findViewById(R.id.auto_broadcast_title_view);
        listView = findViewById(R.id.auto_broadcast_receive_list);
        prepareTitleView();

        adapter = new AutoBroadcastReceiveListAdapter();
        adapter.setPackageName(packageName);
        adapter.setItemClickListener((position, item) -> {
            if (item instanceof AddButtonItem) {
                showEditor(TWSAddMessagePlayFragment.newInstance(((AddButtonItem) item).getCategory(),
                        packageName, position));
            } else if (item instanceof ReceiveBean) {
                ReceiveBean receiver = (ReceiveBean) item;
                showEditor(TWSAddMessagePlayFragment.newInstanceWithName(receiver.getReceiveName(),
                        receiver.getCategory(), packageName, position));
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(AutoBroadcastReceiveViewModel.class);
        viewModel.setPackageName(packageName);
        viewModel.getReceiveList().observe(this, items -> adapter.setItems(items));
        viewModel.getReceiverLiveData().observe(this, receiver -> viewModel.loadReceivers(packageName));
        viewModel.clearLiveData.observe(this, o -> closeEditor());
        viewModel.loadReceivers(packageName);
    }

    public BbkTitleView getTitleView() {
        return titleView;
    }

    /** Puts the list's title back: centre text and a back button. */
    public void prepareTitleView() {
        titleView.setCenterText(getString(R.string.tws_message_receive_list_title));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(v -> onBackPressed());
    }

    private void showEditor(Fragment fragment) {
        listView.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.auto_broadcast_fragment_container, fragment, FRAGMENT_TAG)
                .commitNow();
    }

    private void closeEditor() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        listView.setVisibility(View.VISIBLE);
        titleView.getRightButton().setVisibility(View.GONE);
        prepareTitleView();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) != null) {
            closeEditor();
        } else {
            super.onBackPressed();
        }
    }
}
