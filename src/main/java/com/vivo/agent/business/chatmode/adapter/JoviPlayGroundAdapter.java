package com.vivo.agent.business.chatmode.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * The playground's pages (games, skills), one fragment each, in the tab order.
 */
public class JoviPlayGroundAdapter extends FragmentStateAdapter {
    private final List<? extends Fragment> pages;

    public JoviPlayGroundAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle,
                                 List<? extends Fragment> pages) {
        super(fragmentManager, lifecycle);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }
}
