/*
 * Hosts one runtime page: the page passed in the intent is turned into a fragment by the runtime's
 * fragment factory and placed as the single root content, and toolbar home, back presses and
 * permission results are routed to it or to the webview fragments nested under it. When a stored
 * preference turns on the debug overlay, a floating button opens a full-screen dialog that renders
 * the shared debug log. That dialog filters entries by level through static switches held in
 * DownloadAppActivity and offers buttons to clear, copy, toggle timestamps, clear the cache, or
 * restart through the splash screen. Back and home both go through handleBackOrHomeButtonPressed,
 * which finishes the activity when the navigation manager's back stack is empty and this is not
 * the task root, and otherwise forwards the press to the root fragment.
 */
package at.dalmetix.gui.navigation;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.dalmetix.application.CFApplication;
import at.dalmetix.gui.appdownload.DownloadAppActivity;
import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.base.RuntimeActivity;
import at.dalmetix.gui.navdrawer.NavDrawerFragment;
import at.dalmetix.gui.splash.SplashActivity_;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.CFNavigationManager;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.DefaultNavigation;
import at.dalmetix.runtime.interfaces.INavigation;
import at.eldanex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * The AndroidAnnotations-generated subclass inflates this layout and injects the bean, extra and
 * view fields below before initView runs.
 */
@EActivity(R.layout.activity_navigation)
public class NavigationActivity extends RuntimeActivity {

    /**
     * Injected as DefaultNavigation and handed to the base class through getNavigation.
     */
    @Bean(DefaultNavigation.class)
    INavigation mNavigation;

    /**
     * Read from the launching intent; initView and onResume dereference it, so the intent must
     * carry a page.
     */
    @Extra
    CFPage mPage;
    
    /**
     * Its back stack size decides whether a back or home press finishes this activity or is
     * forwarded to the root fragment.
     */
    @Bean
    CFNavigationManager mNavigationManager;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Kept so that dispatchHomeButtonClicked can reach the fragment created in initView without
     * looking it up in the container.
     */
    private Fragment mRootFragment;

    //added for the debugOverlay
    Button stopApp,closeLog,clearLog,showTimes,reloadApp,clearCache, copyLog,menuButtonInsideNavigation;
    /**
     * Static, so the references point at the badges of whichever instance last ran initView with
     * the overlay enabled.
     */
    public static TextView textErrorsNumberMenu,textWarningsNumberMenu;
    /**
     * Static counts shown on the overlay badges; they outlive any single activity instance and
     * only the Clear log button resets them to 0.
     */
    public static int integerErrorsNumberMenu =0,integerWarningsNumberMenu=0;
    //RelativeLayout Holder for the Overlay button
    RelativeLayout layoutMenuOverlay;
    /**
     * Reread from preferences on every initView.
     */
    public static boolean enableDebugOverlay;

