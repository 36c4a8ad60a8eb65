/*
 * Hosts one HTML page in a WebView and lets its JavaScript use native features through bridge
 * objects registered under global names. A typical request passes a numeric callback id from
 * JavaScript. The adapter either answers at once or starts work on a background thread, in another
 * activity or through a listener. The answer returns through a deliverResultForCallback overload,
 * which evaluates NativeBridge.resultForCallback(id, [value]) in the page. Camera, scanner,
 * payment and permission requests each keep their pending id in one fragment field, so a newer
 * request of the same kind replaces an older one. init resolves the page URL, initView configures
 * the WebView, registers the bridges and loads the page, and onResume/onPause add and remove
 * broadcast receivers that forward events into JavaScript.
 */
package at.dalmetix.gui.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.gui.animation.CFAnimator;
import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.base.RuntimeActivity;
import at.dalmetix.gui.navdrawer.CFNavDrawerPage;
import at.dalmetix.gui.navdrawer.NavDrawerFragment;
import at.dalmetix.gui.navdrawer.NavDrawerFragment_;
import at.dalmetix.gui.navigation.NavigationActivity;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment;
import at.dalmetix.gui.tabs.CFTabPage;
import at.dalmetix.gui.widgets.CFCustomToggle;
import at.dalmetix.runtime.CFNavigationManager;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.DataPool;
import at.dalmetix.runtime.Persistence;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.analytics.CFAnalytics;
import at.dalmetix.runtime.calendar.CFCalendarEvents;
import at.dalmetix.runtime.debuglog.DebugLog;
import at.dalmetix.runtime.dialog.CFDialog;
import at.dalmetix.runtime.dialog.CFDialogBuilderFactory;
import at.dalmetix.runtime.exceptions.StorageException;
import at.dalmetix.runtime.external.ExternalContentActivity_;
import at.dalmetix.runtime.facebook.FacebookFragment;
import at.dalmetix.runtime.identity.CFIdentity;
import at.dalmetix.runtime.interfaces.INavigation;
import at.dalmetix.runtime.interfaces.IStorage;
import at.dalmetix.runtime.location.CFBackgroundLocationRetriever;
import at.dalmetix.runtime.location.CFGeofence;
import at.dalmetix.runtime.location.CFLocationCoder;
import at.dalmetix.runtime.location.CFLocationFencer;
import at.dalmetix.runtime.location.CFLocationRetriever;
import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFHttpResult;
import at.dalmetix.runtime.network.CFNetworkClient;
import at.dalmetix.runtime.notification.CFNotificationManager;
import at.dalmetix.runtime.privacy.CFPrivacy;
import at.dalmetix.runtime.share.CFShare;
import at.dalmetix.runtime.utils.CursorUtils;
import at.dalmetix.runtime.utils.JSONUtils;
import at.dalmetix.runtime.utils.LocalFileAccess;
import at.dalmetix.runtime.utils.Permission;
import at.eldanex.R;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.PayPalService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_webview)
public class WebViewFragment extends BaseFragment {

    /**
     * Local broadcast actions this fragment subscribes to in onResume.
     * NOTIFICATION_MESSAGE_OPENED_EXTRA names the intent extra that holds the opened push action
     * as JSON text, which mPushMessageReceiver splices into a JavaScript call.
     */
    public static final String BACK_BUTTON_PRESSED = "OnBackButtonPressed";
    public static final String BACK_BUTTON_PRESSED_IN_NAVIGATION = "OnBackButtonPressedInNavigation";
    public static final String NOTIFICATION_MESSAGE_OPENED = "PushMessageOpened";
    public static final String NOTIFICATION_MESSAGE_OPENED_EXTRA = "PushMessageOpened_PushAction";

    private static final int REQUEST_CODE_QR_CODE = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_ALBUM = 3;
    private static final int REQUEST_CODE_PAYMENT = 4;
    public static final int REQUEST_CODE_NAVIGATION = 5;

    /**
     * Compared with the arguments of CameraAdapter.capturePicture: a source of "PHOTO" opens the
     * camera and any other source opens the album picker; a result type of "DATA" returns a base64
     * JPEG instead of an image URI.
     */
    private static final String CAMERA_SOURCE_CAMERA = "PHOTO";
    private static final String CAMERA_RESULT_TYPE_DATA = "DATA";
    public static String stringName;
    /**
     * INTERNAL_IMAGE_DIR is the subfolder of the app's files directory that getCapturedPictures
     * lists and deleteAllPictures empties; EXTERNAL_CAPTURE_DIR is the folder name capturePicture
     * passes to LocalFileAccess on the album path.
     */
    private static final String INTERNAL_IMAGE_DIR = "pictures";
    private static final String EXTERNAL_CAPTURE_DIR = "tmp_pictures";
    /**
     * Action of the local broadcast that mNativeBridgeLoadedReceiver waits for before any
     * onIsActive/onIsInActive event reaches the page.
     */
    private static final String NOTIFICATION_NATIVE_BRIDGE_LOADED = "CFLoaded";
    /**
     * Absolute path of the last temp file made by createImageFile. It is static, so all instances
     * share it, and onCameraResult builds its result from it rather than from the returned intent.
     */
    private static String mCurrentPhotoPath = "";

    /**
     * Shared by every instance; onConsoleMessage appends to it only while
     * NavigationActivity.enableDebugOverlay is true, and nothing here removes entries.
     */
    public static ArrayList<DebugLog> debugLog = new ArrayList<DebugLog>();

    @ViewById(R.id.webview)
    WebView mWebView;

    /**
     * Fragment argument. When true, onResume does not listen for the bridge-loaded broadcast,
     * onPause leaves the active state alone, and onPageFinished neither reports activity nor plays
     * the transition.
     */
    @FragmentArg
    boolean mIsNavDrawerPage;

    /**
     * Set from the page in init and forced to true in applyNavigationBarProperties while sliding
     * tabs are on; nothing here sets it back to false, and it decides whether the action bar is
     * hidden.
     */
    public boolean mFullscreen;

    @Bean
    CFLocationRetriever mLocationRetriever;

    @Bean
    CFBackgroundLocationRetriever mBackgroundLocationRetriever;

    @Bean
    CFLocationFencer mLocationFencer;

    @Bean
    CFNetworkClient mNetworkClient;

    @Bean
    CFAnimator mAnimator;

    /**
     * Both storages are wrapped by the same StorageAdapter class; the JavaScript names
     * CFPersistentStorage and CFVariableStorage choose which backing store a call reaches.
     */
    @Bean(Persistence.class)
    IStorage mPersistStorage;

    @Bean(DataPool.class)
    IStorage mTempStorage;

    @Bean
    CFNotificationManager mNotificationManager;

    @Bean
    CFIdentity mIdentity;

    @Bean
    CFAnalytics mAnalytics;

    @Bean
    CFShare mShare;

    @Bean
    CFPrivacy mPrivacy;

    @Bean
    CFCalendarEvents mCalendarEvents;

    @Pref
    AppPreferences_ mAppPrefs;

    /**
     * Toolbar found by loadContentView during init. HeaderAdapter copies it when it is built in
     * initView, and BadgeAdapter reads it on every update.
     */
    protected Toolbar bar;

    @Bean
    CFNavigationManager mNavigationManager;

    /**
     * Absolute URL of the page, built by init and loaded by initView.
     */
    private String mSource;
    /**
     * Last activity state reported to JavaScript; setIsActive only updates it after the
     * bridge-loaded broadcast arrived.
     */
    private boolean mIsActive;
    /**
     * Set only by mNativeBridgeLoadedReceiver; until then setIsActive sends nothing for non-drawer
     * pages.
     */
    private boolean mNativeBridgeLoaded;
    /**
     * Chosen by capturePicture; true makes onAlbumResult and processImageUri return base64 JPEG
     * data instead of a URI string.
     */
    private boolean mCameraDataResult;
    /**
     * Content URI of the capture target on the camera path, or a planned file URI on the album
     * path. onCameraResult reads it only when the camera returns no intent data.
     */
    private Uri mCameraStorageUri;
    /**
     * Pending callback ids for the scanner, camera/album and payment flows. Each is stored when
     * the flow starts and read in the matching activity-result handler.
     */
    private int mQrCodeCallbackId;
    private int mCameraCallbackId;
    private int mPaymentCallbackId;
    /**
     * Callback id of the latest PrivacyAdapter.requestPermission call; every permission result is
     * delivered to it, whatever its request code.
     */
    protected int mPermissionsCallbackId;


