/*
 * Plain message dialog: createData shows the label of the "info" object as the message. Each
 * defined button adds only its function name to the result before passing it to the callback. If
 * the "info" object or its label is missing, the exception is printed and the dialog has no
 * message.
 */
package at.dalmetix.runtime.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Dialog with Information and Buttons
 * 
 *
 */
public class CFInfoDialog extends CFDialog {

	/**
	 * Private, so instances come only from the nested Builder, whose getDialogObject is called by
	 * CFDialog.Builder's constructor.
	 */
	private CFInfoDialog() {
	}

	protected AlertDialog.Builder createButtons(AlertDialog.Builder builder,
			JSONObject actions) {
		if (hasNegativeButton) {
			builder.setNegativeButton(negativeButtonName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							appendDataToResult(
									negativeButtonFunction,
									FUNCTION_LABEL);
							mCallback.deliverDialogResult(mCallbackId, mResultData);
						}
					});
		}
		if (hasPositiveButton) {
			builder.setPositiveButton(positiveButtonName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							appendDataToResult(
									positiveButtonFunction,
									FUNCTION_LABEL);
							mCallback.deliverDialogResult(mCallbackId, mResultData);
						}
					});
		}
		if (hasNeutralButton) {
			builder.setNeutralButton(neutralButtonName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							appendDataToResult(
									neutralButtonFunction, FUNCTION_LABEL);
							mCallback.deliverDialogResult(mCallbackId, mResultData);
						}
					});
		}
		return builder;
	}

	protected AlertDialog.Builder createData(AlertDialog.Builder builder,
			JSONObject data) {
		try {
			// The content comes only from data.info.label; no other field of the info object is
			// read.
			builder.setMessage(data.getJSONObject("info").getString("label"));
		} catch (JSONException e) {
			 
			e.printStackTrace();
		}
		return builder;
	}
	
	public static class Builder extends CFDialog.Builder {
	

		@Override
		protected CFDialog getDialogObject() {
			return new CFInfoDialog();
		}

		@Override
		protected Builder getBuilderObject() {
			return this;
		}
	}
}
