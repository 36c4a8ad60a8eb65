/*
 * Subclass of NavigationActivity that injects the application, its page and navigation context
 * from intent extras, and the DefaultNavigation_, CFNavigationManager_ and CFRuntime_ singletons,
 * then binds the toolbar once the layout is set. onCreate runs init_ under its own notifier,
 * restores the previous notifier after super.onCreate, and only then sets activity_navigation,
 * whose notification binds the toolbar and calls initView. The nested IntentBuilder_ sets the same
 * extras and can start the screen from an activity, a fragment or a plain context.
 */
package at.dalmetix.gui.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import at.dalmetix.application.CFApplication;
import at.dalmetix.runtime.CFNavigationManager_;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.DefaultNavigation_;
import at.eldanex.R;

import java.io.Serializable;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationActivity_
        extends NavigationActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and the builder's setters; changing one side alone would
     * leave the field unset.
     */
    public final static String M_PAGE_EXTRA = "mPage";
    public final static String M_NAVIGATION_CONTEXT_EXTRA = "mNavigationContext";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_navigation);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = (CFApplication) getApplication();
        // Extras are read before the singletons are fetched; both happen before super.onCreate, so
        // the parent's onCreate already sees mPage and mNavigationContext.
        injectExtras_();
        mNavigation = DefaultNavigation_.getInstance_(this);
        mNavigationManager = CFNavigationManager_.getInstance_(this);
        mRuntime = CFRuntime_.getInstance_(this);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A missing extra leaves its field untouched rather than clearing it.
            if (extras_.containsKey(M_PAGE_EXTRA)) {
                mPage = extras_.getParcelable(M_PAGE_EXTRA);
            }
            if (extras_.containsKey(M_NAVIGATION_CONTEXT_EXTRA)) {
                mNavigationContext = extras_.getSerializable(M_NAVIGATION_CONTEXT_EXTRA);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mToolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        // initView runs only after the toolbar field is assigned; it is null if the layout lacks
        // R.id.toolbar.
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // The return value of homeSelected decides whether the item counts as handled.
            return homeSelected();
        }
        return false;
    }

    public static NavigationActivity_.IntentBuilder_ intent(Context context) {
        return new NavigationActivity_.IntentBuilder_(context);
    }

    public static NavigationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NavigationActivity_.IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<NavigationActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor, which takes the context from the fragment's
         * activity at the time the builder is made.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NavigationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NavigationActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment receives the result itself; otherwise the starting activity does.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment is checked first, because its activity is also the builder's context and
            // would otherwise receive the result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                // Without an activity no request code is passed, so no result comes back.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public NavigationActivity_.IntentBuilder_ mPage(CFPage mPage) {
            // CFPage goes in as a Parcelable extra, matching getParcelable in injectExtras_.
            return super.extra(M_PAGE_EXTRA, mPage);
        }

        public NavigationActivity_.IntentBuilder_ mNavigationContext(Serializable mNavigationContext) {
            return super.extra(M_NAVIGATION_CONTEXT_EXTRA, mNavigationContext);
        }

    }

}
