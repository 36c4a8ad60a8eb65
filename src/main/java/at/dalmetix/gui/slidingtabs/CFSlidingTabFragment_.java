/*
 * Subclass of CFSlidingTabFragment that injects preferences, the CFRuntime_ singleton and its
 * arguments, and restores and rebuilds its typed page before super.onCreate runs. Its view comes
 * from the parent or is inflated from fragment_slidingtabs, and onViewCreated triggers
 * onViewChanged, which binds the tab layout and pager and calls initView. Appearance updates and
 * the first nav bar dispatch are moved to the main thread through handler_, and the nested builder
 * packs page and navigation context into arguments.
 */
package at.dalmetix.gui.slidingtabs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.CFRuntime_;
import at.eldanex.R;

import java.io.Serializable;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CFSlidingTabFragment_
        extends CFSlidingTabFragment
        implements HasViews, OnViewChangedListener
{

    public final static String M_NAVIGATION_CONTEXT_ARG = "mNavigationContext";
    public final static String M_PAGE_ARG = "mPage";
    /**
     * Non-null only between onCreateView and onDestroyView; findViewById returns null outside that
     * span.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With this notifier installed, registerOnViewChangedListener in initAll attaches to it;
        // the previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a null from the parent leads to inflating fragment_slidingtabs, with attachToRoot
        // false since the container attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_slidingtabs, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void initAll(Bundle savedInstanceState) {
        mPrefs = new AppPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments();
        mRuntime = CFRuntime_.getInstance_(getActivity());
        // Saved state is restored after the arguments, so restoreTypedPage and initTypedPage see
        // both mPage and the saved mTypedPage.
        restoreSavedInstanceState(savedInstanceState);
        restoreTypedPage();
        initTypedPage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means onViewChanged sees contentView_ already set by
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CFSlidingTabFragment_.FragmentBuilder_ builder() {
        return new CFSlidingTabFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabLayout = (TabLayout) hasViews.findViewById(R.id.slidingTabs);
        mViewPager = (ViewPager) hasViews.findViewById(R.id.pager);
        initView();
    }

    private void injectFragmentArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(M_NAVIGATION_CONTEXT_ARG)) {
                mNavigationContext = ((Serializable) args.getSerializable(M_NAVIGATION_CONTEXT_ARG));
            }
            // Keys absent from the arguments leave their fields unchanged.
            if (args.containsKey(M_PAGE_ARG)) {
                mPage = args.getParcelable(M_PAGE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mTypedPage is saved by this override; the same key is read back in
        // restoreSavedInstanceState.
        outState.putParcelable("mTypedPage", mTypedPage);
    }

    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            mTypedPage = savedInstanceState.getParcelable("mTypedPage");
        }
    }

    @Override
    public void updateAppearance() {
        // Called on the main thread it runs immediately; from any other thread it is posted and
        // runs later on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateAppearance();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    CFSlidingTabFragment_.super.updateAppearance();
                }
            });
        }
    }

    @Override
    void dispatchFirstNavBarSettings() {
        // Posted unconditionally, so the dispatch always waits for a later main-thread turn, even
        // when called there.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                CFSlidingTabFragment_.super.dispatchFirstNavBarSettings();
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<CFSlidingTabFragment_.FragmentBuilder_, CFSlidingTabFragment>
    {


        @Override
        public CFSlidingTabFragment build() {
            CFSlidingTabFragment_ fragment_ = new CFSlidingTabFragment_();
            // The argument bundle survives fragment re-creation, and injectFragmentArguments reads
            // it back in initAll.
            fragment_.setArguments(args);
            return fragment_;
        }

        public CFSlidingTabFragment_.FragmentBuilder_ mNavigationContext(Serializable mNavigationContext) {
            args.putSerializable(M_NAVIGATION_CONTEXT_ARG, mNavigationContext);
            return this;
        }

        public CFSlidingTabFragment_.FragmentBuilder_ mPage(CFPage mPage) {
            args.putParcelable(M_PAGE_ARG, mPage);
            return this;
        }

    }

}
