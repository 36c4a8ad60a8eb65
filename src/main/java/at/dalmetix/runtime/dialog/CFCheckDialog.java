/*
 * Multiple-choice dialog: createData reads a "check" array of items, each with label, id and
 * selected fields, into three parallel lists and shows them as checkboxes. A click listener keeps
 * the checked states in step with the user. When the positive button is pressed, the lists are
 * zipped back into a JSON array under "check" in the shared result object. The button's function
 * name is then added and the result is sent through the callback. The negative and neutral buttons
 * report only their function name.
 */
package at.dalmetix.runtime.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a Dialog with Checkboxes
 * 
 *
 */
public class CFCheckDialog extends CFDialog {

	/**
	 * These three lists are parallel and indexed by item position: the label, id and checked state
	 * at index i all describe the same checkbox, and the positive handler relies on that.
	 */
	private ArrayList<String> checkItems;
	private ArrayList<Integer> mIdContainer;
	private ArrayList<Boolean> checkCheckedItems;
	private CFCheckDialog() {
	}

	@Override
	public void init() {
		// The lists must exist before super.init(), because super.init() calls createData, which
		// fills them.
		checkCheckedItems = new ArrayList<Boolean>();
		checkItems = new ArrayList<String>();
		mIdContainer = new ArrayList<Integer>();
		super.init();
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
							// With no items, the result carries no "check" key at all, only the
							// function name.
							if (checkItems.size() > 0
									&& checkCheckedItems.size() > 0) {
								try {
									
									// Build JSONArray and iterate
									JSONArray array = new JSONArray();
									for (int i = 0; i < checkItems.size(); i++) {
										// Build JSONObjects and append them to
										// the JSONArray
										JSONObject obj = new JSONObject();
										Log.e("me", "cycle count: " + i);
										Log.e("me", "checkCheckedItems = "
												+ checkCheckedItems.size());
										// Reads the state as last changed by the multi-choice
										// listener, not the initial state from the data.
										obj.put("selected", checkCheckedItems.get(i));
										obj.put("label", checkItems.get(i));
										obj.put("id", mIdContainer.get(i));
										array.put(i, obj);
									}
									// put Array to mResultData
									mResultData.put("check", array);
								} catch (JSONException e) {
									e.printStackTrace();
								}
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

	@Override
	protected AlertDialog.Builder createData(AlertDialog.Builder builder,
			JSONObject data) {
		try {

			// Get JSONArray with the Checkboxes from JSONObject data
			JSONArray jArrayCheckItems = data.getJSONArray("check");

			// Iterate through all checkboxes and add them to checkItems and
			// checkCheckedItems
			// vars
			for (int i = 0; i < jArrayCheckItems.length(); i++) {
				JSONObject child = jArrayCheckItems.getJSONObject(i);
				checkItems.add(i, child.getString("label"));
				mIdContainer.add(i, child.getInt("id"));
				// if selected : true check the box
				if (child.getString("selected").equalsIgnoreCase("true")) {
					checkCheckedItems.add(i, true);
				} else {
					checkCheckedItems.add(i, false);
				}
			}

			// convert to string for the builder
			String[] itemsForTheBuilder = checkItems
					.toArray(new String[checkItems.size()]);

			// convert to boolean[] by hand, toArray cannot produce primitive arrays
			boolean[] checkedItemsForTheBuilder = new boolean[checkCheckedItems
					.size()];
			for (int i = 0; i < checkCheckedItems.size(); i++) {
				checkedItemsForTheBuilder[i] = checkCheckedItems.get(i);
			}

			// The builder gets a String array and a primitive boolean array of equal length, both
			// in the order of the JSON array.
			builder.setMultiChoiceItems(itemsForTheBuilder,
					checkedItemsForTheBuilder,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which, boolean isChecked) {
							// The clicked row index equals the list position, because items were
							// added in array order starting at 0.
							checkCheckedItems.set(which, isChecked);
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return builder;
	}

	public static class Builder extends CFDialog.Builder {

		@Override
		protected CFDialog getDialogObject() {
			// This is the only way to create the dialog, since its constructor is private;
			// CFDialog.Builder's constructor calls this.
			return new CFCheckDialog();
		}

		@Override
		protected Builder getBuilderObject() {
			return this;
		}
	}
	

}
