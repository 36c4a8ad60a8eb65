/*
 * Subclass of ExternalContentActivity that fills in the application, extras, share helper and
 * views. onCreate installs a private view notifier around init_ and super.onCreate, then sets the
 * activity_external_content layout; every setContentView variant fires that notifier, which calls
 * onViewChanged to find the web view and toolbar and run afterViews. The exit menu item goes to
 * onExitClicked when the superclass does not handle it. IntentBuilder_ starts the screen from a
 * support fragment, with URL and title extras.
 */
package at.dalmetix.runtime.external;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import at.dalmetix.application.CFApplication;
import at.dalmetix.runtime.share.CFShare_;
import at.eldanex.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExternalContentActivity_
        extends ExternalContentActivity
        implements HasViews, OnViewChangedListener
{

    public final static String M_URL_EXTRA = "mUrl";
    public final static String M_TITLE_EXTRA = "mTitle";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, so the registration made there binds this activity to
        // its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so afterViews runs once the superclass's
        // onCreate has finished; the override notifies onViewChangedNotifier_ directly, so
        // restoring the previous notifier first does not affect it.
        setContentView(R.layout.activity_external_content);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The cast requires the application class to be CFApplication; any other class throws
        // ClassCastException here.
        mApp = (CFApplication) getApplication();
        injectExtras_();
        // The share helper is bound to this activity.
        mShare = CFShare_.getInstance_(this);
    }

    private void injectExtras_() {
        // With no extras, mUrl and mTitle keep whatever values they already hold.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_URL_EXTRA)) {
                mUrl = extras_.getString(M_URL_EXTRA);
            }
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                mTitle = extras_.getString(M_TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each content change re-runs the view lookups and afterViews for the new
        // view tree.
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
        mWebView = (WebView) hasViews.findViewById(R.id.activity_external_content_webview);
        bar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance at every item, so a handler there takes precedence
        // over the exit item.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.exit) {
            onExitClicked();
            return true;
        }
        // Returning false lets the framework pass items that are not handled here on to other
        // handlers.
        return false;
    }

    public static ExternalContentActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ExternalContentActivity_.IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ExternalContentActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the context for the intent, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), ExternalContentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Started through the fragment, so the result is delivered to that fragment's
            // onActivityResult and not only to its activity; any options set on the builder go
            // along.
            fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            return new PostActivityStarter(context);
        }

        public ExternalContentActivity_.IntentBuilder_ mUrl(String mUrl) {
            // Read back in injectExtras_ under the same constant key.
            return super.extra(M_URL_EXTRA, mUrl);
        }

        public ExternalContentActivity_.IntentBuilder_ mTitle(String mTitle) {
            return super.extra(M_TITLE_EXTRA, mTitle);
        }

    }

}
