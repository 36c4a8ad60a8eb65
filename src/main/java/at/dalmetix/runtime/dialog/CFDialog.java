/*
 * Base for JSON-configured alert dialogs. A nested generic Builder collects the title, callback
 * id, raw data and actions strings, the Android context and a result callback, and build() runs
 * init(). init() parses both strings, reads which of the positive, negative and neutral buttons
 * are defined and sets the title. It then lets the subclass add its content via createData and its
 * buttons via createButtons, in that order. Button handlers gather values into mResultData through
 * appendDataToResult and pass it to the callback with mCallbackId.
 */
package at.dalmetix.runtime.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import at.dalmetix.runtime.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract Dialog Object used by CFDialogBuilderFactory
 * Implement to add new Dialog Types
 * Builder - Pattern is used to assemble the final Object
 * 
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class CFDialog {
	/**
	 * Key under which every button handler stores its function name in the result.
	 */
	protected static final String FUNCTION_LABEL = "function";
	
	protected String negativeButtonFunction;
	protected String negativeButtonName;
	protected String neutralButtonFunction;
	protected String neutralButtonName;
	protected String positiveButtonFunction;
	protected String positiveButtonName;
	protected boolean hasNeutralButton;
	protected boolean hasNegativeButton;
	protected boolean hasPositiveButton;
	

	protected AlertDialog.Builder mBuilder;
	protected int mCallbackId;
	protected JSONObject mData;
	protected JSONObject mActions;
	protected String mTitle;
	protected String dataAsString;
	protected String actionsAsString;
	protected Context context;
	protected ResultCallback mCallback;
	/**
	 * Created empty in init and filled by appendDataToResult before each callback.
	 */
	protected JSONObject mResultData;
	
	public void init() {
		try {
			mData = new JSONObject(dataAsString); 
			mActions = new JSONObject(actionsAsString);
			mResultData = new JSONObject();
			mBuilder = new AlertDialog.Builder(context);
			getRequestedButtons();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The title is applied only when non-empty, before the subclass hooks run.
		if (!TextUtils.isEmpty(mTitle)) mBuilder.setTitle(mTitle);
		mBuilder = createData(mBuilder, mData);
		mBuilder = createButtons(mBuilder, mActions);
	}
	
	protected void getRequestedButtons() {
		// Leaves all three has-flags false when no actions were parsed.
		if (mActions == null || mActions.toString().equals("")) {
			return;
		}
		try {
			// each button is optional
			if (mActions.optJSONObject("positive") != null) {
				JSONObject positiveButton = mActions
						.getJSONObject("positive");
				positiveButtonName = positiveButton.getString("label");
				positiveButtonFunction = positiveButton
						.getString(FUNCTION_LABEL);
				hasPositiveButton = !TextUtils
						.isEmpty(positiveButtonFunction) && 
						!TextUtils.isEmpty(positiveButtonName);
			}
			if (mActions.optJSONObject("negative") != null) {
				JSONObject negativeButton = mActions
						.getJSONObject("negative");
				negativeButtonName = negativeButton.getString("label");
				negativeButtonFunction = negativeButton
						.getString(FUNCTION_LABEL);
				hasNegativeButton = !TextUtils
						.isEmpty(negativeButtonFunction) &&
						!TextUtils.isEmpty(negativeButtonName);
			}
			if (mActions.optJSONObject("neutral") != null) {
				JSONObject neutralButton = mActions
						.getJSONObject("neutral");
				neutralButtonName = neutralButton.getString("label");
				neutralButtonFunction = neutralButton
						.getString(FUNCTION_LABEL);
				hasNeutralButton = !TextUtils
						.isEmpty(neutralButtonFunction) &&
						!TextUtils.isEmpty(neutralButtonName);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
		}
	}

	protected void appendDataToResult(String value, String type) {
		// The first argument is the value and type names the key, as in
		// appendDataToResult(getSelectedDate(), "date"). The object returned by JSONUtils replaces
		// mResultData.
		mResultData = JSONUtils.StringToObject(mResultData, type, value);
	}

	protected abstract AlertDialog.Builder createData(
			AlertDialog.Builder builder, JSONObject data);

	protected abstract AlertDialog.Builder createButtons(
			AlertDialog.Builder builder, JSONObject actions);

	public static abstract class Builder<T extends CFDialog, B extends Builder<T, B>> {
		protected T dialogObject;
		protected B builderObject;

		/**
		 * Calls the subclass factories from the constructor, so each Builder instance owns one new
		 * dialog object. The builder methods write straight into that object's fields.
		 */
		public Builder() {
			dialogObject = getDialogObject();
			builderObject = getBuilderObject();
		}

		protected abstract T getDialogObject();

		protected abstract B getBuilderObject();

		public B title(String title) {
			dialogObject.mTitle = title;
			return builderObject;
		}

		public B callbackId(int callbackId) {
			dialogObject.mCallbackId = callbackId;
			return builderObject;
		}

		public B actions(String actions) {
			dialogObject.actionsAsString = actions;
			return builderObject;
		}

		public B data(String data) {
			dialogObject.dataAsString = data;
			return builderObject;
		}

		public B context(Context c) {
			dialogObject.context = c;
			return builderObject;
		}

		public B callback(ResultCallback callback) {
			dialogObject.mCallback = callback;
			return builderObject;
		}

		/**
		 * The setters only store values; parsing and widget setup happen here. Data, actions and
		 * context must therefore be set before build(), and show() works only after it.
		 */
		public T build() {
			dialogObject.init();
			return dialogObject;
		}
	}

	public void show() {
		mBuilder.show();
	}

	public static interface ResultCallback {
		void deliverDialogResult(int callbackId, JSONObject resultData);
	}
}
