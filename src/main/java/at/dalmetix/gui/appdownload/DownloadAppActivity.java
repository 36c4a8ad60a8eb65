/*
 * Lets the user enter, pick or scan a URL and hands it back to the calling activity as result
 * data, and also hosts the debug overlay settings and a viewer for the shared debug log. initView
 * loads five saved flags from the "SavedData" preferences into static fields, wires switches that
 * write changes back to both, and wires four corner buttons of which the last one clicked is
 * marked. onOkClicked moves the entered URL to the front of the recent list, returns it with
 * RESULT_OK and finishes. The history screen and the QR scanner each fill the URL field through
 * their own result handler. The log dialog renders WebViewFragment.debugLog, filtered by the level
 * flags.
 */
package at.dalmetix.gui.appdownload;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.gui.navigation.NavigationActivity;
import at.dalmetix.gui.webview.WebViewFragment;
import at.eldanex.R;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates a DownloadAppActivity_ subclass that injects the views and bean and
 * binds the click, menu and result handlers below, so the activity must be started through that
 * generated class.
 */
@EActivity(R.layout.activity_download)
@OptionsMenu(R.menu.menu_download)
public class DownloadAppActivity extends BaseActivity {

    /**
     * Shows the installed versionName; it is hidden when the package lookup fails.
     */
    @ViewById(R.id.txt_version)
    TextView mTxtVersion;
    /**
     * URL field: prefilled with the newest recent entry, overwritten by history or scan results,
     * and read when OK is clicked.
     */
    @ViewById(R.id.txt_url)
    TextView mTxtUri;
    private static final int REQUEST_CODE_SELECT_HISTORY = 1;
    private static final int REQUEST_CODE_SCAN_URL = 2;


    /**
     * Static, so the last submitted URL stays readable from other classes after this activity
     * finishes.
     */
    public static String saveUrlLinkToApp;

    /**
     * Code passed with the phone state request and matched in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_PHONE_STATE = 1;


    //DebugOverlay

    public static boolean isButtonBottomLeftMenuClicked = false;
    /**
     * Each corner button handler sets its own flag true and the other three false, so after any
     * click exactly one of the four is true; before any click all are false.
     */
    public static boolean isButtonBottomRightMenuClicked = false;
    public static boolean isButtonTopLeftMenu = false;
    public static boolean isButtonTopRightMenu = false;
    /**
     * Static so the dialog's timestamp choice survives closing and reopening it; starts with
     * timestamps shown.
     */
    public static boolean isShowTimesClicked = true;

    /**
     * Level filters read by createListWithData; initView overwrites them from preferences,
     * defaulting to true.
     */
    public static boolean showSwitchDebug = true;
    public static boolean showSwitchError = true;
    public static boolean showSwitchInformation = true;
    public static boolean showSwitchWarnings = true;

    /**
     * Loaded from preferences; the switch listener writes NavigationActivity's flag rather than
     * this one.
     */
    public static boolean enableDebugOverlay = true;

    /**
     * Looked up with findViewById in initView rather than injected.
     */
    Switch switchDebug;
    Switch switchError;
    Switch switchInformation;
    Switch switchWarnings;
    Switch switchEnableDebugOverlay;

    Button buttonBottomLeftMenu;
    Button buttonBottomRightMenu;
    Button buttonTopLeftMenu;
    Button buttonTopRightMenu;

    /**
     * Dialog buttons, reassigned each time the log dialog is opened.
     */
    Button closeLog;
    Button clearLog;
    Button showTimes;

    /**
     * When true at initView, the current URL is submitted at once and the flag is reset.
     */
    public static boolean isReloadAppClicked = false;

    /**
     * Preference file name used both for reading and for the editor.
     */
    private String sharedPreferencesSavedDataForDebuggerName = "SavedData";

    /**
     * One editor, created in initView and shared by every switch listener; each listener commits
     * its own change.
     */
    private SharedPreferences.Editor editor;


    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Supplies the stored recent URLs, newest first because onOkClicked inserts at index 0.
     */
    @Bean
    RecentListHelper mRecentListHelper;

