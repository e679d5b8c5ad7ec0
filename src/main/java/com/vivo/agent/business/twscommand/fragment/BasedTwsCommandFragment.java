package com.vivo.agent.business.twscommand.fragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.vivo.agent.business.twscommand.activity.TwsCommandActivity;
import com.vivo.agent.business.twscommand.viewmodel.TwsCommandViewModel;

/**
 * Base of the earphone-command pages. They share the view model of their TwsCommandActivity;
 * null when the page is not (or no longer) in that activity.
 */
public class BasedTwsCommandFragment extends Fragment {

    public TwsCommandViewModel getViewModel() {
        Activity activity = getActivity();
        if (activity instanceof TwsCommandActivity) {
            return ((TwsCommandActivity) activity).getViewModel();
        }
        return null;
    }
}
