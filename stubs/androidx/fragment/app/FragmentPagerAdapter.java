// Stand-in for androidx.fragment's FragmentPagerAdapter: a small working replacement on android.*
// (this build has no androidx). The ViewPager asks it for each page; the page's fragment is added
// through the FragmentManager with the pager as its container.
package androidx.fragment.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    public static final int BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT = 1;

    private final FragmentManager fragmentManager;

    // Fragments here get no resume calls, so the behavior has nothing to choose between.
    public FragmentPagerAdapter(FragmentManager fm, int behavior) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        fragmentManager.add(fragment, container);
        return fragment;
    }
}
