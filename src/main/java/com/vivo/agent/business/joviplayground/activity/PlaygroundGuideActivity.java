package com.vivo.agent.business.joviplayground.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.vivo.agent.business.joviplayground.fragment.EnergyRecevieFragment;
import com.vivo.agent.business.joviplayground.fragment.PlayGroundGuideStartFragment;
import com.vivo.agent.business.joviplayground.fragment.StarRangeFragment;
import com.vivo.agent.business.joviplayground.viewmodel.GameGuideViewModel;

/**
 * The playground's start page: hosts PlayGroundGuideStartFragment, from which a game opens
 * PlaygroundMainActivity. Its pages share this activity's GameGuideViewModel and ask for each other
 * through it: errorMessage "energy" shows the energy list, "range" the star ranking and "destroy"
 * closes the page; the ranking's pageAction "start" goes back to the start page.
 */
public class PlaygroundGuideActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameGuideViewModel viewModel = new ViewModelProvider(this).get(GameGuideViewModel.class);
        viewModel.errorMessage.observe(this, this::onPageAction);
        viewModel.pageAction.observe(this, this::onPageAction);
        if (savedInstanceState == null) {
            showPage(new PlayGroundGuideStartFragment());
        }
    }

    private void onPageAction(String action) {
        if ("energy".equals(action)) {
            new EnergyRecevieFragment().show(getSupportFragmentManager(), "energy");
        } else if ("range".equals(action)) {
            showPage(new StarRangeFragment());
        } else if ("start".equals(action)) {
            showPage(new PlayGroundGuideStartFragment());
        } else if ("destroy".equals(action)) {
            finish();
        }
    }

    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
    }
}
