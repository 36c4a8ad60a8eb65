/*
 * Text entry dialog: createData creates an EditText, fills it from the "text" object's
 * defaultValue, then sets the input type and hint from the same object. The positive button adds
 * the typed text under "text" and then the function name to the result before calling back. The
 * other buttons report only their function.
 */
package at.dalmetix.runtime.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Dialog with a Text Input field
 * 
 *
 */
public class CFInputDialog extends CFDialog {
	private static final String INPUT_TYPE_NUMERIC = "numeric";
	private static final String INPUT_TYPE_TEXT = "text";
	
	private EditText input;

	private CFInputDialog() {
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
							// input is created in createData, which init runs before
							// createButtons, so it is already set by the time any button can be
							// clicked.
							if (input != null) {
								appendDataToResult(input.getText().toString(), "text");
							}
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
									neutralButtonFunction,
									FUNCTION_LABEL);
							mCallback.deliverDialogResult(mCallbackId, mResultData);
						}
					});
		}
		return builder;
	}

	protected AlertDialog.Builder createData(AlertDialog.Builder builder,
			JSONObject data) {
		input = new EditText(context);
		
		try {
			String defaultValue = data.getJSONObject("text").getString("defaultValue");
			// An empty default leaves the field blank, so the hint, if any, is visible.
			if (!defaultValue.equalsIgnoreCase("")) {
				input.setText(defaultValue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setTypeAndHint(input);
		builder.setView(input);
		return builder;
	}

	private void setTypeAndHint(EditText input) {
		String hint = "";
		String type = "";
		try {
			// Reads mData, the same object that init passes to createData. hint is read before
			// type, so a missing hint key also leaves type empty and the input type unchanged.
			JSONObject obj = mData.getJSONObject("text");
			hint = obj.getString("hint");
			type = obj.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "numeric" maps to the phone keyboard class and "text" to the plain text class; any other
		// value keeps the EditText default.
		if (type.equalsIgnoreCase(INPUT_TYPE_NUMERIC)) {
			input.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (type.equalsIgnoreCase(INPUT_TYPE_TEXT)) {
			input.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		if (!TextUtils.isEmpty(hint))
			input.setHint(hint);
	}

	public static class Builder extends CFDialog.Builder {

		@Override
		protected CFDialog getDialogObject() {
			return new CFInputDialog();
		}

		@Override
		protected Builder getBuilderObject() {
			return this;
		}
	}
}
