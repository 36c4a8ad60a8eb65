/*
 * Subclass of WebViewFragment that supplies its dependencies, arguments, saved state and view
 * binding, and moves selected methods onto the right thread. onCreate fills the fields from the
 * activity and the argument bundle, and onCreateView inflates the layout. onViewCreated then
 * triggers onViewChanged, which finds the WebView and calls initView. Callback and JavaScript
 * methods run on the main thread, directly when already there and otherwise posted to a
 * main-looper handler, while network processing and runtime setup run on a background executor.
 * FragmentBuilder_ creates an instance together with its arguments.
 */
package at.dalmetix.gui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.gui.animation.CFAnimator_;
import at.dalmetix.runtime.CFNavigationManager_;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.DataPool_;
import at.dalmetix.runtime.Persistence_;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.analytics.CFAnalytics_;
import at.dalmetix.runtime.calendar.CFCalendarEvents_;
import at.dalmetix.runtime.identity.CFIdentity_;
import at.dalmetix.runtime.location.CFBackgroundLocationRetriever_;
import at.dalmetix.runtime.location.CFLocationFencer_;
import at.dalmetix.runtime.location.CFLocationRetriever_;
import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFHttpResult;
import at.dalmetix.runtime.network.CFNetworkClient_;
import at.dalmetix.runtime.notification.CFNotificationManager_;
import at.dalmetix.runtime.privacy.CFPrivacy_;
import at.dalmetix.runtime.share.CFShare_;
import at.eldanex.R;