    /**
     * Runs after injection, so the injected views and the bean are already set here.
     */
    @AfterViews
    void initView() {

        editor = getSharedPreferences(sharedPreferencesSavedDataForDebuggerName, MODE_PRIVATE).edit();

        SharedPreferences prefs = getSharedPreferences(sharedPreferencesSavedDataForDebuggerName, MODE_PRIVATE);


        // A missing key yields true, so on first launch the overlay and every level filter are on.
        enableDebugOverlay = prefs.getBoolean("enableDebugOverlay", true);
        showSwitchDebug = prefs.getBoolean("showSwitchDebug", true);
        showSwitchError = prefs.getBoolean("showSwitchError", true);
        showSwitchInformation = prefs.getBoolean("showSwitchInformation", true);
        showSwitchWarnings = prefs.getBoolean("showSwitchWarnings", true);

        switchEnableDebugOverlay = (Switch) findViewById(R.id.switchEnableDebugOverlay);

        // The listener is attached before setChecked below, so that call fires it whenever it
        // changes the switch state and rewrites the same stored value.
        switchEnableDebugOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Sets NavigationActivity's static flag, which is read there; the saved
                    // preference is what initView reloads next time.
                    NavigationActivity.enableDebugOverlay = true;
                    editor.putBoolean("enableDebugOverlay", true);
                    // commit writes synchronously on the UI thread before the handler returns.
                    editor.commit();
                } else {
                    NavigationActivity.enableDebugOverlay = false;
                    editor.putBoolean("enableDebugOverlay", false);
                    editor.commit();
                }
            }
        });
        if (enableDebugOverlay) {
            switchEnableDebugOverlay.setChecked(true);
        } else {
            switchEnableDebugOverlay.setChecked(false);
        }

        switchDebug = (Switch) findViewById(R.id.switchDebug);
        switchError = (Switch) findViewById(R.id.switchError);
        switchInformation = (Switch) findViewById(R.id.switchInformation);
        switchWarnings = (Switch) findViewById(R.id.switchWarnings);

        // Each corner button tints its own background and clears the filters on the other three,
        // so the tint marks the selected corner and matches the flags.
        buttonBottomLeftMenu = (Button) findViewById(R.id.bottomLeftButton);
        buttonBottomLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SRC_ATOP draws the color only over the background's existing pixels, keeping the
                // button's shape.
                buttonBottomLeftMenu.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                // All four buttons are assigned within initView before any click can be handled,
                // so the cross references here are set.
                buttonBottomRightMenu.getBackground().clearColorFilter();
                buttonTopLeftMenu.getBackground().clearColorFilter();
                buttonTopRightMenu.getBackground().clearColorFilter();
                isButtonBottomLeftMenuClicked = true;
                isButtonBottomRightMenuClicked = false;
                isButtonTopLeftMenu = false;
                isButtonTopRightMenu = false;
            }
        });

        buttonBottomRightMenu = (Button) findViewById(R.id.bottomRightButton);
        buttonBottomRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBottomLeftMenu.getBackground().clearColorFilter();
                buttonBottomRightMenu.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                buttonTopLeftMenu.getBackground().clearColorFilter();
                buttonTopRightMenu.getBackground().clearColorFilter();
                isButtonBottomRightMenuClicked = true;
                isButtonBottomLeftMenuClicked = false;
                isButtonTopLeftMenu = false;
                isButtonTopRightMenu = false;
            }
        });

        buttonTopLeftMenu = (Button) findViewById(R.id.topLeftButton);
        buttonTopLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBottomLeftMenu.getBackground().clearColorFilter();
                buttonBottomRightMenu.getBackground().clearColorFilter();
                buttonTopLeftMenu.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                buttonTopRightMenu.getBackground().clearColorFilter();
                isButtonTopLeftMenu = true;
                isButtonBottomLeftMenuClicked = false;
                isButtonBottomRightMenuClicked = false;
                isButtonTopRightMenu = false;
            }
        });

        buttonTopRightMenu = (Button) findViewById(R.id.topRightButton);
        buttonTopRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBottomLeftMenu.getBackground().clearColorFilter();
                buttonBottomRightMenu.getBackground().clearColorFilter();
                buttonTopLeftMenu.getBackground().clearColorFilter();
                buttonTopRightMenu.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                isButtonTopRightMenu = true;
                isButtonBottomLeftMenuClicked = false;
                isButtonBottomRightMenuClicked = false;
                isButtonTopLeftMenu = false;
            }
        });

        // Each level switch stores its key and updates the matching static filter used when the
        // log list is built.
        switchDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("showSwitchDebug", true);
                    editor.commit();
                    showSwitchDebug = true;
                } else {
                    editor.putBoolean("showSwitchDebug", false);
                    editor.commit();
                    showSwitchDebug = false;
                }
            }
        });

        switchError.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("showSwitchError", true);
                    editor.commit();
                    showSwitchError = true;
                } else {
                    editor.putBoolean("showSwitchError", false);
                    editor.commit();
                    showSwitchError = false;
                }
            }
        });

        switchInformation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("showSwitchInformation", true);
                    editor.commit();
                    showSwitchInformation = true;
                } else {
                    editor.putBoolean("showSwitchInformation", false);
                    editor.commit();
                    showSwitchInformation = false;
                }
            }
        });

        switchWarnings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    editor.putBoolean("showSwitchWarnings", true);
                    editor.commit();
                    showSwitchWarnings = true;
                } else {
                    editor.putBoolean("showSwitchWarnings", false);
                    editor.commit();
                    showSwitchWarnings = false;
                }
            }
        });


        // Saved states are applied after the listeners are registered, so a change here goes
        // through the listener and is committed again.
        if (showSwitchDebug) {
            switchDebug.setChecked(true);
        } else {
            switchDebug.setChecked(false);
        }
        if (showSwitchError) {
            switchError.setChecked(true);
        } else {
            switchError.setChecked(false);
        }
        if (showSwitchInformation) {
            switchInformation.setChecked(true);
        } else {
            switchInformation.setChecked(false);
        }
        if (showSwitchWarnings) {
            switchWarnings.setChecked(true);
        } else {
            switchWarnings.setChecked(false);
        }


        // Prints the loaded flags to standard output.
        System.out.println(enableDebugOverlay + "__________________________________________________________________");
        System.out.println(showSwitchDebug);
        System.out.println(showSwitchError);
        System.out.println(showSwitchInformation);
        System.out.println(showSwitchWarnings);




        // Installing the toolbar as action bar is what shows the @OptionsMenu menu with the
        // history action.
        setSupportActionBar(mToolbar);



        try {
            // Reads versionName of this app's own package with no extra flags.
            mTxtVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The field is hidden rather than left showing its layout text.
            mTxtVersion.setVisibility(View.GONE);
        }

        // Index 0 is the most recently used URL; an empty or null list leaves the field unchanged.
        List<String> recentList = mRecentListHelper.getRecentList();
        if (recentList != null && recentList.size() > 0) {
            mTxtUri.setText(recentList.get(0));
        }


        // A reload was requested: submit the current URL right away
        if (isReloadAppClicked) {
            // performClick runs onOkClicked through the generated binding: with "a" prefilled from
            // the recent list, "a" is returned and the activity finishes; with an empty field
            // nothing is returned but the flag is still reset.
            findViewById(R.id.btn_ok).performClick();
            isReloadAppClicked = false;
        }
    }

    /**
     * Reports only the current grant state; nothing is requested here.
     */
    public boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void requestPermissionForCamera() {
        // When a rationale is due, only a toast appears and no request is made; otherwise the
        // system dialog opens, and in either case the scan starts only on the next tap of the scan
        // button.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Toast.makeText(getApplicationContext(), "Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1337);
        }
    }

    @Click(R.id.btn_ok)
    void onOkClicked(){
        // With empty text nothing is returned and the activity stays open.
        if(!TextUtils.isEmpty(mTxtUri.getText())) {

            saveUrlLinkToApp = mTxtUri.getText().toString();
            List<String> recentEntries = mRecentListHelper.getRecentList();
            String entry = mTxtUri.getText().toString();
            // Removing before inserting at 0 moves a reused URL to the front without a duplicate:
            // list [b, a], entering a gives [a, b].
            if(recentEntries.contains(entry)) {
                recentEntries.remove(entry);
            }
            recentEntries.add(0, entry);
            // Relies on getRecentList returning a mutable list, since entries are removed and
            // inserted in place.
            mRecentListHelper.setRecentList(recentEntries);
            // Uri.parse does not validate, so any non-empty text becomes the result data.
            Uri url = Uri.parse(mTxtUri.getText().toString());
            Intent result = new Intent();
            result.setData(url);
            // The caller reads the URL through getData on the returned intent.
            setResult(RESULT_OK, result);
            finish();
        }
    }
    @OptionsItem(R.id.action_select)
    void onSelectClicked(){
        // The chosen entry comes back in onSelectResult.
        RecentListActivity_.intent(this).startForResult(REQUEST_CODE_SELECT_HISTORY);
    }

    /**
     * Shows an explanation dialog first when Android asks for a rationale, and requests the
     * permission from its OK button.
     */
    private void showPhoneStatePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                showExplanation("Permission Needed", "Rationale", Manifest.permission.READ_PHONE_STATE, REQUEST_PERMISSION_PHONE_STATE);
            } else {
                requestPermission(Manifest.permission.READ_PHONE_STATE, REQUEST_PERMISSION_PHONE_STATE);
            }
        } else {
            Toast.makeText(this, "Permission (already) Granted!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_PHONE_STATE: {
                // An empty grantResults array, as when the request is cancelled, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only the positive button triggers the request; dismissing the dialog requests nothing.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }

    @Click(R.id.btn_scan)
    void onScanClicked() {

            if (!checkPermissionForCamera()) {
                requestPermissionForCamera();
            } else {
                // The action string together with the CaptureActivity class makes this an explicit
                // intent, so the bundled scanner handles it; the extras limit it to QR codes and
                // turn off its history.
                Intent barCodeIntent = new Intent("com.google.zxing.client.android.SCAN", null, this, CaptureActivity.class);
                barCodeIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                barCodeIntent.putExtra("SAVE_HISTORY", false);
                startActivityForResult(barCodeIntent, REQUEST_CODE_SCAN_URL);
            }
        }




    @OnActivityResult(REQUEST_CODE_SELECT_HISTORY)
    void onSelectResult(int resultCode, Intent resultData) {
        if(resultCode == RESULT_OK) {
            // Entry chosen in the recent list screen; the null check covers a result without data.
            Uri url = resultData.getData();
            if(url!=null) {
                mTxtUri.setText(url.toString());
            }
        }
    }

    @OnActivityResult(REQUEST_CODE_SCAN_URL)
    void onScanResult(int resultCode, Intent resultData) {
        if(resultCode == RESULT_OK) {
            // The scanned text arrives in the SCAN_RESULT extra and replaces the field content
            // without being submitted.
            Uri url = Uri.parse(resultData.getStringExtra("SCAN_RESULT"));
            if(url!=null) {
                mTxtUri.setText(url.toString());
            }
        }
    }

    @Click(R.id.btn_viewlog)
    void viewLogButtonClicked() {


        // Full screen light dialog; its views are found after setContentView, and the listeners
        // attached after show still apply.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.setContentView(R.layout.debug_log_dialog);

        final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutInScrollView);
        // Uses the static choice, so the log opens with or without timestamps as last toggled.
        createListWithData(linearLayout, isShowTimesClicked);



        dialog.show();


        closeLog = (Button) dialog.findViewById(R.id.closedialog);
        closeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                System.out.println("Dissmising Log");
            }
        });

        clearLog = (Button) dialog.findViewById(R.id.clearlog);
        clearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing empties the log list shared with WebViewFragment and resets
                // NavigationActivity's error and warning counters.
                WebViewFragment.debugLog.clear();
                dialog.dismiss();
                linearLayout.removeAllViews();

                NavigationActivity.integerErrorsNumberMenu = 0;
                NavigationActivity.integerWarningsNumberMenu = 0;

                System.out.println("Clearing Log");
                // The overlay exists only once a page has built it; initView sets its counts then.
                if (NavigationActivity.textWarningsNumberMenu != null) {
                    // Only the warnings count text is refreshed here.
                    NavigationActivity.textWarningsNumberMenu.setText("" + NavigationActivity.integerWarningsNumberMenu);
                }
            }
        });

        showTimes = (Button) dialog.findViewById(R.id.showtimes);
        showTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("ShowTimes");
                // The list is emptied and rebuilt with the flipped choice; the label names the
                // next action, so while timestamps are shown it reads HideTimes.
                linearLayout.removeAllViews();

                if (isShowTimesClicked == true) {
                    isShowTimesClicked = false;
                    showTimes.setText("ShowTimes");

                } else {
                    isShowTimesClicked = true;
                    showTimes.setText("HideTimes");

                }
                createListWithData(linearLayout, isShowTimesClicked);
            }
        });


    }

    // Debug levels: 5 debug, 4 information, 3 warning, 2 error; other levels are always shown
    private void createListWithData(LinearLayout linearLayout, boolean isShowTimesClicked){


        // Both branches apply the same level filters and differ only in toString versus
        // toStringWithoutTimes. Each entry's text is parsed as HTML into its own TextView; with
        // showSwitchWarnings false, a log holding a level 3 entry and a level 7 entry yields only
        // the level 7 row.
        if (isShowTimesClicked) {
            for (int i = 0; i < WebViewFragment.debugLog.size(); i++) {
                // Prints the four filter flags once per entry.
                System.out.println(showSwitchDebug);
                System.out.println(showSwitchInformation);
                System.out.println(showSwitchWarnings);
                System.out.println(showSwitchError);
                if (WebViewFragment.debugLog.get(i).getDebugLevel() == 5) {
                    if (showSwitchDebug) {
                        TextView txt = null;
                        txt = new TextView((this));
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                        linearLayout.addView(txt);
                    }
                } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 4) {
                    if (showSwitchInformation) {
                        TextView txt = null;
                        txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                        linearLayout.addView(txt);
                    }

                } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 3) {
                    if (showSwitchWarnings) {
                        TextView txt = null;
                        txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                        linearLayout.addView(txt);
                    }

                } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 2) {
                    if (showSwitchError) {
                        TextView txt = null;
                        txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                        linearLayout.addView(txt);
                    }
                } else {
                    TextView txt = null;
                    txt = new TextView(this);
                    txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                    linearLayout.addView(txt);
                }
            }

        } else {
            // Same filtering as above, rendering entries without their timestamps.
            for (int i = 0; i < WebViewFragment.debugLog.size(); i++) {
                //Debug hinzufügen, Debug stuff nur wenn switch on
                if (WebViewFragment.debugLog.get(i).getDebugLevel() == 5) {
                    if (showSwitchDebug) {
                        TextView txt = null;
                        txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                        linearLayout.addView(txt);
                    }
                } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 4) {
                    if (showSwitchInformation) {
                        TextView txt = null;
                        txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                        linearLayout.addView(txt);
                    }

                } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 3) {
                    if (showSwitchWarnings) {
                        TextView txt = null;
                        txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                        linearLayout.addView(txt);
                    }

                } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 2) {
                    if (showSwitchError) {
                        TextView txt = null;
                        txt = new TextView(this);
                        txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                        linearLayout.addView(txt);
                    }
                } else {
                    TextView txt = null;
                    txt = new TextView(this);
                    txt.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                    linearLayout.addView(txt);
                }
            }
        }
    }
}
