/*
 * Subclass of RecentListActivity that injects the application and the RecentListHelper_ singleton,
 * binds the recent list and toolbar once the layout is set, and forwards row taps and the home
 * button to the parent. onCreate follows the same order as the other screens: a private notifier
 * during super.onCreate, then setContentView, whose notification calls onViewChanged and then
 * init.
 */
package at.dalmetix.gui.appdownload;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import at.dalmetix.application.CFApplication;
import at.eldanex.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecentListActivity_
        extends RecentListActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Fires onViewChanged on each setContentView call; listeners join it only while it is the
     * installed notifier in onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the list and toolbar exist only from here on.
        setContentView(R.layout.activity_recentlist);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = (CFApplication) getApplication();
        mRecentListHelper = RecentListHelper_.getInstance_(this);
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
        mLstRecent = (ListView) hasViews.findViewById(R.id.lst_recent);
        mToolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        // Without the list in the layout no click listener is attached, and init still runs.
        if (mLstRecent != null) {
            // The tapped row's adapter item is handed on as the String that onItemClicked takes.
            mLstRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Precondition: the list's adapter must hold String items, or this cast throws
                    // ClassCastException on tap.
                    onItemClicked((String) parent.getAdapter().getItem(position));
                }
            });
        }
        // init runs after the fields above are assigned, so it can rely on mLstRecent and mToolbar
        // when the layout has them.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is sent to homeSelected only when the parent did not handle the item; this method
        // then reports it consumed.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            homeSelected();
            return true;
        }
        return false;
    }

    public static RecentListActivity_.IntentBuilder_ intent(Context context) {
        return new RecentListActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<RecentListActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, RecentListActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an activity context gets the result back; other contexts start the screen
            // without a request code.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
