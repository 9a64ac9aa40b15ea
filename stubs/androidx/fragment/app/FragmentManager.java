// Stand-in for androidx.fragment's FragmentManager: a small working replacement on android.* (this
// build has no androidx). It keeps an activity's fragments, puts their views into the container
// they are added to, and starts them whenever the activity starts.
package androidx.fragment.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final Activity activity;
    private final List<Fragment> fragments = new ArrayList<>();
    private boolean started;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    void add(Fragment fragment, ViewGroup container) {
        fragment.activity = activity;
        View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        if (view != null) {
            container.addView(view);
        }
        fragments.add(fragment);
        if (started) {
            fragment.onStart();
        }
    }

    public void dispatchStart() {
        started = true;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            fragment.onStart();
        }
    }

    public void dispatchStop() {
        started = false;
    }
}
