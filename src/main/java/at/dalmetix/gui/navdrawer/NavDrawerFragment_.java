/*
 * Subclass of NavDrawerFragment that injects preferences, the CFRuntime_ singleton and its
 * arguments, restores and rebuilds its typed page, and sets up navigation, all before
 * super.onCreate. Its view comes from the parent or from fragment_navdrawer, and onViewCreated
 * triggers onViewChanged to bind the drawer views and call initViews. Appearance updates and
 * navigation are sent to the main thread through a handler, and the nested builder packs page and
 * navigation context into arguments.
 */
package at.dalmetix.gui.navdrawer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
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

public final class NavDrawerFragment_
        extends NavDrawerFragment
        implements HasViews, OnViewChangedListener
{

    public final static String M_NAVIGATION_CONTEXT_ARG = "mNavigationContext";
    public final static String M_PAGE_ARG = "mPage";
    /**
     * The root view kept between onCreateView and onDestroyView; findViewById searches only inside
     * it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view tree, so lookups return null
        // instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the layout is inflated only when it
        // returns null, and attaching is left to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_navdrawer, container, false);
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
        mAppPrefs = new AppPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before the saved state is restored, so both mPage and mTypedPage are
        // set when restoreTypedPage, initTypedPage and initNavigation run.
        injectFragmentArguments();
        mRuntime = CFRuntime_.getInstance_(getActivity());
        restoreSavedInstanceState(savedInstanceState);
        restoreTypedPage();
        initTypedPage();
        initNavigation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NavDrawerFragment_.FragmentBuilder_ builder() {
        return new NavDrawerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mDrawer = (DrawerLayout) hasViews.findViewById(R.id.drawer_layout);
        mDrawerFrame = (ViewGroup) hasViews.findViewById(R.id.drawer_frame);
        mToolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        initViews();
    }

    private void injectFragmentArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Each key is read only when present, so a missing argument leaves the field at
            // whatever value it already had.
            if (args.containsKey(M_NAVIGATION_CONTEXT_ARG)) {
                mNavigationContext = ((Serializable) args.getSerializable(M_NAVIGATION_CONTEXT_ARG));
            }
            if (args.containsKey(M_PAGE_ARG)) {
                mPage = args.getParcelable(M_PAGE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mTypedPage is the only field this override adds, and restoreSavedInstanceState reads it
        // back under the same key.
        outState.putParcelable("mTypedPage", mTypedPage);
    }

    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            mTypedPage = savedInstanceState.getParcelable("mTypedPage");
        }
    }

    @Override
    public void updateAppearance() {
        // On the main thread the update runs at once; from any other thread it is posted to
        // handler_ and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateAppearance();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    NavDrawerFragment_.super.updateAppearance();
                }
            });
        }
    }

    @Override
    void navigateOnUiThread(final CFPage newPage, final Serializable navigationContext, final Fragment fragmentSourceFrame, final int resultRequestCode) {
        // Always posted, even from the main thread, so navigation happens after the current
        // message finishes rather than inside the caller.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                NavDrawerFragment_.super.navigateOnUiThread(newPage, navigationContext, fragmentSourceFrame, resultRequestCode);
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<NavDrawerFragment_.FragmentBuilder_, NavDrawerFragment>
    {


        @Override
        public NavDrawerFragment build() {
            NavDrawerFragment_ fragment_ = new NavDrawerFragment_();
            // Arguments go through setArguments so the platform keeps them across fragment
            // re-creation, where injectFragmentArguments reads them again.
            fragment_.setArguments(args);
            return fragment_;
        }

        public NavDrawerFragment_.FragmentBuilder_ mNavigationContext(Serializable mNavigationContext) {
            args.putSerializable(M_NAVIGATION_CONTEXT_ARG, mNavigationContext);
            return this;
        }

        public NavDrawerFragment_.FragmentBuilder_ mPage(CFPage mPage) {
            args.putParcelable(M_PAGE_ARG, mPage);
            return this;
        }

    }

}
