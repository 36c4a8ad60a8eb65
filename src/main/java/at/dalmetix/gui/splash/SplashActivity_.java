/*
 * Subclass of SplashActivity that injects the application, runtime and navigation singletons and
 * runs init before super.onCreate, then sets the splash layout. It sends request code 0 to
 * onDownloadLocationResult, shows error messages on the main thread, and runs runtime
 * initialization on BackgroundExecutor.
 */
package at.dalmetix.gui.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import at.dalmetix.application.CFApplication;
import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.DefaultNavigation_;
import at.eldanex.R;

import org.androidannotations.api.BackgroundExecutor;

public final class SplashActivity_
        extends SplashActivity
{

    /**
     * Main-looper handler, so displayErrorMessage always shows from the main thread, whichever
     * thread calls it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init() runs before super.onCreate, as the annotations order it; a local app has already
        // navigated and finished by the time the layout is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    private void init_(Bundle savedInstanceState) {
        mApp = (CFApplication) getApplication();
        mRuntime = CFRuntime_.getInstance_(this);
        mNavigation = DefaultNavigation_.getInstance_(this);
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled here; any other code reaches just the parent.
        switch (requestCode) {
            case 0:
                onDownloadLocationResult(resultCode, data);
                break;
        }
    }

    @Override
    void displayErrorMessage() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.displayErrorMessage();
            }
        });
    }

    @Override
    void initRuntime(final Uri remoteLocation) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.initRuntime(remoteLocation);
                } catch (Throwable e) {
                    // A failure in initRuntime goes to the default uncaught handler instead of
                    // vanishing in the pool thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