import java.io.Serializable;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WebViewFragment_
        extends WebViewFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_, which writes the arguments, and
     * injectFragmentArguments, which reads them; changing one side alone loses the value.
     */
    public final static String M_NAVIGATION_CONTEXT_ARG = "mNavigationContext";
    public final static String M_PAGE_ARG = "mPage";
    public final static String M_IS_NAV_DRAWER_PAGE_ARG = "mIsNavDrawerPage";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while initAll runs, so
        // registerOnViewChangedListener inside it attaches to onViewChangedNotifier_. The previous
        // notifier is put back afterwards so other fragments keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are injected before super.onCreate, so the parent sees them filled when its own
        // onCreate runs.
        initAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView has run or after onDestroyView cleared the root, so lookups
     * outside that window find nothing.
     */
    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent takes precedence; the layout is inflated only when the parent
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent tears down, so findViewById stops returning views from the
        // destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Fills fields in a fixed order: preferences, listener registration and arguments first, then
     * the runtime services, then the saved typed page. Only after that do restoreTypedPage,
     * initTypedPage and init run, so they can read every field set above.
     */
    private void initAll(Bundle savedInstanceState) {
        mPrefs = new AppPreferences_(getActivity());
        mAppPrefs = new AppPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments();
        mRuntime = CFRuntime_.getInstance_(getActivity());
        mLocationRetriever = CFLocationRetriever_.getInstance_(getActivity());
        mAnalytics = CFAnalytics_.getInstance_(getActivity());
        mNetworkClient = CFNetworkClient_.getInstance_(getActivity());
        mNavigationManager = CFNavigationManager_.getInstance_(getActivity());
        mTempStorage = DataPool_.getInstance_(getActivity());
        mIdentity = CFIdentity_.getInstance_(getActivity());
        mAnimator = CFAnimator_.getInstance_(getActivity());
        mPersistStorage = Persistence_.getInstance_(getActivity());
        mNotificationManager = CFNotificationManager_.getInstance_(getActivity());
        mShare = CFShare_.getInstance_(getActivity());
        mCalendarEvents = CFCalendarEvents_.getInstance_(getActivity());
        mPrivacy = CFPrivacy_.getInstance_(getActivity());
        mBackgroundLocationRetriever = CFBackgroundLocationRetriever_.getInstance_(getActivity());
        mLocationFencer = CFLocationFencer_.getInstance_(getActivity());
        // On a fresh start the bundle is null and mTypedPage keeps whatever value it had; after
        // recreation it is replaced by the instance saved in onSaveInstanceState.
        restoreSavedInstanceState(savedInstanceState);
        restoreTypedPage();
        initTypedPage();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the notifier this fragment registered with in initAll, which
        // binds mWebView only after the hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebViewFragment_.FragmentBuilder_ builder() {
        return new WebViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up the WebView through findViewById on contentView_, then calls initView, so
        // initView runs after mWebView is assigned for each new view.
        mWebView = (WebView) hasViews.findViewById(R.id.webview);
        initView();
    }

    /**
     * Each argument is copied only if its key is present, so a missing key leaves the field at its
     * prior value and a null bundle changes nothing.
     */
    private void injectFragmentArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(M_NAVIGATION_CONTEXT_ARG)) {
                mNavigationContext = ((Serializable) args.getSerializable(M_NAVIGATION_CONTEXT_ARG));
            }
            if (args.containsKey(M_PAGE_ARG)) {
                mPage = args.getParcelable(M_PAGE_ARG);
            }
            if (args.containsKey(M_IS_NAV_DRAWER_PAGE_ARG)) {
                mIsNavDrawerPage = args.getBoolean(M_IS_NAV_DRAWER_PAGE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mTypedPage is saved, under its own key; as a Parcelable, its own writeToParcel
        // decides what survives.
        outState.putParcelable("mTypedPage", mTypedPage);
    }

    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            mTypedPage = savedInstanceState.getParcelable("mTypedPage");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches by request code: 1 scan, 2 camera, 3 album, 4 payment, 5 navigation. Any
        // other code is handled by the parent only, since super runs first for every code.
        switch (requestCode) {
            case 1:
                onScanResult(resultCode, data);
                break;
            case 2:
                onCameraResult(resultCode, data);
                break;
            case 3:
                onAlbumResult(resultCode, data);
                break;
            case 4:
                onPaymentResult(resultCode, data);
                break;
            case 5:
                onNavigationResult(resultCode, data);
                break;
        }
    }

    @Override
    public void updateAppearance() {
        // Compares the calling thread with the main looper's thread. On the UI thread the parent
        // runs at once; otherwise it is queued on handler_ and runs later. The
        // deliverResultForCallback and callJavaScriptFunction overloads below follow the same
        // rule.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateAppearance();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    WebViewFragment_.super.updateAppearance();
                }
            });
        }
    }

    @Override
    public void deliverResultForCallback(final int callbackId, final JSONArray jsonArray) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.deliverResultForCallback(callbackId, jsonArray);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    WebViewFragment_.super.deliverResultForCallback(callbackId, jsonArray);
                }
            });
        }
    }

    @Override
    public void callNetworkRequestResponse(final CFHttpResult response, final int callbackId) {
        // Unlike the methods that check the thread, this always posts, so even a main-thread call
        // returns before the response is handled.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                WebViewFragment_.super.callNetworkRequestResponse(response, callbackId);
            }
        });
    }

    @Override
    public void deliverResultForCallback(final int callbackId, final boolean result) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.deliverResultForCallback(callbackId, result);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    WebViewFragment_.super.deliverResultForCallback(callbackId, result);
                }
            });
        }
    }

    @Override
    public void deliverResultForCallback(final int callbackId, final JSONObject jsonObject) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.deliverResultForCallback(callbackId, jsonObject);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    WebViewFragment_.super.deliverResultForCallback(callbackId, jsonObject);
                }
            });
        }
    }

    @Override
    public void callJavaScriptFunction(final String functionName, final String argument) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.callJavaScriptFunction(functionName, argument);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    WebViewFragment_.super.callJavaScriptFunction(functionName, argument);
                }
            });
        }
    }

    @Override
    public void displayErrorMessage() {
        // Always queued on handler_, like callNetworkRequestResponse, so the message shows after
        // the current main-thread work finishes.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                WebViewFragment_.super.displayErrorMessage();
            }
        });
    }

    @Override
    public void deliverResultForCallback(final int callbackId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.deliverResultForCallback(callbackId);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    WebViewFragment_.super.deliverResultForCallback(callbackId);
                }
            });
        }
    }

    @Override
    public void deliverResultForCallback(final int callbackId, final String result) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.deliverResultForCallback(callbackId, result);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    WebViewFragment_.super.deliverResultForCallback(callbackId, result);
                }
            });
        }
    }

    @Override
    public void callJavaScriptFunction(final String functionName) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.callJavaScriptFunction(functionName);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    WebViewFragment_.super.callJavaScriptFunction(functionName);
                }
            });
        }
    }

    @Override
    public void processNetworkRequestAsync(final CFHttpRequest request, final boolean useBinary, final int callbackId) {
        // Runs the parent's request work on the background executor so the calling thread is not
        // blocked. Any Throwable is passed to the default uncaught-exception handler, as in
        // initRuntime below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WebViewFragment_.super.processNetworkRequestAsync(request, useBinary, callbackId);
                } catch (Throwable e) {
                    // Forwarding to the default handler sends the error down the process-wide path
                    // instead of letting it end inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void initRuntime(final String url) {
        // Starts runtime setup for url off the calling thread; the method returns before that
        // setup completes, so callers cannot assume it is done.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WebViewFragment_.super.initRuntime(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments into the inherited args bundle; each setter returns the builder for
     * chaining, e.g. builder().mPage(page).mIsNavDrawerPage(true).build().
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<WebViewFragment_.FragmentBuilder_, WebViewFragment>
    {


        @Override
        public WebViewFragment build() {
            // Always creates this subclass so the injection above runs, though the declared return
            // type is the parent.
            WebViewFragment_ fragment_ = new WebViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public WebViewFragment_.FragmentBuilder_ mNavigationContext(Serializable mNavigationContext) {
            args.putSerializable(M_NAVIGATION_CONTEXT_ARG, mNavigationContext);
            return this;
        }

        public WebViewFragment_.FragmentBuilder_ mPage(CFPage mPage) {
            args.putParcelable(M_PAGE_ARG, mPage);
            return this;
        }

        /**
         * Stored as a primitive boolean, so injectFragmentArguments reads it back with getBoolean
         * under the same key.
         */
        public WebViewFragment_.FragmentBuilder_ mIsNavDrawerPage(boolean mIsNavDrawerPage) {
            args.putBoolean(M_IS_NAV_DRAWER_PAGE_ARG, mIsNavDrawerPage);
            return this;
        }

    }

}
