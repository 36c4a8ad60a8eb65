package at.dalmetix.runtime.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares plain text with other apps.
 */
@EBean
public class CFShare {

    @RootContext
    protected Context mContext;

    public Intent createShareIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * textJson is a JSON object whose "text" is offered through a chooser. Unreadable JSON is
     * logged and nothing is shared.
     */
    public void shareString(String textJson) {
        try {
            String text = new JSONObject(textJson).getString("text");
            mContext.startActivity(Intent.createChooser(createShareIntent(text), null));
        } catch (JSONException e) {
            Log.e(getClass().getName(), "Error reading text to share", e);
        }
    }
}
