package com.vivo.agent.business.twscommand.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.agent.R;
import com.vivo.agent.business.twscommand.view.TwsCreateCommandView;
import com.vivo.agent.business.twscommand.viewmodel.TwsCommandViewModel;

/**
 * The page that creates an earphone command. It opens with the command of the page state (if
 * any), then takes new text from the view model's content and its example commands.
 */
public class TwsCreateCommandFragment extends BasedTwsCommandFragment {
    private static final String ARG_COMMAND = "command";

    private TwsCreateCommandView createCommandView;

    public static TwsCreateCommandFragment newInstance(String command) {
        TwsCreateCommandFragment fragment = new TwsCreateCommandFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COMMAND, command);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tws_create_command, container, false);
        createCommandView = root.findViewById(R.id.tws_create_command_view);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TwsCommandViewModel viewModel = getViewModel();
        createCommandView.setViewModel(viewModel);
        String command = getArguments() == null ? null : getArguments().getString(ARG_COMMAND);
        if (!TextUtils.isEmpty(command)) {
            createCommandView.setCommandContent(command);
        }
        if (viewModel != null) {
            viewModel.content.observe(getViewLifecycleOwner(), text -> {
                if (!TextUtils.isEmpty(text)) {
                    createCommandView.setCommandContent(text);
                }
            });
            viewModel.exampleCommands.observe(getViewLifecycleOwner(), createCommandView::setExampleList);
        }
    }
}