    /**
     * First call that can make onIsActive reach the page. setIsActive ignores status changes until
     * mNativeBridgeLoaded is true, and mIsActive starts false. Setting the flag and then passing
     * true therefore always fires onIsActive once.
     */
    private final BroadcastReceiver mNativeBridgeLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mNativeBridgeLoaded = true;
            setIsActive(true);
        }
    };

    /**
     * The extra is inserted unquoted, so it must already be a JavaScript expression such as a JSON
     * object. If the extra is absent, string concatenation yields onPushMessageReceived(null).
     */
    private final BroadcastReceiver mPushMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pushActionJSON = intent.getStringExtra(NOTIFICATION_MESSAGE_OPENED_EXTRA);
            Log.d(getClass().getName(), "onPushMessageReceived");
            mWebView.loadUrl("javascript:onPushMessageReceived(" + pushActionJSON + ");");
        }
    };

    /**
     * Uses the active network at the moment of the broadcast. When connected, the page gets the
     * quoted SSID from getCurrentWifiSSID, which is an empty string when no Wi-Fi info is
     * available. Otherwise it gets null. The typeof guard lets pages without onConnectionChanged
     * ignore the event.
     */
    private final BroadcastReceiver mConnectionListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

            if (isConnected) {
                mWebView.loadUrl("javascript:if(typeof onConnectionChanged=='function'){onConnectionChanged(" + JSONObject.quote(getCurrentWifiSSID()) + "); }");
            } else {
                mWebView.loadUrl("javascript:if(typeof onConnectionChanged=='function'){onConnectionChanged(" + null + ");}");
            }
        }
    };

    /**
     * Forwards the back-press broadcast to the page's onBackPressed. Unlike the connectivity call,
     * there is no typeof guard, so the page is expected to define it.
     */
    private final BroadcastReceiver mOnBackPressedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mWebView.loadUrl("javascript:onBackPressed()");
        }
    };

    /**
     * Same forwarding for back presses inside navigation, calling onBackPressedInNavigation
     * without a typeof guard.
     */
    private final BroadcastReceiver mOnBackPressedInNavigationListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mWebView.loadUrl("javascript:onBackPressedInNavigation()");
        }
    };

    /**
     * Runs on a background thread because loading a remote application involves I/O;
     * RuntimeAdapter.loadApp is its only caller here.
     */
    @Background
    void initRuntime(String url) {
        try {
            // The override flag is set before loading so that the load runs in remote mode; the
            // catch block clears it again, leaving the runtime as it was if the load fails.
            mRuntime.setOverrideRemoteApp(true);
            mRuntime.initRemoteApplication(Uri.parse(url));
            // CLEAR_TOP makes the freshly loaded root page replace the current stack of
            // activities.
            getNavigation().navigate(mRuntime.getRootPage(), null, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception e) {
            mRuntime.setOverrideRemoteApp(false);
            displayErrorMessage();
            Log.e(getClass().getName(), "Failed to load App", e);
        }
    }

    @UiThread
    void displayErrorMessage() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Failed")
                .setMessage("Failed to load App")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Converts the result with Jackson to JSON text and then into an org.json object. For a null
     * result Jackson writes "null", the JSONObject constructor rejects it, jsonValue stays null,
     * and the page receives resultForCallback(id, []).
     */
    @UiThread
    void callNetworkRequestResponse(CFHttpResult result, int callbackId) {
        ObjectMapper mapper = new ObjectMapper();
        JSONObject jsonValue = null;
        try {
            jsonValue = new JSONObject(mapper.writeValueAsString(result));
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error converting result to JSON", e);
        }
        deliverResultForCallback(callbackId, jsonValue);
    }

    /**
     * Runs the blocking request off the UI thread; callNetworkRequestResponse then hops back to
     * the UI thread. useBinary is passed through unchanged to the network client.
     */
    @Background
    void processNetworkRequestAsync(CFHttpRequest request, boolean useBinary, int callbackId) {
        try {
            CFHttpResult result = mNetworkClient.sendRequest(request, useBinary);
            Log.d("CFLMLOG", " processNetworkRequestAsync result " + result.toString());
            callNetworkRequestResponse(result, callbackId);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error while processing asynchronous network operation", e);
            // Any exception, including one from logging a null result, reaches the page as an
            // empty argument list rather than leaving the callback unanswered.
            callNetworkRequestResponse(null, callbackId);
        }
    }

    /**
     * Runs after bean injection and before views exist, so it only computes the URL and sets up
     * the toolbar; initView loads the URL afterwards. getTypedPage must return a CFHtmlPage, which
     * createTypedPage guarantees.
     */
    @AfterInject
    void init() {
        CFHtmlPage htmlPage = (CFHtmlPage) getTypedPage();
        mSource = htmlPage.getSource();
        if (!mRuntime.isRemoteApp()) {
            String packageNameString = mRuntime.getPackageName();
            SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            if (sharedPreferences.getString("isCopied", "").equals("true")) {
                mSource = "file:///data/data/" + packageNameString + "/www/" + mSource;
            } else {
                mSource = "file:///android_asset/www/" + mSource;
            }

        } else {
            // Remote apps simply prefix the runtime's base URL, so the page source is treated as a
            // relative path.
            mSource = mRuntime.getBaseUrl() + mSource;
        }
        mFullscreen = htmlPage.isFullScreen();
        // Needs the activity or parent drawer fragment to already provide a toolbar, because
        // loadContentView resolves it now.
        loadContentView();
    }

    /**
     * Runs once the layout is inflated. It configures the WebView, attaches the chrome and page
     * clients, registers every bridge, and only then loads mSource.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @AfterViews
    void initView() {
        // Remote debugging of the page is turned on only for debuggable builds on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mWebView.setWebChromeClient(new WebChromeClient_());
        mWebView.setWebViewClient(new WebViewClient_());
        // History, form data and the cache are cleared on every view creation; together with
        // LOAD_NO_CACHE below, each load fetches every resource anew.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the bridges to work; pages may also open windows without a
        // user gesture.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // File-URL access is granted only to local apps, whose pages are themselves file URLs and
        // may then read sibling files under the same www folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //Build.VERSION_CODES.JELLY_BEAN = 16
            if (!mRuntime.isRemoteApp()) {
                settings.setAllowFileAccessFromFileURLs(true);
            }
        }

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // LOAD_NO_CACHE disables the HTTP cache for every request this WebView makes.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //Build.VERSION_CODES.HONEYCOMB = 11
            settings.setDisplayZoomControls(false);
        }

        // Bridges
        mWebView.addJavascriptInterface(new NavigationAdapter(), "CFNavigation");
        // MenuNavigationAdapter extends NavigationAdapter, so CFMenuNavigation exposes the same
        // methods; only navigate behaves differently.
        mWebView.addJavascriptInterface(new MenuNavigationAdapter(), "CFMenuNavigation");

        // One StorageAdapter class serves both names; only the injected storage differs.
        mWebView.addJavascriptInterface(new StorageAdapter(mPersistStorage), "CFPersistentStorage");
        mWebView.addJavascriptInterface(new StorageAdapter(mTempStorage), "CFVariableStorage");

        mWebView.addJavascriptInterface(new ScannerAdapter(), "CFScanner_");
        mWebView.addJavascriptInterface(new CameraAdapter(), "CFPictureChooser_");
        mWebView.addJavascriptInterface(new NetworkAdapter(), "CFNetwork_");
        mWebView.addJavascriptInterface(new FacebookAdapter(), "CFFacebook_");
        mWebView.addJavascriptInterface(new PushNotificationAdapter(mAppPrefs), "CFPushNotifications");
        mWebView.addJavascriptInterface(new RuntimeAdapter(), "CFRuntime_");

        mWebView.addJavascriptInterface(new LocationAdapter(mAppPrefs), "CFLocation_");
        mWebView.addJavascriptInterface(new NotificationAdapter(), "CFNotification_");
        mWebView.addJavascriptInterface(new IdentityAdapter(), "CFIdentity_");
        mWebView.addJavascriptInterface(new ShareAdapter(), "CFShare_");

        mWebView.addJavascriptInterface(new ExternalContentAdapter(), "CFExternal_");
        mWebView.addJavascriptInterface(new CalendarEventsAdapter(), "CFCalendarEvents_");

        mWebView.addJavascriptInterface(new PrivacyAdapter(), "CFPrivacy_");
        mWebView.addJavascriptInterface(new DialogAdapter(), "CFDialog_");
        mWebView.addJavascriptInterface(new AnalyticsAdapter(), "CFAnalytics_");
        mWebView.addJavascriptInterface(new BadgeAdapter(), "CFBadge_");
        mWebView.addJavascriptInterface(new HeaderAdapter(), "CFHeader_");
        mWebView.addJavascriptInterface(new PayPalAdapter(), "CFPayPal_");
        mWebView.addJavascriptInterface(new SmartLinkAdapter(), "SmartLink");
        mWebView.addJavascriptInterface(new NativeAdapter(), "CFNative");

        // Objects added with addJavascriptInterface become visible on the next page load, so this
        // load has to come after all registrations.
        mWebView.loadUrl(mSource);


    }

    /**
     * Receivers are registered on each resume and removed on each pause, so broadcasts sent while
     * the fragment is paused are not forwarded.
     */
    @Override
    public void onResume() {
        // Registered here, as onPause unregisters them.
        if (!mIsNavDrawerPage) {
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(mNativeBridgeLoadedReceiver,
                            new IntentFilter(NOTIFICATION_NATIVE_BRIDGE_LOADED));
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPushMessageReceiver,
                new IntentFilter(NOTIFICATION_MESSAGE_OPENED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnBackPressedListener,
                new IntentFilter(BACK_BUTTON_PRESSED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnBackPressedInNavigationListener,
                new IntentFilter(BACK_BUTTON_PRESSED_IN_NAVIGATION));
        // Connectivity changes are a system broadcast, so this receiver uses the activity's
        // registerReceiver rather than LocalBroadcastManager, and onPause unregisters it the same
        // way.
        getActivity().registerReceiver(mConnectionListener, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        NavigationActivity navigationActivity = null;

        // resumingSwipeNavigation is never set to true here, so navigation bar properties are
        // reapplied on every resume.
        boolean resumingSwipeNavigation = false;
        if (mWebView.getContext() instanceof NavigationActivity_) {
            navigationActivity = (NavigationActivity) mWebView.getContext();
        }

        if (!resumingSwipeNavigation) {
            applyNavigationBarProperties((BaseActivity) getActivity(), mPage);
        }
        // setIsActive(true) only reaches JavaScript once the bridge-loaded broadcast has arrived,
        // or unconditionally for drawer pages.
        mWebView.onResume();
        setIsActive(true);
        super.onResume();
    }

    /**
     * Drawer pages stay registered for nothing bridge-related and keep their active state; other
     * pages stop listening for the bridge broadcast and report inactive before the receivers are
     * removed.
     */
    @Override
    public void onPause() {
        mWebView.onPause();
        if (!mIsNavDrawerPage) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNativeBridgeLoadedReceiver);
            setIsActive(false);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPushMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnBackPressedListener);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnBackPressedInNavigationListener);
        getActivity().unregisterReceiver(mConnectionListener);
        // Observers the page added through CFNotification_ are cleared on every pause.
        mNotificationManager.removeAllObservers();
        super.onPause();
    }

    /**
     * The WebView is destroyed before the superclass teardown; the null check covers a fragment
     * whose views were never injected.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

     /**
      * Two independent paths. Drawer pages never receive the bridge broadcast, so for them
      * mIsActive stays false: passing true calls onIsActive and passing false calls onIsInActive,
      * every time. Other pages are handled in the second block once the bridge is loaded.
      */
     public void setIsActive(boolean status) {
        if (mIsNavDrawerPage) {
            if (status != mIsActive) {
                mWebView.loadUrl("javascript:if(typeof onIsActive=='function'){onIsActive();}");
            } else {
                mWebView.loadUrl("javascript:if(typeof onIsInActive=='function'){onIsInActive();}");
            }
        }

        // Events fire only on a change. Resume passing true before the bridge loads is ignored;
        // the broadcast then passes true and fires onIsActive; onPageFinished passing true again
        // fires nothing.
        if (mNativeBridgeLoaded) {
            if (status != mIsActive) {
                if (status) {
                    Log.d(getClass().getName(), mPage.getId() + " onIsActive");
                    Log.d(getClass().getName(), mPage.getType() + " onIsActiveType");
                    mWebView.loadUrl("javascript:if(typeof onIsActive=='function'){onIsActive();}");
                } else {
                    Log.d(getClass().getName(), mPage.getId() + " onIsInActive");
                    Log.d(getClass().getName(), mPage.getType() + " onIsInActiveType");
                    mWebView.loadUrl("javascript:if(typeof onIsInActive=='function'){onIsInActive();}");
                }
            }
            // mIsActive is updated only inside this block, so it cannot change before the bridge
            // has loaded.
            mIsActive = status;
        }
    }

    /**
     * Runs the named JavaScript function with no arguments. It returns false for a null or empty
     * name, telling the caller nothing was run; the right-button variant below behaves the same.
     */
    @Override
    public boolean onLeftButtonClicked(String functionName) {
        boolean handled = false;
        if (!TextUtils.isEmpty(functionName)) {
            mWebView.loadUrl("javascript:" + functionName + "()");
            System.err.println("Left Button Clicked");
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onRightButtonClicked(String functionName) {
        boolean handled = false;
        if (!TextUtils.isEmpty(functionName)) {
            mWebView.loadUrl("javascript:" + functionName + "()");
            System.out.println("Right Button Clicked");
            handled = true;
        }
        return handled;
    }

    /**
     * Acts only when there is no menu navigation and the back stack holds entries. It pops the
     * most recently pushed page id and navigates there with CLEAR_TOP, mirroring the push in
     * navigateAndAddToBackStack.
     */
    @Override
    public void onHomeButtonClicked() {
        if (mNavigationManager.getBackStack().size() > 0 && getMenuNavigation() == null) {
            CFPage page = mRuntime.getPage(mNavigationManager.getBackStack().pop());
            getNavigation().navigate(page, mNavigationManager.getNavigationContext(), WebViewFragment.this,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    /**
     * Runs the base class's bar setup and then decides whether the action bar is shown.
     */
    @Override
    public void applyNavigationBarProperties(BaseActivity actionBarActivity, CFPage page) {

        super.applyNavigationBarProperties(actionBarActivity, page);
        String pageType = page.getType();

        try {
            Log.d("CFLOGTAB", "applyNavigationBarProperties CFSlidingTabFragment.isSlidingTabs -> " + CFSlidingTabFragment.isSlidingTabs);
            // While the static sliding-tab flag is on, this page is forced fullscreen. The flag is
            // cleared by the navigation bridge methods, but mFullscreen itself is not reset here.
            if (CFSlidingTabFragment.isSlidingTabs) {
                Log.d("CFLOGTAB", "slidingTabsFullscreen -> " + CFSlidingTabFragment.isSlidingTabs);
                mFullscreen = true;
            } else {
                Log.d("CFLOGTAB", "slidingTabsFullscreen is " + CFSlidingTabFragment.isSlidingTabs);
            }
        } catch (Exception err) {
            Log.d("CFLOGTAB", "Exception slidingTabsFragment is null " + err);
        }


        Log.d("CFLOGTAB", "mFullscreen -> " + mFullscreen);


        // The action bar is shown or hidden only when the runtime exists and the activity actually
        // has an action bar; otherwise the fullscreen choice has no visible effect.
        if (mRuntime != null) {
            ActionBar actionBar = actionBarActivity.getSupportActionBar();
            if (actionBar == null) {
                Log.e(getClass().getName(), "Action bar is null");
            } else {
                if (mFullscreen) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        }
    }

    /**
     * The base class builds the page's typed form through this override, which makes the
     * CFHtmlPage cast in init hold.
     */
    @Override
    protected TypedPage createTypedPage() {
        return new CFHtmlPage(mPage, mRuntime);
    }

    /**
     * The request code is ignored: every permission result is reduced to a boolean by
     * Permission.isPermissionGranted and sent to the id stored by the latest requestPermission
     * call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        deliverResultForCallback(mPermissionsCallbackId, Permission.isPermissionGranted(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Same delivery as onRequestPermissionsResult, also followed by the superclass handler; it is
     * a separate public method that other code can call directly.
     */
    public void onRequestPermissionsResult2(int requestCode,
                                            @NonNull String permissions[], @NonNull int[] grantResults) {

        deliverResultForCallback(mPermissionsCallbackId, Permission.isPermissionGranted(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnActivityResult(REQUEST_CODE_ALBUM)
    void onAlbumResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getData() != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);

                // An unusable cursor is only closed, and again no callback is sent.
                if (CursorUtils.isValid(cursor)) {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);

                    Uri imageUri = Uri.fromFile(new File(picturePath));

                    // The cursor is closed as soon as the path is read, before the possibly slow
                    // bitmap decode.
                    cursor.close();
                    String resultString = null;


                    // In data mode the image is recompressed as JPEG at quality 50 and sent as
                    // base64; a read failure sends null, which reaches the page as an empty
                    // argument list.
                    if (mCameraDataResult) {
                        try {
                            Log.d("CFLOGCAMERA", "  ALBUM mCameraDataResult " + mCameraDataResult);
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                            resultString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                            Log.d("CFLOGCAMERA", "  ALBUM resultString " + resultString);
                        } catch (IOException ex) {
                            Log.e(getClass().getName(), "Error reading from file " + imageUri.getPath(), ex);
                            resultString = null;
                        }
                    } else {
                        Log.d("CFLOGCAMERA", " imageUri ELSE ALBUM mageUri.toString() " + imageUri.toString());
                        resultString = imageUri.toString();
                    }
                    Log.d("CFLOGCAMERA", " imageUri resultString ALBUM " + resultString);
                    deliverResultForCallback(mCameraCallbackId, resultString);
                } else {
                    CursorUtils.closeCursor(cursor);
                }
            }
        }
    }

    /**
     * Only RESULT_OK produces a callback. The result is built from mCurrentPhotoPath, the temp
     * file handed to the camera through EXTRA_OUTPUT, and converted by processImageUri according
     * to mCameraDataResult.
     */
    @OnActivityResult(REQUEST_CODE_CAMERA)
    void onCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = null;
            if (data == null) {
                imageUri = mCameraStorageUri;
            } else {
                imageUri = data.getData();
            }


            Uri photoURI = Uri.fromFile(new File(mCurrentPhotoPath));
            String result = processImageUri(photoURI, REQUEST_CODE_CAMERA);
            Log.d("CFLOGCAMERA", "imageUri result " + result);
            deliverResultForCallback(mCameraCallbackId, result);


        }
    }


    /**
     * A result with a null intent sends nothing. Any other result answers mQrCodeCallbackId:
     * RESULT_OK sends the SCAN_RESULT extra, and any other code sends null, which arrives as an
     * empty argument list.
     */
    @OnActivityResult(REQUEST_CODE_QR_CODE)
    void onScanResult(int resultCode, Intent data) {
        if (data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                // Clip data items are only logged; they do not affect the delivered result.
                for (int i = 0; i < clipData.getItemCount(); i++) {

                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item.getUri();
                    Log.e("me", "Uri is: " + uri.toString());
                }
            }

            String content = null;
            if (resultCode == Activity.RESULT_OK) {
                content = data.getStringExtra("SCAN_RESULT");
                Log.e("me", content);
            }
            deliverResultForCallback(mQrCodeCallbackId, content);
        }
    }

    /**
     * Only a confirmed RESULT_OK answers the page, with an object holding payment_details and
     * payment_items. Cancellation and invalid-extras results are logged only, so the callback
     * stays unanswered.
     */
    @OnActivityResult(REQUEST_CODE_PAYMENT)
    void onPaymentResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                JSONObject result = new JSONObject();
                JSONObject payment_details = confirm.toJSONObject();
                JSONObject payment_items = confirm.getPayment().toJSONObject();
                result = JSONUtils.ObjectToObject(result, "payment_details", payment_details);
                result = JSONUtils.ObjectToObject(result, "payment_items", payment_items);
                deliverResultForCallback(mPaymentCallbackId, result);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("Paypal", "The user canceled.");
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i(
                    "Paypal",
                    "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }

    }

    /**
     * Acts only in new-navigation mode when a non-empty root drawer page is stored and the back
     * stack is empty. It then opens that page through the menu navigation with the stored context.
     * navigateToRoot prepares exactly this state.
     */
    @OnActivityResult(REQUEST_CODE_NAVIGATION)
    void onNavigationResult(int resultCode, Intent data) {
        boolean isUsingNewNavigation = mNavigationManager.isUsingNewNavigation() && (!"".equalsIgnoreCase(mNavigationManager.getRootDrawerPage()) && mNavigationManager.getBackStack().size() == 0);
        if (isUsingNewNavigation) {
            String page_id = mNavigationManager.getRootDrawerPage();
            Serializable context = mNavigationManager.getNavigationContext();
            if (!TextUtils.isEmpty(page_id) && getMenuNavigation() != null) {
                CFPage page = mRuntime.getPage(page_id);
                getMenuNavigation().navigate(page, context, WebViewFragment.this,
                        0);
            }
        }
    }


    /**
     * Returns an empty string for a null URI and for any failure, so the page gets
     * resultForCallback(id, [""]) rather than an empty list. In data mode it returns a base64 JPEG
     * at quality 50, otherwise the URI's string form.
     */
    private String processImageUri(Uri imageUri, int requestCode) {

        String resultString = "";

        if (imageUri != null) {
            try {

                if (mCameraDataResult) {
                    Log.d("CFLOGCAMERA", " mCameraDataResult " + mCameraDataResult);
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        resultString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        Log.d("CFLOGCAMERA", " resultString " + resultString);
                    } catch (IOException ex) {
                        Log.e(getClass().getName(), "Error reading from file " + imageUri.getPath(), ex);
                        resultString = "";
                    }

                } else {
                    Log.d("CFCAM", " finally finally");
                    Log.d("CFLOGCAMERA", " ELSE imageUri.toString() " + imageUri.toString());
                    resultString = imageUri.toString();
                }
            } catch (Exception ex) {
                // Returning from the catch still runs the finally block, which only logs.
                return "";
            } finally {
                Log.d("CFLMLOG", " finally finally");
            }
        }
        return resultString;
    }

    /**
     * For successful results that carry a navigation result, the page's onNavigationResult
     * receives its toString wrapped in single quotes, e.g. onNavigationResult('abc'); the
     * superclass handler runs afterwards in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            if (getNavigationResult() != null) {
                mWebView.loadUrl("javascript:onNavigationResult('" + getNavigationResult() + "')");
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Changes the custom title view that loadContentView placed in the toolbar.
     * JavascriptInterface methods run on a WebView background thread, so every view change is
     * posted to the main looper.
     */
    private class HeaderAdapter {

        Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Captured when the adapter is built in initView. By then init has already set bar, so
         * this holds the toolbar loadContentView used.
         */
        final Toolbar mToolbar = bar;

        @JavascriptInterface
        public void updateToggle(final String title, final boolean isVisible) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View v = mToolbar.findViewWithTag("contentview");
                    if (v instanceof CFCustomToggle) {
                        if (!isVisible) {
                            mToolbar.removeView(v);
                        } else {
                            ((CFCustomToggle) v).getTextView().setText(title);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void updateHeader(final String title) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View v = mToolbar.findViewWithTag("contentview");
                    if (v instanceof CFCustomToggle) {
                        ((CFCustomToggle) v).getTextView().setText(title);
                    }
                }
            });
        }
    }

    private class BadgeAdapter {


        /**
         * Stores the count and, for pages inside a navigation drawer, replaces the toolbar's
         * navigation icon with a badged drawable. A non-numeric count makes Integer.valueOf throw
         * before anything is stored.
         */
        @JavascriptInterface
        public void update(final String count) {
            mAppPrefs.badgeCount().put(Integer.valueOf(count));
            // Only a page inside a navigation drawer has a drawer icon to badge.
            final Drawable badgeDrawable = getParentBaseFragment() instanceof NavDrawerFragment
                    ? ((NavDrawerFragment) getParentBaseFragment()).getDrawableAndSetBadges(mPage) : null;
            // The icon is set on the main thread, because this method runs on the WebView's bridge
            // thread.
            if (bar != null && badgeDrawable != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        bar.setNavigationIcon(badgeDrawable);
                    }
                });
            }
        }

        /**
         * Answers with the stored count as a string; a count of 3 arrives as resultForCallback(id,
         * ["3"]).
         */
        @JavascriptInterface
        public void get(final int callbackId) {
            deliverResultForCallback(callbackId, String.valueOf(mAppPrefs.badgeCount().get()));
        }
    }

    /**
     * Passes page views, events, products and transactions straight to the analytics bean; all
     * values stay strings here.
     */
    private class AnalyticsAdapter {

        @JavascriptInterface
        public void registerPage(String page_name) {
            mAnalytics.registerPage(page_name);
        }

        @JavascriptInterface
        public void sendEvent(String category, String action, String label, String value) {
            mAnalytics.sendEvent(category, action, label, value);
        }

        @JavascriptInterface
        public void sendProduct(String transactionId, String name, String category, String price, String quantity, String currencyCode, String sku) {
            mAnalytics.sendProduct(transactionId, name, category, price, quantity, currencyCode, sku);
        }

        @JavascriptInterface
        public void sendTransaction(String transactionId, String affiliation, String revenue, String tax, String shipping, String currencyCode) {
            mAnalytics.sendTransaction(transactionId, affiliation, revenue, tax, shipping, currencyCode);
        }

    }

    /**
     * Contact and permission queries. Without the contacts permission, getContacts and
     * getContactsDataByIds only log, so their callbacks never fire.
     */
    private class PrivacyAdapter {

        @JavascriptInterface
        public void getContacts(final int callbackId) {

            if (!Permission.checkSelfPermission(getActivity(), Permission.CONTACTS)) {
                Log.e(getClass().getName(), "Contacts permission required!");
            } else {
                deliverResultForCallback(callbackId, mPrivacy.getContacts());
            }
        }

        @JavascriptInterface
        public void getContactsDataByIds(final String ids, final int callbackId) {

            if (!Permission.checkSelfPermission(getActivity(), Permission.CONTACTS)) {
                Log.e(getClass().getName(), "Contacts permission required!");
            } else {
                deliverResultForCallback(callbackId, mPrivacy.getContactsDataById(ids));
            }
        }

        @JavascriptInterface
        public void checkPermission(int callbackId, String type) {
            boolean hasPermission = Permission.checkSelfPermission(getActivity(), type);
            deliverResultForCallback(callbackId, hasPermission);
        }

        /**
         * Stores callbackId in the single fragment field before requesting, with request code 0.
         * The grant result later reaches the page through onRequestPermissionsResult, so two
         * overlapping requests both answer the second id.
         */
        @JavascriptInterface
        public void requestPermission(int callbackId, String type) {
            mPermissionsCallbackId = callbackId;
            Permission.requestPermissions(getActivity(), Permission.getPermissionsByType(type), 0);
        }
    }

    private class DialogAdapter {

        /**
         * The factory chooses a dialog builder by type; an unknown type returns null and is only
         * logged. The dialog reports its own callbackId back through the ResultCallback, which
         * forwards it unchanged.
         */
        @JavascriptInterface
        public void show(String type, String title, String actionsAsString,
                         String dataAsString, final int callbackId) {
            CFDialog.Builder builder = CFDialogBuilderFactory.getDialog(type);
            if (builder != null) {
                builder.actions(actionsAsString).data(dataAsString).callbackId(callbackId)
                        .title(title).context(getActivity()).
                        callback(new CFDialog.ResultCallback() {
                            @Override
                            public void deliverDialogResult(int callbackId, JSONObject resultData) {
                                deliverResultForCallback(callbackId, resultData);
                            }
                        });
                builder.build().show();
            } else {
                Log.e(getClass().getName(), "Invalid dialog type");
            }
        }
    }

    /**
     * Calendar bridge. Its constructor makes this adapter the calendar bean's completion listener,
     * and insert progress (calendarIds, index, calendarsArray, mCallbackId) is kept in fields. A
     * new insert therefore restarts the count for any earlier one still running.
     */
    private class CalendarEventsAdapter implements CFCalendarEvents.OnCFCalendarActionComplete {

        JSONArray calendarsArray;
        int mCallbackId;
        int index;
        String[] calendarIds;

        public CalendarEventsAdapter() {
            mCalendarEvents.setCallback(this);
            mCallbackId = 0;
        }

        /**
         * Uses java.util.Calendar, whose months are zero-based, so startMonth 0 means January.
         * With startHour 9, startMinute 30 and durationMinutes 90, the end time is 11:00 on the
         * same day. The page receives whether the creation was initiated.
         */
        @JavascriptInterface
        public void createEvent(String title, int startYear, int startMonth, int startDay,
                                int startHour, int startMinute, int durationMinutes, int callbackId) {
            Calendar beginTime = Calendar.getInstance();
            beginTime.set(startYear, startMonth, startDay, startHour, startMinute, 0);
            Calendar endTime = (Calendar) beginTime.clone();
            endTime.add(Calendar.MINUTE, durationMinutes);
            boolean initiated = mCalendarEvents.createEvent(title, beginTime.getTimeInMillis(),
                    endTime.getTimeInMillis());
            deliverResultForCallback(callbackId, initiated);
        }

        @JavascriptInterface
        public void getCalendars(final int callbackId) {

            if (!Permission.checkSelfPermission(getActivity(), Permission.CALENDAR)) {
                Log.e(getClass().getName(), "Calendar permissions required!");
            } else {
                deliverResultForCallback(callbackId, mCalendarEvents.getCalendars());
            }
        }

        @JavascriptInterface
        public void insertEvent(int callbackId, String calendar_ids, String beginTime, String endTime, String title,
                                String description, String reminderTime, String location) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.CALENDAR)) {
                Log.e(getClass().getName(), "Calendar permissions required!");
            } else {
                // Splits on commas with any surrounding whitespace: "a, b ,c" becomes
                // ["a","b","c"]. The array's length is the number of insert completions
                // onActionComplete waits for.
                String regex = "\\s*,\\s*";
                calendarIds = calendar_ids.split(regex);
                index = 0;
                calendarsArray = new JSONArray();
                mCallbackId = callbackId;
                mCalendarEvents.insertEvent(calendar_ids, beginTime, endTime, title, description,
                        reminderTime, location);
            }
        }

        @JavascriptInterface
        public void updateEvent(int callbackId, String event_id, String beginTime, String endTime, String title,
                                String description, String reminderTime, String location) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.CALENDAR)) {
                Log.e(getClass().getName(), "Calendar permissions required!");
            } else {
                mCallbackId = callbackId;
                mCalendarEvents.updateEvent(event_id, beginTime, endTime, title, description,
                        reminderTime, location);
            }
        }

        @JavascriptInterface
        public void deleteEvent(int callbackId, String event_ID) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.CALENDAR)) {
                Log.e(getClass().getName(), "Calendar permissions required!");
            } else {
                mCallbackId = callbackId;
                mCalendarEvents.deleteEvent(event_ID);
            }
        }

        /**
         * Insert completions are paired with calendar ids in order. Each one advances index, but
         * only a positive id is recorded. With ids ["a","b"], where the first returns 17 and the
         * second fails, the page gets [{"calendar_id":"a","event_id":"17"}] after the second
         * completion.
         */
        @Override
        public void onActionComplete(int token, int result, long id, Uri uri, Cursor c) {
            switch (token) {
                case CFCalendarEvents.EVENT_INSERT_TOKEN:
                    if (id > 0) {
                        JSONObject cal = new JSONObject();
                        cal = JSONUtils.StringToObject(cal, "calendar_id", calendarIds[index]);
                        cal = JSONUtils.StringToObject(cal, "event_id", String.valueOf(id));
                        calendarsArray.put(cal);
                    }
                    index++;
                    if (calendarIds.length == index) {
                        // All calendars has been updated
                        deliverResultForCallback(mCallbackId, calendarsArray);
                    }
                    break;
                case CFCalendarEvents.EVENT_UPDATE_TOKEN:
                    deliverForResultType(mCallbackId, result);
                    break;
                case CFCalendarEvents.EVENT_DELETE_TOKEN:
                    deliverForResultType(mCallbackId, result);
                    break;
                default:
                    break;

            }

        }

        /**
         * A result of exactly 1 counts as success; any other value, such as 0, is reported as
         * false.
         */
        private void deliverForResultType(int callbackId, int result) {
            if (result == 1) {
                deliverResultForCallback(callbackId, true);
            } else {
                deliverResultForCallback(callbackId, false);
            }
        }
    }

    private class ExternalContentAdapter {

        @JavascriptInterface
        public void showExternalContent(String title, String url) {
            // Starts the generated ExternalContentActivity_ builder from this fragment with the
            // given title and URL.
            ExternalContentActivity_.intent(WebViewFragment.this).mTitle(title).mUrl(url).start();
        }

        @JavascriptInterface
        public void showExternalContentPopUp(String title, final String pageName) {
        }
    }

    private class ShareAdapter {

        @JavascriptInterface
        public void shareString(String text_json) {
            mShare.shareString(text_json);
        }

    }

    /**
     * Answers with the advertising identifier. If it is null, the String overload sends an empty
     * argument list instead.
     */
    private class IdentityAdapter {

        @JavascriptInterface
        public void getDeviceIdentifier(final int callbackId) {
            final String deviceId = mIdentity.getAdvertisingIdentifier();
            deliverResultForCallback(callbackId, deviceId);
        }
    }

    private class NotificationAdapter {

        /**
         * Installs the one callback through which any observed notification reaches the page. It
         * answers the observer's callback id with no value.
         */
        public NotificationAdapter() {
            mNotificationManager.setNotificationCallback(new CFNotificationManager.CFNotificationCallback() {
                @Override
                public void onReceive(String notificationName, int callbackId) {
                    Log.d(getClass().getName(), "receive notification: " + notificationName + " callbackid: " + callbackId);
                    deliverResultForCallback(callbackId);

                }
            });
        }

        @JavascriptInterface
        public void addObserverForName(String notificationName, int callbackId) {
            mNotificationManager.addObserverForName(notificationName, callbackId);
        }

        @JavascriptInterface
        public void removeObserverForName(String notificationName) {
            mNotificationManager.removeObserverForName(notificationName);
        }

        @JavascriptInterface
        public void postNotificationWithName(String notificationName) {
            mNotificationManager.postNotificationWithName(notificationName);
        }
    }

    /**
     * The constructor wires background location updates and geofence enter/exit events straight to
     * the page functions onLocationUpdated, onFenceEntered and onFenceExited. Their JSON is
     * inserted unquoted and without a typeof guard.
     */
    private class LocationAdapter {

        private final AppPreferences_ mPrefs;

        public LocationAdapter(final AppPreferences_ prefs) {
            mPrefs = prefs;
            mBackgroundLocationRetriever.
                    setLocationRetrieverCallback(new CFBackgroundLocationRetriever.CFBackgroundLocationRetrieverCallback() {
                        @Override
                        public void onLocationUpdate(Location location) {
                            Log.d(getClass().getName(), "onLocationUpdated");
                            final String geoJSON = CFLocationCoder.fromLocation(location).toString();
                            mWebView.loadUrl("javascript:onLocationUpdated(" + geoJSON + ");");
                        }
                    });
            mLocationFencer.setLocationFencerCallback(new CFLocationFencer.CFLocationFencerCallback() {
                @Override
                public void onFenceEntered(CFGeofence geofence) {
                    Log.d(getClass().getName(), "onFenceEntered");
                    final String geofenceJSON = CFLocationCoder.fromCFGeofence(geofence).toString();
                    mWebView.loadUrl("javascript:onFenceEntered(" + geofenceJSON + ");");
                }

                @Override
                public void onFenceExited(CFGeofence geofence) {
                    Log.d(getClass().getName(), "onFenceExited");
                    final String geofenceJSON = CFLocationCoder.fromCFGeofence(geofence).toString();
                    mWebView.loadUrl("javascript:onFenceExited(" + geofenceJSON + ");");
                }
            });
        }

        /**
         * Without the location permission it only logs, so the callback never fires. Otherwise it
         * answers once with the location encoded by CFLocationCoder.
         */
        @JavascriptInterface
        public void getCurrentPosition(final int callbackId) {
            Log.d(getClass().getName(), "getCurrentPosition");
            if (!Permission.checkSelfPermission(getActivity(), Permission.LOCATION)) {
                Log.e(getClass().getName(), "Location permission required!");
            } else {
                mLocationRetriever.updateCurrentLocation(new CFLocationRetriever.CFLocationRetrieverCallback() {
                    @Override
                    public void onLocationUpdate(Location location) {
                        Log.d(getClass().getName(), "onLocationUpdated");
                        deliverResultForCallback(callbackId, CFLocationCoder.fromLocation(location));
                    }
                });
            }
        }

        @JavascriptInterface
        public void startTracking(String url) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.LOCATION)) {
                Log.e(getClass().getName(), "Location permission required!");
            } else {
                Log.d(getClass().getName(), "startTracking");
                mBackgroundLocationRetriever.startLocationUpdates(url);
            }
        }

        @JavascriptInterface
        public void stopTracking() {
            Log.d(getClass().getName(), "stopTracking");
            mBackgroundLocationRetriever.stopLocationUpdates();
        }

        /**
         * Queued locations and monitored fences are read inside a Runnable posted to the WebView,
         * which moves the work off the bridge thread onto the UI thread.
         */
        @JavascriptInterface
        public void getLocationQueue(final int callbackId) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(getClass().getName(), "getLocationQueue");
                    deliverResultForCallback(callbackId,
                            CFLocationCoder.fromLocations(mBackgroundLocationRetriever.getQueuedLocations()));
                }
            });
        }

        @JavascriptInterface
        public void getFences(final int callbackId) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(getClass().getName(), "getFences");
                    deliverResultForCallback(callbackId,
                            CFLocationCoder.fromCFGeofences(mLocationFencer.getMonitoredRegions()));
                }
            });
        }

        /**
         * Needs the location permission; the fence JSON is decoded by CFLocationCoder before being
         * added to the fencer.
         */
        @JavascriptInterface
        public void addFence(String fence) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.LOCATION)) {
                Log.e(getClass().getName(), "Location permission required!");
            } else {
                Log.d(getClass().getName(), "addFence");
                CFGeofence region = CFLocationCoder.getCFGeofenceFromJSON(fence);
                mLocationFencer.addObservedRegion(region);
            }
        }

        @JavascriptInterface
        public void removeFence(String fenceId) {
            Log.d(getClass().getName(), "removeFence::" + fenceId);
            mLocationFencer.removeObservedRegion(fenceId);
        }

        /**
         * Stores the fencing URL in preferences; apply writes it asynchronously.
         */
        @JavascriptInterface
        public void setFencingUrl(String url) {
            Log.d(getClass().getName(), "setFencingUrl::" + url);
            mPrefs.edit().fencingUrl().put(url).apply();
        }

    }

    /**
     * Runtime bridge: app loading, logging, page lookup and update, layout direction and
     * orientation.
     */
    private class RuntimeAdapter {

        /**
         * Returns at once; initRuntime does the loading on a background thread.
         */
        @JavascriptInterface
        public void loadApp(String url) {
            initRuntime(url);
        }

        @JavascriptInterface
        public void log(String msg, int n) {
            Log.i("JSLog", msg);
            Log.i("JSLog number", "     num        =   " + n);
        }

        /**
         * Builds one flat object from the serialized typed page plus the keys of its underlying
         * CFPage. Where both have a key, the CFPage value wins. An unknown page name, or a failure
         * before jsonValue is built, sends an empty argument list.
         */
        @JavascriptInterface
        public void findPage(String pageName, final int callbackId) {
            TypedPage typedPage = findPageInHierarchy(pageName);
            Log.i(getClass().getName(), "findPage: " + pageName + " with data " + typedPage);
            ObjectMapper mapper = new ObjectMapper();
            JSONObject jsonValue = null;
            if (typedPage != null) {
                try {
                    JSONObject innerObject = new JSONObject(mapper.writeValueAsString(typedPage.getPage()));
                    jsonValue = new JSONObject(mapper.writeValueAsString(typedPage));
                    Iterator<String> keys = innerObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        jsonValue.put(key, innerObject.get(key));
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Error converting result to JSON", e);
                }


            }
            deliverResultForCallback(callbackId, jsonValue);
        }

        /**
         * Same badge count answer as CFBadge_.get.
         */
        @JavascriptInterface
        public void get(final int callbackId) {
            deliverResultForCallback(callbackId, String.valueOf(mAppPrefs.badgeCount().get()));
        }

        /**
         * Answers with this fragment's page id as a string.
         */
        @JavascriptInterface
        public void findCurrentPage(final int callbackId) {
            deliverResultForCallback(callbackId, getPageId().toString());
        }

        /**
         * Parses the JSON twice: first as CFPage to read its type, then as the matching typed
         * class ("html", "tab" or "navdrawer"). Any other type throws inside the try. On any
         * failure typedPage stays null and is still passed to setTypedPage, using this page's
         * transition, before refreshStack.
         */
        @JavascriptInterface
        public void updatePage(String pageName, String pageObjectString) {
            Log.i(getClass().getName(), "updatePage: " + pageName + " with data " + pageObjectString);
            ObjectMapper mapper = new ObjectMapper();
            TypedPage typedPage = null;
            try {
                CFPage page = mapper.readValue(pageObjectString, CFPage.class);
                if (page != null) {
                    Class<? extends TypedPage> runtimeType = null;

                    if (page.getType().equals("html")) {
                        runtimeType = CFHtmlPage.class;
                    } else if (page.getType().equals("tab")) {
                        runtimeType = CFTabPage.class;
                    } else if (page.getType().equals("navdrawer")) {
                        runtimeType = CFNavDrawerPage.class;
                    } else {
                        throw new UnsupportedOperationException("No such type supported: "
                                + page.getType());
                    }

                    typedPage = mapper.readValue(pageObjectString, runtimeType);
                    typedPage.setPage(page);
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), "Error converting from JSON", e);
            }

            setTypedPage(pageName, typedPage, mPage.getTransition());
            refreshStack();
        }

        /**
         * "left" sets left-to-right and "right" sets right-to-left on the activity's decor view;
         * any other value leaves the direction unchanged. The change runs on the UI thread.
         */
        @JavascriptInterface
        public void rightToLeftLayout(final String layoutDirection) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    System.err.println("INSIDE");
                    if (layoutDirection.equals("left")) {
                        System.err.println("left");
                        getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    } else if (layoutDirection.equals("right")) {
                        System.err.println("right");
                        getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                }
            });
        }

        /**
         * Requires the hosting activity to be a RuntimeActivity, since the cast would otherwise
         * throw. The orientation is applied to the activity and also recorded in the runtime.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @JavascriptInterface
        public void setOrientation(String orientation) {

            ((RuntimeActivity) getActivity()).setAppOrientation(orientation);
            mRuntime.setAppOrientation(orientation);
            Log.d("Orientation", orientation);
        }

        /**
         * Clears the runtime's stored orientation to an empty string before releasing the
         * activity's lock, so both stay in step.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @JavascriptInterface
        public void unsetOrientation() {
            mRuntime.setAppOrientation("");
            ((RuntimeActivity) getActivity()).unsetAppOrientation();
        }

    }

    /**
     * Parses the request JSON on the bridge thread and sends it on a background thread. A parse
     * failure answers at once with an empty argument list, and the binary variant differs only in
     * the flag it passes.
     */
    private class NetworkAdapter {

        @JavascriptInterface
        public void sendHttpRequest(String httpRequestString, final int callbackId) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                CFHttpRequest request = mapper.readValue(httpRequestString, CFHttpRequest.class);
                processNetworkRequestAsync(request, false, callbackId);
            } catch (Exception e) {
                Log.e(getClass().getName(), "Error while processing request entity", e);
                callNetworkRequestResponse(null, callbackId);
            }
        }

        @JavascriptInterface
        public void sendHttpRequestBinary(String httpRequestString, final int callbackId) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                CFHttpRequest request = mapper.readValue(httpRequestString, CFHttpRequest.class);
                processNetworkRequestAsync(request, true, callbackId);
            } catch (Exception e) {
                Log.e(getClass().getName(), "Error while processing request entity", e);
                callNetworkRequestResponse(null, callbackId);
            }
        }

        /**
         * The connection type and the current SSID are answered immediately; the SSID comes from
         * getCurrentWifiSSID with its quotes stripped.
         */
        @JavascriptInterface
        public void getConnectionType(final int callbackId) {
            deliverResultForCallback(callbackId, mNetworkClient.getConnectionType(getActivity()));
        }

        @JavascriptInterface
        public void getCurrentWifi(final int callbackId) {
            deliverResultForCallback(callbackId, getCurrentWifiSSID());
        }

    }

    /**
     * Starts a camera capture or an album pick for the page.
     */
    private class CameraAdapter {

        @JavascriptInterface
        public void capturePicture(String source, String resultType, final int callbackId) {
            mCameraCallbackId = callbackId;
            // The callback id and data mode are stored before the permission checks, so a refused
            // call still replaces them while sending no callback.
            mCameraDataResult = resultType.equals(CAMERA_RESULT_TYPE_DATA);
            boolean useCamera = source.equals(CAMERA_SOURCE_CAMERA);
            if (useCamera) {
                if (!Permission.checkSelfPermission(getActivity(), Permission.CAMERA)) {
                    Log.e(getClass().getName(), "Camera permissions required!");
                    return;
                }
            } else {
                if (!Permission.checkSelfPermission(getActivity(), Permission.STORAGE)) {
                    Log.e(getClass().getName(), "Storage permissions required!");
                    return;
                }
            }

            // The capture intent is built on both paths but is only started on the camera path. On
            // the album path a separate ACTION_PICK intent is started instead.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (useCamera) {
                // If no camera app resolves the intent, or the temp file cannot be created,
                // nothing is started and no callback is sent.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager())
                        != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // FileProvider.getUriForFile throws unless the authority matches a
                        // provider declared in the manifest whose paths cover the app's external
                        // pictures directory. The camera writes to this URI through EXTRA_OUTPUT.
                        mCameraStorageUri = FileProvider.getUriForFile(
                                WebViewFragment.this.getActivity().getApplication().getApplicationContext(), "com.example.shop.provider",
                                photoFile);
                        if (useCamera) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraStorageUri);
                            startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
                        }

                    }
                }
            } else {
                // Prepares a random UUID-named .jpg URI under the public pictures folder and then
                // opens the system picker; onAlbumResult answers the page using the path of the
                // picked image.
                File sdStorage = Environment.getExternalStoragePublicDirectory(Environment
                        .DIRECTORY_PICTURES);
                String fileName = UUID.randomUUID().toString() + ".jpg";
                mCameraStorageUri = LocalFileAccess.getOutputMediaFileUri(sdStorage, fileName,
                        EXTERNAL_CAPTURE_DIR);
                Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images
                        .Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickImageIntent, REQUEST_CODE_ALBUM);
            }
        }

        /**
         * Creates a unique empty file in the app's external pictures directory. The name is
         * "JPEG_" plus a yyyyMMdd_HHmmss stamp plus "_", and createTempFile adds random digits and
         * ".jpg".
         */
        private File createImageFile() throws IOException {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";


            File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // Remember the path for onCameraResult
            mCurrentPhotoPath = image.getAbsolutePath();

            return image;
        }

        @JavascriptInterface
        public String getCapturedPictures() {
            if (!Permission.checkSelfPermission(getActivity(), Permission.STORAGE)) {
                Log.e(getClass().getName(), "Storage permissions required!");
                return null;
            } else {
                File internalStorage = getActivity().getFilesDir();
                File mediaStorage = new File(internalStorage, INTERNAL_IMAGE_DIR);
                File[] files = mediaStorage.listFiles();
                StringBuffer result = new StringBuffer("[");
                boolean addComma = false;
                // listFiles returns null when the folder does not exist, which yields "[]".
                if (files != null) {
                    for (File file : files) {
                        if (!file.isDirectory()) {
                            if (addComma) {
                                result.append(",");
                            }
                            result.append("\"");
                            result.append(Uri.fromFile(file));
                            result.append("\"");
                            addComma = true;
                        }
                    }
                }
                result.append("]");
                return result.toString();
            }
        }

        /**
         * Synchronous as well: decodes the image at the given URI and returns it as a base64 JPEG
         * at quality 50, an empty string on read errors, or null without the storage permission.
         */
        @JavascriptInterface
        public String getPictureData(String image) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.STORAGE)) {
                Log.e(getClass().getName(), "Storage permissions required!");
                return null;
            } else {
                String resultString = null;
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Uri.parse(image));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    resultString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                } catch (IOException ex) {
                    Log.e(getClass().getName(), "Error reading from file " + Uri.parse(image).getPath(), ex);
                    resultString = "";
                }
                return resultString;
            }
        }

        /**
         * Deletes the file at the URI's path; the outcome of delete is not reported back to the
         * page.
         */
        @JavascriptInterface
        public void deletePicture(String image) {
            if (!Permission.checkSelfPermission(getActivity(), Permission.STORAGE)) {
                Log.e(getClass().getName(), "Storage permissions required!");
            } else {
                File imageFile = new File(Uri.parse(image).getPath());
                imageFile.delete();
            }
        }

        /**
         * Deletes only plain files in the internal pictures folder, leaving subfolders and their
         * contents in place.
         */
        @JavascriptInterface
        public void deleteAllPictures() {
            if (!Permission.checkSelfPermission(getActivity(), Permission.STORAGE)) {
                Log.e(getClass().getName(), "Storage permissions required!");
            } else {
                File internalStorage = getActivity().getFilesDir();
                File mediaStorage = new File(internalStorage, INTERNAL_IMAGE_DIR);
                File[] files = mediaStorage.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.isDirectory()) {
                            file.delete();
                        }
                    }
                }
            }
        }

    }

    /**
     * Opens the bundled CaptureActivity through an explicit intent.
     */
    private class ScannerAdapter {

        @JavascriptInterface
        public void scanBarCode(final int callbackId) {
            try {
                mQrCodeCallbackId = callbackId;
                Intent barCodeIntent = new Intent("com.google.zxing.client.android.SCAN", null, getActivity(), CaptureActivity.class);
                barCodeIntent.putExtra("SCAN_MODE", "SCAN_MODE");

                // startActivityFromFragment makes the result come back to this fragment's
                // onScanResult handler for REQUEST_CODE_QR_CODE.
                getActivity().startActivityFromFragment(WebViewFragment.this, barCodeIntent, REQUEST_CODE_QR_CODE);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure to start the scanner is rethrown unchecked instead of being reported
                // to the callback.
                throw new RuntimeException(ex);
            }
        }

    }

    private class PushNotificationAdapter {

        private final AppPreferences_ mPrefs;

        public PushNotificationAdapter(final AppPreferences_ prefs) {
            mPrefs = prefs;
        }

        /**
         * Returns the stored push token synchronously, straight from preferences.
         */
        @JavascriptInterface
        public String getToken() {
            return mPrefs.pushToken().get();
        }

    }

    /**
     * Key/value bridge over one IStorage.
     */
    private class StorageAdapter {

        private final IStorage mStorage;

        public StorageAdapter(IStorage storage) {
            mStorage = storage;
        }

        @JavascriptInterface
        public boolean valueExists(String key) {
            Log.d(getClass().getName(), "valueExists");
            return mStorage.valueExists(key);
        }

        /**
         * Two keys are also mirrored into the "MyPreferences" shared preferences before the value
         * is stored. Every key, including those two, ends up in mStorage.
         */
        @JavascriptInterface
        public void writeValue(String key, String value) throws StorageException {
            Log.d(getClass().getName(), "writeValue");
            Log.d(getClass().getName(), "writeValue");
            if (key.equals("app_hash_url")) {
                SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The previous hash is read before the new value is committed, so the relaunch
                // check below sees the state from before this write.
                String AppHashWeb = sharedPreferences.getString("app_hash_url", "");
                editor.putString("app_hash_url", value);
                Log.d("LMCFDNEW", "AppHashWebV " + value);
                editor.commit();

                String AppVersion = sharedPreferences.getString("app_version", "");
                Log.d("LMCFDNEW", "AppVERSION " + AppVersion);
                // Relaunch happens only when app_version is "-1" and no hash was stored before.
                // For example, the first write of app_hash_url "h" sets app_version to "-2" and
                // restarts the launch activity; a second write sees "h" and does not.
                if (AppVersion.equals("-1") && AppHashWeb.equals("")) {

                    editor.putString("app_version", "-2");
                    editor.commit();
                    Intent i = getActivity().getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The launch intent is started and this activity finished, yet execution
                    // continues and the value is still stored below.
                    startActivity(i);

                    getActivity().finish();

                }
            }

            if (key.equals("app_id")) {
                SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("app_id", value);
                editor.commit();
            }


            Log.d("TESTUNIQA", "writeValue key: " + key + " value: " + value);
            // Runs for every key, after any mirroring above.
            mStorage.setValue(key, value);
        }

        /**
         * getString is called twice, once for the log line and once for the return value.
         */
        @JavascriptInterface
        public String readValue(String key) {
            Log.d("TESTUNIQA", "readValue  key: " + key + " return : " + mStorage.getString(key));
            return mStorage.getString(key);
        }

    }

    /**
     * Facebook login bridge. One pending callback id per adapter receives the outcome of the
     * latest login.
     */
    private class FacebookAdapter implements FacebookFragment.LoginCallback {

        private int mCallbackId;

        @JavascriptInterface
        public void login(String permissions, final int callbackId) {
            // An invalid configuration answers at once with a plain error string; otherwise the id
            // is stored after login starts, for the LoginCallback methods below.
            if (mFacebookFragment.isConfigurationValid()) {
                mFacebookFragment.login(this, permissions);
                mCallbackId = callbackId;
            } else {
                deliverResultForCallback(callbackId, "Invalid facebook configuration id.");
            }
        }

        @JavascriptInterface
        public void appInvites(String appLinkUrl, String previewImageUrl) {
            mFacebookFragment.appInvites(appLinkUrl, previewImageUrl);
        }

        @JavascriptInterface
        public void isLoggedIn(final int callbackId) {
            deliverResultForCallback(callbackId, mFacebookFragment.isLoggedIn());
        }

        @JavascriptInterface
        public void getToken(final int callbackId) {
            deliverResultForCallback(callbackId, mFacebookFragment.getAccessToken());
        }

        @JavascriptInterface
        public void logout() {
            mFacebookFragment.logout();
        }

        /**
         * Answers with {"status":"success","token":…}; onCancel sends {"status":"cancel"} and
         * onError sends {"status":"error","message":…}.
         */
        @Override
        public void onSuccess(LoginResult loginResult) {
            JSONObject result = JSONUtils.StringToObject(new JSONObject(), "status", "success");
            result = JSONUtils.StringToObject(result, "token", loginResult.getAccessToken().getToken());
            deliverResultForCallback(mCallbackId, result);
        }

        @Override
        public void onCancel() {
            JSONObject result = JSONUtils.StringToObject(new JSONObject(), "status", "cancel");
            deliverResultForCallback(mCallbackId, result);
        }

        @Override
        public void onError(FacebookException exception) {
            JSONObject result = JSONUtils.StringToObject(new JSONObject(), "status", "error");
            result = JSONUtils.StringToObject(result, "message", exception.toString());
            deliverResultForCallback(mCallbackId, result);
        }

    }

    /**
     * Wi-Fi provisioning through the smart-link library; results go to the page functions
     * onLinked, onCompleted and onTimeOut.
     */
    private class SmartLinkAdapter implements OnSmartLinkListener {
        MulticastSmartLinker mLinker;
        /**
         * Blocks a second start until onCompleted or onTimeOut resets it. If start throws, it
         * stays false, so another attempt is allowed.
         */
        boolean isConnecting = false;

        @JavascriptInterface
        public void start(String ssid, String password, int timeout) {
            if (!isConnecting) {
                mLinker = MulticastSmartLinker.getInstance();
                try {
                    mLinker.setTimeoutPeriod(timeout);
                    mLinker.setMixSmartLink3(true);
                    mLinker.setOnSmartLinkListener(this);
                    mLinker.start(getActivity().getApplicationContext(), password, ssid);
                    isConnecting = true;
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.toString());
                }
            }
        }

        /**
         * Sends the linked module as {"MAC":…,"IP":…}. callJavaScriptFunction inserts the JSON
         * text unquoted as the argument.
         */
        @Override
        public void onLinked(SmartLinkedModule smartLinkedModule) {
            JSONObject smartLinkDataModule = new JSONObject();
            JSONUtils.StringToObject(smartLinkDataModule, "MAC", smartLinkedModule.getMac());
            JSONUtils.StringToObject(smartLinkDataModule, "IP", smartLinkedModule.getIp());
            callJavaScriptFunction("onLinked", smartLinkDataModule.toString());
        }

        /**
         * Completion and timeout both notify the page first, then stop the linker and allow a new
         * start.
         */
        @Override
        public void onCompleted() {
            callJavaScriptFunction("onCompleted");
            mLinker.stop();
            isConnecting = false;
        }

        @Override
        public void onTimeOut() {
            callJavaScriptFunction("onTimeOut");
            mLinker.stop();
            isConnecting = false;
        }
    }

    /**
     * Single PayPal payments. The page passes an items JSON array and a details JSON object, and
     * the confirmation comes back through onPaymentResult.
     */
    private class PayPalAdapter {

        /**
         * Built lazily once per adapter by getOrInitConfig and reused for later payments.
         */
        private PayPalConfiguration config;

        @JavascriptInterface
        public void singlePayment(String stuffToBuy, String details, final int callbackId) {
            mPaymentCallbackId = callbackId;
            PayPalPayment thingToBuy = getStuffToBuy(stuffToBuy, details, PayPalPayment.PAYMENT_INTENT_SALE);
            // The callback id is already stored, so a payment that fails to build leaves it
            // pending with no answer.
            if (thingToBuy == null) {
                Log.e(getClass().getName(), "Payment object failed to construct");
            } else {
                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, getOrInitConfig());
                intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }
        }

        /**
         * Empty item text or any JSON error returns null. Each item needs name, quantity, price,
         * currency and sku; details need invoice, shipping, tax, currency and order_description.
         * Prices are read as strings into BigDecimal to avoid binary rounding.
         */
        private PayPalPayment getStuffToBuy(String stuffToBuy, String details, String paymentIntent) {
            PayPalPayment payment = null;
            if (!TextUtils.isEmpty(stuffToBuy)) {
                try {
                    JSONArray jsonItems = new JSONArray(stuffToBuy);
                    JSONObject jsonDetails = new JSONObject(details);
                    PayPalItem[] items = new PayPalItem[jsonItems.length()];
                    for (int i = 0; i < jsonItems.length(); i++) {
                        JSONObject currentJsonItem = (JSONObject) jsonItems.get(i);
                        String name = currentJsonItem.getString("name");
                        int quantity = currentJsonItem.getInt("quantity");
                        BigDecimal price = new BigDecimal(currentJsonItem.getString("price"));
                        String currency = currentJsonItem.getString("currency");
                        String sku = currentJsonItem.getString("sku");
                        PayPalItem item = new PayPalItem(name, quantity, price, currency, sku);
                        items[i] = item;
                    }

                    String invoice = jsonDetails.getString("invoice");
                    String shippingString = jsonDetails.getString("shipping");
                    String taxString = jsonDetails.getString("tax");
                    String currency = jsonDetails.getString("currency");
                    String description = jsonDetails.getString("order_description");
                    BigDecimal subtotal = PayPalItem.getItemTotal(items);
                    BigDecimal shipping = new BigDecimal(shippingString);
                    BigDecimal tax = new BigDecimal(taxString);
                    PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(shipping, subtotal, tax);
                    // The total is the item subtotal plus shipping plus tax. If getItemTotal gives
                    // 6.00, shipping "1.00" and tax "0.50" make an amount of 7.50.
                    BigDecimal amount = subtotal.add(shipping).add(tax);


                    payment = new PayPalPayment(amount, currency, description, paymentIntent);
                    payment.items(items).paymentDetails(paymentDetails);
                    payment.invoiceNumber(invoice);
                } catch (JSONException e) {
                    Log.e(getClass().getName(), e.toString());
                }
            }
            return payment;
        }

        /**
         * Uses the sandbox environment and the client id from resources. An empty id is only
         * logged, and the configuration is still built with it.
         */
        private PayPalConfiguration getOrInitConfig() {
            if (config == null) {
                String client_id = getResources().getString(R.string.paypal_client_id);
                if (TextUtils.isEmpty(client_id)) {
                    Log.e(getClass().getName(), "Invalid paypal ID");
                }
                config = new PayPalConfiguration()
                        .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
                        .clientId(client_id)
                        .acceptCreditCards(true);
            }
            return config;

        }
    }


    /**
     * Native shortcuts: Wi-Fi settings and a forced back press.
     */
    private class NativeAdapter {

        @JavascriptInterface
        public void wirelessSettings() {
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        }

        /**
         * The back press is posted to the main thread and only happens when the hosting activity
         * is a NavigationActivity.
         */
        @JavascriptInterface
        public void backButtonPressed() {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (getActivity() instanceof NavigationActivity) {
                        ((NavigationActivity) getActivity()).forceBackButtonPressed();
                    }

                }
            });
        }
    }

    /**
     * Same bridge surface as NavigationAdapter, but navigate goes through the menu navigation when
     * one exists. Unlike the base class, it leaves the new-navigation flag and the sliding-tab
     * flags untouched.
     */
    private class MenuNavigationAdapter extends NavigationAdapter {

        @Override
        @JavascriptInterface
        public boolean isAvailable() {
            return getMenuNavigation() != null;
        }

        @Override
        @JavascriptInterface
        public void navigate(String pageId, String context) {

            Log.d("CFLOGTABNAV", "--------------------- MENU NAV ------------------ ");
            Log.d("CFLOGTABNAV", "--------------------- isSlidingTabs MENU NAV ------------------ " + CFSlidingTabFragment.isSlidingTabs);

            // Falls back to the regular navigation when no menu navigation is present.
            INavigation navigation = isAvailable() ? getMenuNavigation() : getNavigation();
            CFPage page = mRuntime.getPage(pageId);

            navigation.navigate(page, context, WebViewFragment.this, 0);
        }
    }

    /**
     * Page navigation bridge. Old-style calls clear the new-navigation flag, while the back-stack
     * methods set it and keep the context in mNavigationManager.
     */
    private class NavigationAdapter {

        @JavascriptInterface
        public boolean isAvailable() {
            return getMenuNavigation() != null;
        }

        /**
         * Switches to old-style navigation before navigating. The static sliding-tab flags are
         * cleared afterwards, so the next applyNavigationBarProperties no longer forces
         * fullscreen.
         */
        @JavascriptInterface
        public void navigate(String pageId, String context) {
            mNavigationManager.setUsingNewNavigation(false);
            CFPage page = mRuntime.getPage(pageId);
            getNavigation().navigate(page, context, WebViewFragment.this, 0);
            CFSlidingTabFragment.isSlidingTabs = false;
            CFSlidingTabFragment.isSlidingPosition = false;
        }

        /**
         * In new-navigation mode the context comes from the manager. Otherwise the navigation
         * result is used first and then the fragment's own navigation context, as strings, with
         * null when neither exists.
         */
        @JavascriptInterface
        public String getNavigationContext() {

            String context = null;

            if (mNavigationManager.isUsingNewNavigation()) {

                context = mNavigationManager.getNavigationContext();
            } else {

                context = fetchNavigationContext();
            }
            return context;
        }

        private String fetchNavigationContext() {
            String navigationContext = null;

            Serializable navResult = getNavigationResult();
            if (navResult != null) {
                navigationContext = navResult.toString();
            } else {
                navResult = WebViewFragment.this.getNavigationContext();
                if (navResult != null) {
                    navigationContext = navResult.toString();
                }
            }

            return navigationContext;
        }

        @JavascriptInterface
        public void navigateBack(String context) {
            mNavigationManager.setUsingNewNavigation(false);
            getNavigation().navigateBack(context);
        }

        /**
         * With a menu navigation it navigates without recording anything. Otherwise it pushes the
         * current page id and navigates with CLEAR_TOP. From page A, opening B gives a stack [A];
         * from B, opening C gives [A, B], and the home button then pops B.
         */
        @JavascriptInterface
        public void navigateAndAddToBackStack(String pageId, String context) {

            CFSlidingTabFragment.isSlidingTabs = false;
            CFSlidingTabFragment.isSlidingPosition = false;
            mNavigationManager.setUsingNewNavigation(true);
            mNavigationManager.setNavigationContext(context);
            //Add web page to stack - To use in navigateBackFromStack

            CFPage page = mRuntime.getPage(pageId);
            if (getMenuNavigation() != null) {
                getNavigation().navigate(page, context, WebViewFragment.this, 0);
            } else {
                mNavigationManager.getBackStack().push(mPage.getId());

                getNavigation().navigate(page, context, WebViewFragment.this,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

        }

        /**
         * The menu case is only logged and execution continues. The exact-match contains check
         * guarantees the loop below finds a matching entry.
         */
        @JavascriptInterface
        public void navigateBackFromStack(String pageId, String context) {

            if (getMenuNavigation() != null) {
                Log.e(getClass().getName(), "Cannot navigate back from slideout menu");
            }

            if (mNavigationManager.getBackStack().size() > 0 && mNavigationManager.getBackStack().contains(pageId)) {
                String page_id = null;

                // Pops up to and including the target, so the target leaves the stack too. With
                // stack [A, B, C] (C on top) and target B, C and B are popped, leaving [A], and
                // the app navigates to B.
                while (true) {
                    page_id = mNavigationManager.getBackStack().pop();
                    if (page_id.equalsIgnoreCase(pageId)) {
                        break;
                    }
                }


                CFPage page = mRuntime.getPage(pageId);
                mNavigationManager.setUsingNewNavigation(true);
                mNavigationManager.setNavigationContext(context);

                getNavigation().navigate(page, context, WebViewFragment.this,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                Log.e(getClass().getName(), "Empty back stack or missing page");
            }
        }

        /**
         * Also clears the sliding-tab flags. An empty stack with a menu navigation opens the page
         * directly. Every other case clears the stack, stores the page as root drawer page and
         * navigates back; onNavigationResult later reads that stored page.
         */
        @JavascriptInterface
        public void navigateToRoot(String page_id, String context) {

            CFSlidingTabFragment.isSlidingTabs = false;
            CFSlidingTabFragment.isSlidingPosition = false;
            if (mNavigationManager.getBackStack().size() == 0) {

                CFPage page = mRuntime.getPage(page_id);
                if (getMenuNavigation() != null) {
                    getMenuNavigation().navigate(page, context, WebViewFragment.this, 0);
                } else {
                    mNavigationManager.getBackStack().clear();
                    mNavigationManager.setRootDrawerPage(page_id);
                    getNavigation().navigateBack(null);
                }
            } else if (mNavigationManager.getBackStack().size() > 0) {
                mNavigationManager.getBackStack().clear();
                mNavigationManager.setRootDrawerPage(page_id);
                getNavigation().navigateBack(null);
            }
        }
    }


    /**
     * Chrome client that grants geolocation and routes the page's console output to logcat and the
     * debug overlay.
     */
    private class WebChromeClient_ extends WebChromeClient {

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onPermissionRequest(PermissionRequest request) {

            super.onPermissionRequest(request);
        }

        /**
         * Grants geolocation to every origin; the final false means the grant is not remembered
         * across requests.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }

        /**
         * Maps console levels to logcat priorities. With the debug overlay enabled it also records
         * them with DebugLog levels: 4 for TIP and LOG, 3 for WARNING, 2 for ERROR and 5 for
         * DEBUG. Warnings and errors also increment the static counters shown in
         * NavigationActivity's menu.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            int priority = Log.INFO;

            switch (consoleMessage.messageLevel()) {
                case TIP:
                    priority = Log.INFO;
                    if (NavigationActivity.enableDebugOverlay) {
                        debugLog.add(new DebugLog("JS Log: " + consoleMessage.sourceId() + " at line " + consoleMessage.lineNumber() + ": " + consoleMessage.message(), 4));
                    }
                    break;
                case LOG:
                    priority = Log.INFO;
                    if (NavigationActivity.enableDebugOverlay) {
                        debugLog.add(new DebugLog("JS Log: " + consoleMessage.sourceId() + " at line " + consoleMessage.lineNumber() + ": " + consoleMessage.message(), 4));
                    }
                    break;
                case WARNING:
                    priority = Log.WARN;
                    if (NavigationActivity.enableDebugOverlay) {
                        debugLog.add(new DebugLog("JS Log: " + consoleMessage.sourceId() + " at line " + consoleMessage.lineNumber() + ": " + consoleMessage.message(), 3));
                        NavigationActivity.integerWarningsNumberMenu++;
                        NavigationActivity.textWarningsNumberMenu.setText("" + NavigationActivity.integerWarningsNumberMenu);
                    }
                    break;
                case ERROR:
                    priority = Log.ERROR;
                    if (NavigationActivity.enableDebugOverlay) {
                        debugLog.add(new DebugLog("JS Log: " + consoleMessage.sourceId() + " at line " + consoleMessage.lineNumber() + ": " + consoleMessage.message(), 2));
                        NavigationActivity.integerErrorsNumberMenu++;
                        NavigationActivity.textErrorsNumberMenu.setText("" + NavigationActivity.integerErrorsNumberMenu);
                    }
                    break;

                case DEBUG:
                    priority = Log.DEBUG;
                    if (NavigationActivity.enableDebugOverlay) {
                        debugLog.add(new DebugLog("JS Log: " + consoleMessage.sourceId() + " at line " + consoleMessage.lineNumber() + ": " + consoleMessage.message(), 5));
                    }
                    break;
            }

            Log.println(priority, getClass().getName(), "JS Log: " + consoleMessage.sourceId() +
                    " at line " + consoleMessage.lineNumber() + ": " + consoleMessage.message());
            // Returning true marks the message as handled, so the WebView does not log it a second
            // time.
            return true;
        }

    }


    /**
     * Page client: hides the view while a page loads, sends certain links to other apps, and
     * starts page activity and transitions when loading ends.
     */
    private class WebViewClient_ extends WebViewClient {

        /**
         * The view stays GONE until onPageFinished makes it visible again, so partial rendering is
         * not shown.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            view.setVisibility(View.GONE);
        }

        /**
         * Any URL starting with "http" (which covers https), "mailto:" or "tel:" is handed to
         * another app through ACTION_VIEW. Other schemes, such as file: links inside a local app,
         * keep loading in this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            Log.d(getClass().getName(), "Override URL? " + url);
            if (url.startsWith("http")
                    || url.startsWith("mailto:")
                    || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                handled = true;
            }

            return handled;
        }

        /**
         * Only logs each resource URL; loading is left to the default behavior.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d(getClass().getName(), "Loading Ressource " + url);


            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Non-drawer pages report active and play their transition on Honeycomb or later; every
         * page is made visible again.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mIsNavDrawerPage) {
                setIsActive(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    animate(view);
                } else {
                    Log.e(getClass().getName(), "Animations cannot be played on API < 11");
                }
            }
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    }

    /**
     * Plays the page's configured transition; an empty transition or a null view means no
     * animation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animate(WebView view) {
        String transition = mPage.getTransition();
        if (view != null && !TextUtils.isEmpty(transition)) {
            // On KitKat and earlier, a hardware-accelerated WebView is switched to a software
            // layer before animating.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                    && mWebView.isHardwareAccelerated()) {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                Log.e(getClass().getName(), "Set to software acceleration");
            }
            mAnimator.animate(view, transition);
        }
    }

    /**
     * Every overload runs on the UI thread, directly when already there (REUSE) and posted
     * otherwise. Each produces NativeBridge.resultForCallback(id, [values]); this one sends an
     * empty list.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void deliverResultForCallback(int callbackId) {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callbackId + ", []);");
        }
    }

    /**
     * A boolean is written as a literal: id 7 with true becomes resultForCallback(7, [true]).
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void deliverResultForCallback(int callbackId, boolean result) {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callbackId + ", [" + result + "]);");
        }
    }


    /**
     * JSONObject.quote escapes and wraps the text, so He said "hi" arrives as the string "He said
     * \"hi\"". A null string falls back to the empty list.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void deliverResultForCallback(int callbackId, String result) {
        if (result != null) {
            if (mWebView != null) {
                // Quote and escape the value so it stays a JavaScript string literal
                mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callbackId + ", [" + JSONObject.quote(result) + "]);");
            }
        } else {
            deliverResultForCallback(callbackId);
        }
    }

    /**
     * The object's JSON text is inserted as-is, which is a valid JavaScript literal; null sends
     * the empty list.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void deliverResultForCallback(int callbackId, JSONObject json) {
        if (json != null) {
            if (mWebView != null) {
                mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callbackId + ", [" + json.toString() + "]);");
            }
        } else {
            deliverResultForCallback(callbackId);
        }
    }


    /**
     * Array variant with the same null fallback to an empty list.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void deliverResultForCallback(int callbackId, JSONArray jsonArray) {
        if (jsonArray != null) {
            mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callbackId + ", [" + jsonArray.toString() + "]);");
        } else {
            deliverResultForCallback(callbackId);
        }
    }

    /**
     * The argument is inserted unquoted, so callers pass JavaScript expressions such as JSON text.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void callJavaScriptFunction(String functionName, String argument) {
        mWebView.loadUrl("javascript:" + functionName + "(" + argument + ");");
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void callJavaScriptFunction(String functionName) {
        mWebView.loadUrl("javascript:" + functionName + "();");
    }

    /**
     * Puts a custom title view in the toolbar for pages that declare a content view. Any view
     * tagged "contentview" is removed first, so repeated calls do not stack views.
     */
    private void loadContentView() {
        bar = getVisibleToolbar();
        if (bar != null) {
            View contentView = bar.findViewWithTag("contentview");
            if (contentView != null) {
                bar.removeView(contentView);
            }
            if (mPage.getContentView() != null) {
                // The "toggle" type shows today's date (dd MMM yyyy) with an arrow. Each click
                // flips the toggle's state and arrow and calls the page's toggleClicked with the
                // new state: if isClicked was false, the arrow turns down and toggleClicked(true)
                // runs.
                if (mPage.getContentView().getType().equalsIgnoreCase("toggle")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    final CFCustomToggle toggle = new CFCustomToggle(getActivity());
                    toggle.getTextView().setTextColor(mPage.getContentView().getTextColor());
                    toggle.getTextView().setText(sdf.format(new Date()));
                    toggle.getImageView().setImageDrawable(LocalFileAccess.getDrawableById(getActivity(), R.drawable.toggle_arrow_up));
                    toggle.getImageView().setColorFilter(mPage.getContentView().getTextColor());
                    toggle.setTag("contentview");
                    toggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (toggle.isClicked()) {
                                toggle.getImageView().setImageDrawable(LocalFileAccess.getDrawableById(getActivity(), R.drawable.toggle_arrow_up));
                            } else {
                                toggle.getImageView().setImageDrawable(LocalFileAccess.getDrawableById(getActivity(), R.drawable.toggle_arrow_down));
                            }
                            toggle.setIsClicked(!toggle.isClicked());
                            mWebView.loadUrl("javascript:toggleClicked(" + toggle.isClicked() + ");");
                        }
                    });
                    bar.setTitle("");
                    bar.addView(toggle);
                }
                // The "text" type shows an empty label that HeaderAdapter.updateHeader fills
                // later. The toolbar title is cleared so the custom view is the only title.
                if (mPage.getContentView().getType().equalsIgnoreCase("text")) {
                    CFCustomToggle toggle = new CFCustomToggle(getActivity());
                    toggle.getTextView().setTextColor(mPage.getContentView().getTextColor());
                    toggle.getTextView().setText("");
                    toggle.getImageView().setColorFilter(mPage.getContentView().getTextColor());
                    toggle.setTag("contentview");
                    bar.setTitle("");
                    bar.addView(toggle);
                }
            }
        }
    }

    /**
     * Inside a navigation-drawer fragment it uses the drawer's toolbar. Otherwise the activity
     * must be a NavigationActivity, or the cast throws.
     */
    private Toolbar getVisibleToolbar() {
        Fragment parentFragment = getParentBaseFragment();
        if (parentFragment != null && parentFragment instanceof NavDrawerFragment_) {
            return ((NavDrawerFragment) parentFragment).getToolbar();
        } else {
            return ((NavigationActivity) getActivity()).getToolbar();
        }
    }

    /**
     * Returns the connected network's SSID, or an empty string when there is no Wi-Fi manager or
     * connection info.
     */
    String getCurrentWifiSSID() {
        String ssid = "";
        WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                ssid = wi.getSSID();
                // Strips the surrounding quotes that the system adds: "\"Home\"" becomes Home. The
                // length check leaves a bare "\"\"" as it is.
                if (ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }

        return ssid;
    }

    /**
     * Exposes this page's id; RuntimeAdapter.findCurrentPage answers with it.
     */
    public String getPageId() {
        return mPage.getId();
    }

    /**
     * Opens the album picker directly. The result goes to onAlbumResult, which uses whatever
     * mCameraCallbackId and mCameraDataResult were last set by capturePicture.
     */
    public void StartPictureChooser() {
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images
                .Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityFromFragment(WebViewFragment.this, pickImageIntent, REQUEST_CODE_ALBUM);
    }



}
