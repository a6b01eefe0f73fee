/*
 * Supplies the two pages for the manager pager: position 0 builds the active-widgets fragment and
 * position 1 the saved-templates fragment. Any other position falls back to the active page.
 */
package net.zenbetia.photowidget.settings.manager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import net.zenbetia.photowidget.settings.manager.fragments.ActiveConfigFragment;
import net.zenbetia.photowidget.settings.manager.fragments.SavedConfigFragment;

public class ConfigPagerAdapter extends FragmentStateAdapter {
    public ConfigPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public int getItemCount() {
        // Must match the two positions the activity maps to its bottom-bar tabs.
        return 2;
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return ActiveConfigFragment.newInstance();
            case 1:
                return SavedConfigFragment.newInstance();
            default:
                return ActiveConfigFragment.newInstance();
        }
    }
}
