/*
 * Wraps Facebook SDK login, app invites and token queries in a support Fragment. onCreate must run
 * first: it logs a signing key hash, initializes the SDK, creates the CallbackManager and picks a
 * login behavior. login stores a LoginCallback and starts the SDK flow from this fragment. The
 * result returns through onActivityResult, which hands it to the CallbackManager, and the callback
 * registered there relays it to the stored LoginCallback. Session state is read from the SDK's
 * shared AccessToken, not kept here.
 */
package at.dalmetix.runtime.facebook;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import at.eldanex.R;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;

import org.androidannotations.annotations.EFragment;

@EFragment
public class FacebookFragment extends Fragment {

    /**
     * Set in onCreate and used by onActivityResult to route login results to the callback
     * registered there.
     */
    private CallbackManager mCallbackManager;
    /**
     * Receiver of login outcomes; replaced on every login() call and null until the first one.
     */
    private LoginCallback mCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {

            // Hashes each signing certificate of a fixed package with SHA and logs the digest
            // Base64-encoded; if the package or the digest algorithm is missing, the error is
            // logged and onCreate carries on.
            PackageInfo info = FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(
                    "at.dalmetix.casioshop",
                    PackageManager.GET_SIGNATURES);


            Log.d("CFLOGFB","KeyHash APPLICATION_IDat.dalmetix.casioshop");

            Log.d("CFLOGFB","KeyHash GET_SIGNATURES"+PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyHash);
                Log.d("CFLOGFB","KeyHash "+keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("CFLOGFB","KeyHash NameNotFoundException"+e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.d("CFLOGFB","KeyHash NoSuchAlgorithmException"+e.toString());

        }


        // Initializes the SDK with the application context before the LoginManager is used below.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        // This registers on the shared LoginManager. Results go to whichever LoginCallback the
        // most recent login() call stored. A fragment restored with its activity has none, so its
        // result is dropped.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (mCallback != null) {
                    mCallback.onSuccess(loginResult);
                }
            }

            @Override
            public void onCancel() {
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (mCallback != null) {
                    mCallback.onError(error);
                }
            }
        });

        // With the native app present, API 24 exactly is limited to the native app, and every
        // other API level tries the native app and falls back; without it, login uses only a web
        // view.
        if(isFacebookAppInstalled()){

            Log.d("CFLOGFB", "facebook app already installed - com.facebook.katana");


            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

                LoginManager.getInstance().setLoginBehavior(LoginBehavior.KATANA_ONLY);

                Log.d("CFLOGFB", " Do something for  Android 7.0 Nougat");

            } else {
                // do something for phones running an SDK before / after different  from Android 7.0 Nougat
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                Log.d("CFLOGFB", "do something for phones running an SDK before / after different from Android 7.0 Nougat\n");

            }

        }else{

            Log.d("CFLOGFB", "facebook app not installing ");

            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);

        }
    }

    /**
     * Returns true when the package manager knows the com.facebook.katana package; the
     * NameNotFoundException thrown otherwise is the only not-installed signal.
     */
    public boolean isFacebookAppInstalled(){


        boolean app_installed = false;

        try{

            FacebookSdk.getApplicationContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0 );
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e ){
            app_installed = false;
        }

        return app_installed ;


    }

    public interface LoginCallback {
        void onSuccess(LoginResult loginResult);
        void onCancel();
        void onError(FacebookException error);
    }

    /**
     * Stores the callback, then requests read permissions. Null or empty rights request only
     * public_profile. Otherwise rights is split on commas with any surrounding whitespace, so
     * "email , user_friends" becomes [email, user_friends]; split drops trailing empty entries, so
     * "email," gives [email].
     */
    public void login(final LoginCallback callback, String rights) {
        mCallback = callback;
        if (rights == null || "".equalsIgnoreCase(rights)) {
            LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(rights.split("\\s*,\\s*")));
        }
    }

    /**
     * Shows the invite dialog only when the SDK reports it can; otherwise the call does nothing
     * and the caller is not told.
     */
    public void appInvites(String appLinkUrl, String previewImageUrl) {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    /**
     * True for any current token, even an expired one; getAccessToken below also checks expiry.
     */
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Returns the token string only when a token exists and has not expired; otherwise an empty
     * string, never null.
     */
    public String getAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            return token.getToken();
        }
        return "";
    }

    /**
     * Valid means the app_id string resource is non-empty.
     */
    public boolean isConfigurationValid() {
        return !TextUtils.isEmpty(getString(R.string.app_id));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Needed for login: the SDK flow started with this fragment returns here, and the
     * CallbackManager passes it to the callback registered in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
