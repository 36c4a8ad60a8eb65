/*
 * Base activity for runtime screens. It holds the navigation context passed as an intent extra,
 * the result returned by a started activity, and a menu navigation set by fragments, and
 * BaseFragment reads all three through its getters. Subclasses supply the main navigation, and
 * orientation strings are mapped to requested screen orientations.
 */
package at.dalmetix.gui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import at.dalmetix.runtime.CFRuntime;
import at.dalmetix.runtime.interfaces.ICFRuntime;
import at.dalmetix.runtime.interfaces.INavigation;

import java.io.Serializable;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public abstract class RuntimeActivity extends BaseActivity {
    @Bean(CFRuntime.class)
    protected ICFRuntime mRuntime;

    @Extra
    protected Serializable mNavigationContext;

    private Serializable mNavigationResult;

    private INavigation mMenuNavigation;

    protected abstract INavigation getNavigation();

    protected Serializable getNavigationContext() {
        return mNavigationContext;
    }

    protected Serializable getNavigationResult() {
        return mNavigationResult;
    }

    protected INavigation getMenuNavigation() {
        return mMenuNavigation;
    }

    protected void setMenuNavigation(INavigation nav) {
        mMenuNavigation = nav;
    }

    /**
     * Landscape is inferred from display rotation alone, so a device whose natural orientation is
     * landscape reports false at rotation 0.
     */
    public boolean isOrientationLandscape() {
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is read from the "navigationResult" extra only for RESULT_OK with data. Any
        // other outcome clears it, so an earlier result is not read again after a cancelled
        // activity.
        if (resultCode == RESULT_OK && data != null) {
            mNavigationResult = data.getSerializableExtra("navigationResult");
        } else {
            mNavigationResult = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * "all" unlocks the orientation, "landscape" locks landscape, and "" locks portrait. Any other
     * value leaves the current request unchanged, and null throws.
     */
    public void setAppOrientation(String orientation) {
        Log.d("Orientation RA", orientation);
        if (orientation.equals("all")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if(orientation.equals("landscape")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.equals("")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * Always restores the portrait lock, whatever orientation was requested before.
     */
    public void unsetAppOrientation() {
        Log.d("Orientation RA", "unset");
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
