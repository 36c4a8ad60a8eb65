/*
 * Starts the app by loading it either from local assets or, when the runtime reports a remote app,
 * from a location chosen in the download activity, then navigating to the root page and finishing
 * the splash. The remote path runs in three steps: showAppDownloadDialog starts the download
 * activity for a result, onDownloadLocationResult receives the Uri, and initRuntime loads it on a
 * background thread. A load failure shows a dialog whose OK button retries the download step for
 * remote apps and closes the splash otherwise.
 */
package at.dalmetix.gui.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import at.dalmetix.gui.appdownload.DownloadAppActivity_;
import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.runtime.CFRuntime;
import at.dalmetix.runtime.DefaultNavigation;
import at.dalmetix.runtime.exceptions.AppLoadException;
import at.dalmetix.runtime.interfaces.ICFRuntime;
import at.dalmetix.runtime.interfaces.INavigation;
import at.eldanex.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
	@Bean(CFRuntime.class)
	ICFRuntime mRuntime;
	@Bean(DefaultNavigation.class)
	INavigation mNavigation;

	private static final int REQUEST_CODE_DOWNLOAD_LOCATION = 0;

	@AfterInject
	void init() {
		// Set before isRemoteApp() is queried, so the branch below is decided with the override
		// switched off.
		mRuntime.setOverrideRemoteApp(false);
		if(mRuntime.isRemoteApp()) {
			showAppDownloadDialog();
		} else {
			try {
				mRuntime.initLocalApplication(mApp.getAssets());
				mNavigation.navigate(mRuntime.getRootPage(), null, null, 0);
				// Finishing removes the splash so that Back from the root page does not return
				// here.
				finish();
			} catch (AppLoadException e) {
				displayErrorMessage();
				Log.e(getClass().getName(), "Failed to load App", e);
			}
		}
	}

	private void showAppDownloadDialog() {
		DownloadAppActivity_.intent(this).startForResult(REQUEST_CODE_DOWNLOAD_LOCATION);
	}

	@Background
	void initRuntime(Uri remoteLocation) {
		try {
			mRuntime.initRemoteApplication(remoteLocation);
			mNavigation.navigate(mRuntime.getRootPage(), null, null, 0);
			finish();
		} catch (Exception e) {
			displayErrorMessage();
			Log.e(getClass().getName(), "Failed to load App", e);
		}
	}

	@UiThread
	void displayErrorMessage() {
		new AlertDialog.Builder(this)
				.setTitle("Failed")
				.setMessage("Failed to load App")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mRuntime.isRemoteApp())
							// Try again
							showAppDownloadDialog();
						else
							finish();
					}
				}).show();
	}

	@OnActivityResult(REQUEST_CODE_DOWNLOAD_LOCATION)
	void onDownloadLocationResult(int resultCode, Intent data) {
		Uri location = null;
		// A cancelled result or missing data leaves location null, which closes the splash instead
		// of loading.
		if(resultCode == RESULT_OK && data != null)
			location = data.getData();
		if(location != null) {
			initRuntime(location);
		}
		else finish();
	}
}
