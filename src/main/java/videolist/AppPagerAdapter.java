/*
 * The caller's count sets how many pages exist. Titles and fragments are chosen by position, and
 * the pager builds a new fragment only when it needs one. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
 */
package videolist;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The My Creation pages, in the order of their tabs.
 */
public class AppPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed by page position, so its order must match the cases in getItem.
     */
    private static final String[] TITLES = {"Video me gaana badle", "Trimmed Videos", "Extracted Audios", "Fast Motion", "Slow Motion"};
    private final int count;

    public AppPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MergedVideosFragment();
            case 1:
                return new TrimmedVideosFragment();
            case 2:
                return new ExtractedAudiosFragment();
            case 3:
                return new FastMotionVideosFragment();
            // Covers position 4 and any higher position, so every page past the fourth is a
            // slow-motion list.
            default:
                return new SlowMotionVideosFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A count above five makes this index run past the array for positions 5 and up.
        return TITLES[position];
    }
}
