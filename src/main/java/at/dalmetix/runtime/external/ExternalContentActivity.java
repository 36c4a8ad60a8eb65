/*
 * Shows a web page in a WebView under a toolbar, with a share action for the page address and an
 * exit action. AndroidAnnotations supplies the URL and title extras, the views and the share
 * helper. afterViews runs once the views are bound, sets the page client and loads the URL. The
 * page client starts the waiting animation when a page starts and stops it when the page finishes
 * or fails. Back steps through the WebView history before leaving the activity.
 */
package at.dalmetix.runtime.external;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.runtime.share.CFShare;
import at.eldanex.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_external_content)
public class ExternalContentActivity extends BaseActivity {

    @ViewById(R.id.activity_external_content_webview)
    protected WebView mWebView;

    @Extra
    protected String mUrl;

    @Extra
    protected String mTitle;

    @ViewById(R.id.toolbar)
    protected Toolbar bar;

    @Bean
    protected CFShare mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a title extra, the activity keeps its default title.
        if (mTitle != null) {
            setTitle(mTitle);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    protected void afterViews() {
        setSupportActionBar(bar);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startWaitingAnimation();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopWaitingAnimation();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                stopWaitingAnimation();
            }
        });
        WebSettings settings = mWebView.getSettings();
        // JavaScript is enabled, and scripts may open windows without a user gesture, so pages
        // that rely on pop-ups still work.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        Log.e("me", "Loading url: " + mUrl);
        mWebView.loadUrl(mUrl);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_share_item);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        ShareActionProvider provider = new ShareActionProvider(this);
        provider.setShareHistoryFileName("shareHistory");
        // The share intent is built once from the starting URL, so links followed later in the
        // page are not what gets shared.
        provider.setShareIntent(mShare.createShareIntent(mUrl));
        MenuItemCompat.setActionProvider(shareItem, provider);

        MenuItem exitItem = menu.findItem(R.id.exit);
        exitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Leaves the activity at once, skipping any page history.
     */
    @OptionsItem(R.id.exit)
    void onExitClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first; Back closes the activity only when no history
        // is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
