/*
 * Subclass of DownloadAppActivity that injects the application, the RecentListHelper_ singleton
 * and the screen's views, then forwards clicks, menu picks and activity results to the parent's
 * handlers. In onCreate it installs its own OnViewChangedNotifier while super.onCreate runs, then
 * restores the previous one and sets the layout. Every setContentView variant notifies that
 * notifier, which calls onViewChanged to bind views and run initView. The nested IntentBuilder_
 * starts the screen, and asks for a result when the caller is an activity.
 */
package at.dalmetix.gui.appdownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import at.dalmetix.application.CFApplication;
import at.eldanex.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadAppActivity_
        extends DownloadAppActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_; it fires on every setContentView call, so a
     * second layout rebinds every view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes registerOnViewChangedListener in init_ land on this
        // activity's notifier; putting the previous one back right after keeps objects created
        // later from registering here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the parent's onCreate sees no bound
        // views; the views and initView come from this call.
        setContentView(R.layout.activity_download);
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

    /**
     * Binds the views and click handlers before initView runs, as the annotations order it.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mTxtVersion = (TextView) hasViews.findViewById(R.id.txt_version);
        mTxtUri = (TextView) hasViews.findViewById(R.id.txt_url);
        mToolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        View btnOk = hasViews.findViewById(R.id.btn_ok);
        // A layout without this button skips the listener instead of failing.
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOkClicked();
                }
            });
        }
        View btnScan = hasViews.findViewById(R.id.btn_scan);
        if (btnScan != null) {
            btnScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onScanClicked();
                }
            });
        }
        View btnViewLog = hasViews.findViewById(R.id.btn_viewlog);
        if (btnViewLog != null) {
            btnViewLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewLogButtonClicked();
                }
            });
        }
        // initView runs last, once every field and listener above is in place; any view missing
        // from the layout is left null.
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance at the item; only an unhandled action_select is routed
        // to onSelectClicked.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_select) {
            onSelectClicked();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 goes to onSelectResult and 2 to onScanResult; other codes reach only the
        // parent.
        switch (requestCode) {
            case 1:
                onSelectResult(resultCode, data);
                break;
            case 2:
                onScanResult(resultCode, data);
                break;
        }
    }

    public static DownloadAppActivity_.IntentBuilder_ intent(Context context) {
        return new DownloadAppActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<DownloadAppActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, DownloadAppActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With an activity as context the result returns to it; a plain context starts the
            // screen without a request code, so no result is delivered.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