    /**
     * Calls setSupportActionBar first so that the title set next and the getSupportActionBar
     * checks below apply to the injected toolbar.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @AfterViews
    void initView() {
        setSupportActionBar(mToolbar);
        setTitle(mPage.getTitle());
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = mRuntime.getFragmentFactory().getPageFragment(mPage, false);
        mRootFragment = fragment;

        Log.d("CFLOG","NAVIG mRootFragment " + mRootFragment);

        // A drawer page hides the toolbar action bar; the null check covers the case where no
        // support action bar is set.
        if(fragment instanceof  NavDrawerFragment && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        FragmentTransaction tx = fragmentManager.beginTransaction ();
        tx.replace(R.id.fragment_container, fragment);
        // The root transaction stays off the fragment back stack, so a back press never reverts
        // the container to empty; back handling goes through the navigation manager instead.
        tx.disallowAddToBackStack();
        tx.commit();

        // Only BaseFragment pages can apply the page's navigation bar settings; other fragments
        // skip this step.
        if(fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).applyNavigationBarProperties(this, mPage);
        }

        //This Happens only if the debugOverLay is enabled.
        final String sharedPreferencesSavedDataForDebuggerName = "SavedData";
        // The overlay stays off unless the key was stored as true.
        enableDebugOverlay = getSharedPreferences(sharedPreferencesSavedDataForDebuggerName, MODE_PRIVATE).getBoolean("enableDebugOverlay",false);
        if (enableDebugOverlay) {

            // Set before the position chain below, so the last branch always matches when no other
            // position flag is set, and params always gets a placement rule.
            DownloadAppActivity.isButtonTopRightMenu = true;

            //any View will be Overlayed with the hamburgerMenu
            textWarningsNumberMenu = (TextView) findViewById(R.id.textWarningsNumberMenu);
            textWarningsNumberMenu.setText("" + integerWarningsNumberMenu);
            textErrorsNumberMenu = (TextView) findViewById(R.id.textErrorsNumberMenu);
            textErrorsNumberMenu.setText("" + integerErrorsNumberMenu);
            layoutMenuOverlay = (RelativeLayout) findViewById(R.id.layoutMenuOverlay);
            menuButtonInsideNavigation = (Button) findViewById(R.id.menuButtonInsideNavigation);

            float scale = CFApplication.getInstance().getResources().getDisplayMetrics().density;
            // Converts 60 dp to pixels, rounding to nearest: density 2.0 gives 60*2+0.5 = 120.5,
            // truncated to 120 px; density 1.5 gives 90.5, so 90 px.
            int dpWidthInPx = (int) (60 * scale + 0.5f);
            int dpHeightInPx = (int) (60 * scale + 0.5f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpWidthInPx, dpHeightInPx);


            // The first true flag wins. The bottom positions clear the top margin and pin to the
            // parent bottom; the top positions use a fixed 110 px top margin that is not scaled by
            // density.
            if(DownloadAppActivity.isButtonBottomLeftMenuClicked)
            {
                params.topMargin = 0;
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            else if(DownloadAppActivity.isButtonBottomRightMenuClicked)
            {
                params.topMargin = 0;
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            else if(DownloadAppActivity.isButtonTopLeftMenu)
            {
                params.topMargin = 110;
                params.addRule(RelativeLayout.ALIGN_START);
            }
            else if(DownloadAppActivity.isButtonTopRightMenu)
            {

                params.topMargin = 110;

                params.addRule(RelativeLayout.ALIGN_PARENT_END);

            }

            // Replaces the overlay's layout params entirely, so any rules from the XML layout are
            // dropped.
            layoutMenuOverlay.setLayoutParams(params);



            //the overlay button opens the Dialog with the Menu Buttons
            menuButtonInsideNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openDialogMenu();
                }
            });
        } else {
            layoutMenuOverlay = (RelativeLayout) findViewById(R.id.layoutMenuOverlay);
            // INVISIBLE hides the overlay but, unlike GONE, keeps its space in the layout.
            layoutMenuOverlay.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Builds a fresh dialog on each call and fills the log list before showing it. The button
     * fields are reassigned to this dialog's views every time, so they always refer to the latest
     * dialog.
     */
    public void openDialogMenu()
    {
        final Dialog dialog = new Dialog(NavigationActivity.this, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.setContentView(R.layout.debug_log_dialog);

        final LinearLayout linearLayout = (LinearLayout)dialog.findViewById(R.id.linearLayoutInScrollView);
        // Uses the shared timestamp flag, so the Show/Hide times choice carries over between
        // openings.
        createListWithData(linearLayout,DownloadAppActivity.isShowTimesClicked);
        dialog.show();
        closeLog = (Button)dialog.findViewById(R.id.closedialog);
        closeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.out.println("Dissmising Log");

            }
        });

        clearLog = (Button)dialog.findViewById(R.id.clearlog);
        clearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the rendered rows and the shared log itself, so the entries are gone
                // for later openings and for Copy log too.
                linearLayout.removeAllViews();
                WebViewFragment.debugLog.clear();
                System.out.println("Clearing Log");
                integerErrorsNumberMenu = 0;
                integerWarningsNumberMenu = 0;
                textWarningsNumberMenu.setText(""+integerWarningsNumberMenu);
                textErrorsNumberMenu.setText(""+integerWarningsNumberMenu);

            }
        });

        showTimes = (Button)dialog.findViewById(R.id.showtimes);
        showTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ShowTimes");

                // Rows are removed before the list is rebuilt; createListWithData only appends.
                linearLayout.removeAllViews();
                // Flips the timestamp flag; the button label then names the action the next click
                // will perform.
                if(DownloadAppActivity.isShowTimesClicked)
                {
                    DownloadAppActivity.isShowTimesClicked = false;
                    showTimes.setText("ShowTimes");
                }
                else
                {
                    DownloadAppActivity.isShowTimesClicked = true;
                    showTimes.setText("HideTimes");
                }
                createListWithData(linearLayout,DownloadAppActivity.isShowTimesClicked);
            }
        });

        reloadApp = (Button) dialog.findViewById(R.id.reloadapp);
        reloadApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The result intent carries the saved app URL back to the caller; it only arrives
                // there if this activity was started for a result.
                Uri uri = Uri.parse(DownloadAppActivity.saveUrlLinkToApp);

                Intent returnIntent = new Intent();
                returnIntent.setData(uri);

                setResult(RESULT_OK, returnIntent);

                Intent intent = new Intent(getApplicationContext(), SplashActivity_.class);
                // CLEAR_TOP brings up the splash screen and finishes any activities above an
                // existing splash instance in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // The only step that sets isReloadAppClicked; Stop app performs the same steps
                // without it.
                DownloadAppActivity.isReloadAppClicked = true;

                NavigationActivity.this.finish();
            }
        });

        stopApp = (Button) dialog.findViewById(R.id.stopapp);
        stopApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                Uri uri = Uri.parse(DownloadAppActivity.saveUrlLinkToApp);

                Intent returnIntent = new Intent();
                returnIntent.setData(uri);

                setResult(RESULT_OK, returnIntent);

                Intent intent = new Intent(getApplicationContext(),SplashActivity_.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                NavigationActivity.this.finish();
            }
        });

        clearCache = (Button) dialog.findViewById(R.id.clearcache);
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the application's cache directory; failures are silently ignored inside
                // deleteCache.
                deleteCache(getApplicationContext());
            }
        });

        copyLog = (Button) dialog.findViewById(R.id.copylog);
        copyLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same level filter as the visible list, but always formats entries
                // without times, whatever the toggle says.
                String copyLogStringWithAllData = "";

                for(int i =0; i < WebViewFragment.debugLog.size();i++)
                {
                    if(WebViewFragment.debugLog.get(i).getDebugLevel() == 5) {
                        if (DownloadAppActivity.showSwitchDebug)
                            copyLogStringWithAllData = copyLogStringWithAllData + WebViewFragment.debugLog.get(i).toStringWithoutTimes();
                    }
                    else if(WebViewFragment.debugLog.get(i).getDebugLevel() == 4) {
                        if (DownloadAppActivity.showSwitchInformation)
                            copyLogStringWithAllData = copyLogStringWithAllData + WebViewFragment.debugLog.get(i).toStringWithoutTimes();
                    }
                    else if(WebViewFragment.debugLog.get(i).getDebugLevel() == 3) {
                        if (DownloadAppActivity.showSwitchWarnings)
                            copyLogStringWithAllData = copyLogStringWithAllData + WebViewFragment.debugLog.get(i).toStringWithoutTimes();
                    }
                    else if(WebViewFragment.debugLog.get(i).getDebugLevel() == 2) {
                        if (DownloadAppActivity.showSwitchError)
                            copyLogStringWithAllData = copyLogStringWithAllData + WebViewFragment.debugLog.get(i).toStringWithoutTimes();
                    }
                    else
                    {
                        // Entries at any level other than 2 to 5 are always copied.
                        copyLogStringWithAllData = copyLogStringWithAllData + WebViewFragment.debugLog.get(i).toStringWithoutTimes();
                    }
                }

                // Removes only these five exact font-tag boundaries between coloured segments; any
                // other markup stays in the copied text.
                copyLogStringWithAllData = copyLogStringWithAllData.replace("</font><font color=#FF0000>","").replace("</font><font color=#00AA00>","").replace("</font><font color=#0000FF>","").replace("</font><font color=#000000>","").replace("</font><font color=#FFAA00>","");

                setClipboard(getApplicationContext(),copyLogStringWithAllData);
            }
        });

    }
    /**
     * Below Honeycomb the older android.text clipboard API is used; otherwise the text is wrapped
     * in a labelled plain-text ClipData.
     */
    private void setClipboard(Context context, String text) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    //this method is triggered when cleaning the Cache
    public static void deleteCache(Context context) {
        // Any exception from the deletion is swallowed, and the caller gets no result.
        try {
            deleteDir(context.getCacheDir());
        } catch (Exception e) {
        }
    }
    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. For a tree
     * dir/a.txt and dir/sub/b.txt, it deletes a.txt, then b.txt, then sub, then dir itself. The
     * first failed child returns false and leaves the remaining siblings in place; null or
     * nonexistent paths return false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Appends one TextView per shown log entry to the given layout; callers must clear it first to
     * avoid duplicates. Entries are parsed as HTML, so their font colour tags render. The two
     * branches differ only in whether the entry text includes times.
     */
    private void createListWithData(final LinearLayout linearLayout, boolean isShowTimesClicked)
    {
        if(isShowTimesClicked) {
            for (int i = 0; i < WebViewFragment.debugLog.size(); i++) {
                // Levels 5, 4, 3 and 2 are each shown only when their matching DownloadAppActivity
                // switch is on.
                if(WebViewFragment.debugLog.get(i).getDebugLevel() == 5) {
                    if (DownloadAppActivity.showSwitchDebug) {
                        TextView txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                        linearLayout.addView(txt);
                    }
                }
                else if(WebViewFragment.debugLog.get(i).getDebugLevel() == 4) {
                    if (DownloadAppActivity.showSwitchInformation) {
                        TextView txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                        linearLayout.addView(txt);
                    }
                }
                else if(WebViewFragment.debugLog.get(i).getDebugLevel() == 3) {
                    if (DownloadAppActivity.showSwitchWarnings) {
                        TextView txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                        linearLayout.addView(txt);
                    }
                }
                else if(WebViewFragment.debugLog.get(i).getDebugLevel() == 2)
                {
                    if (DownloadAppActivity.showSwitchError) {
                        TextView txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                        linearLayout.addView(txt);
                    }
                }
                else
                {
                    // Any other level is always shown.
                    TextView txt = new TextView(this);
                    txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                    linearLayout.addView(txt);
                }

            }
        } else {
            // Same filter as above, using the text without times.
            for(int i =0; i < WebViewFragment.debugLog.size();i++)
            {
                if(WebViewFragment.debugLog.get(i).getDebugLevel() == 5) {
                    if(DownloadAppActivity.showSwitchDebug) {
                        TextView txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                        linearLayout.addView(txt);
                    }
                }
                else if(WebViewFragment.debugLog.get(i).getDebugLevel() == 4) {
                    if(DownloadAppActivity.showSwitchInformation) {
                        TextView txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                        linearLayout.addView(txt);
                    }
                }
                else if(WebViewFragment.debugLog.get(i).getDebugLevel() == 3) {
                    if(DownloadAppActivity.showSwitchWarnings) {
                        TextView txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                        linearLayout.addView(txt);
                    }
                }
                else if(WebViewFragment.debugLog.get(i).getDebugLevel() == 2)
                {
                    if (DownloadAppActivity.showSwitchError) {
                        TextView txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                        linearLayout.addView(txt);
                    }
                }
                else
                {
                    TextView txt = new TextView(this);
                    txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                    linearLayout.addView(txt);
                }

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // The up arrow appears only when this activity is not the task root and its page is
            // not the runtime's root page. The comparison calls equals on the root page id, so
            // that id must be non-null.
            actionBar.setDisplayHomeAsUpEnabled(isTaskRoot() || mRuntime.getRootPage().getId().equals(mPage.getId()) ? false : true); // hide / show the arrow back button in the title
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Forwards the permission result to all webview fragments except the menu.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Copies the list so that appending child fragments does not change the manager's own
        // list. The loop rereads size on each pass, so appended children are visited as well,
        // walking the whole fragment tree breadth-first.
        List<Fragment> fragments = new ArrayList<>(getSupportFragmentManager().getFragments());
        for(int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // A page id of "menu", matched case-insensitively, is skipped.
            if(f != null && f instanceof WebViewFragment && !"menu".equalsIgnoreCase(((WebViewFragment) f).getPageId())) {
                ((WebViewFragment)f).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            // Tab pages are their tab fragment's children.
            if(f != null) {
                fragments.addAll(f.getChildFragmentManager().getFragments());
            }
        }
    }

    /**
     * The returned value is true only when the activity was finished, so the home item is reported
     * as consumed only in that case.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@OptionsItem(android.R.id.home)
    boolean homeSelected() {
        return handleBackOrHomeButtonPressed();
    }

    @Override
    public void onBackPressed() {

        // At the task root, back only asks for confirmation: Yes finishes the activity, No just
        // closes the dialog, and the navigation manager is not consulted.
        if(isTaskRoot()) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Closing Application")
                    .setMessage("Are you sure you want to exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NavigationActivity.this.finish();
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();
            return;
        }

        // The navigation manager handles the press first, then the default back behaviour runs as
        // well.
        handleBackOrHomeButtonPressed();
        super.onBackPressed();
    }

    /**
     * This is the backbutton without exit check question
     */
    public void forceBackButtonPressed() {
        // Same as the non-root path of onBackPressed, but skips the task-root confirmation.
        handleBackOrHomeButtonPressed();
        super.onBackPressed();
    }

    /**
     * 
     * @return true if the activity was finished
     */
    private boolean handleBackOrHomeButtonPressed() {

        // An empty back stack outside the task root clears the stored root drawer page and
        // finishes with any shared-element exit transition.
        if (mNavigationManager.getBackStack().size() == 0 && !isTaskRoot()) {
            mNavigationManager.setRootDrawerPage(""); // resets the root item
            // we finish here
            ActivityCompat.finishAfterTransition(this);
            return true;
        }

        // send event to fragment
        if(mNavigationManager.getBackStack().size() > 0) {
            dispatchHomeButtonClicked();
        }
        return false;
    }

    /**
     * Tries to dispatch the home button to it's content fragment
     */
    private void dispatchHomeButtonClicked() {
        // Fragments that are not a BaseFragment ignore the home press.
        if(mRootFragment instanceof BaseFragment) {
            ((BaseFragment) mRootFragment).onHomeButtonClicked();
        }
    }
    
	@Override
	protected INavigation getNavigation() {
		return mNavigation;
	}

    /**
     * Exposes the injected toolbar so that other code can reach it.
     */
    public Toolbar getToolbar(){
        return mToolbar;
    }
}
