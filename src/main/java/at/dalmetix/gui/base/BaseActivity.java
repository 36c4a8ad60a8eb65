package at.dalmetix.gui.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import at.dalmetix.application.CFApplication;

/**
 * Base of every screen. mApp is set by each activity's generated subclass before its
 * @AfterInject methods run.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected CFApplication mApp;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onStart() {
        super.onStart();
        mApp.startGASession(this);
    }

    @Override
    protected void onStop() {
        mApp.stopGASession(this);
        super.onStop();
    }

    /**
     * Shows one indeterminate progress dialog; calls while it is showing do nothing.
     */
    protected void startWaitingAnimation() {
        if (mProgressDialog == null && !isFinishing()) {
            mProgressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
        }
    }

    protected void stopWaitingAnimation() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
