/*
 * Shows a single-choice list built from a JSON "radio" array and, when the positive button is
 * pressed, reports each entry's label, id and selection through the dialog callback. createData
 * fills three parallel lists from the input (labels, ids and chosen indexes) and passes the labels
 * to the AlertDialog. The item click listener keeps the newest choice at the front of the chosen
 * list, and the positive listener reads that front entry to mark which entry is selected. The
 * negative and neutral buttons report only their configured function. Instances come only from the
 * nested Builder, because the constructor is private.
 */
package at.dalmetix.runtime.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CFRadioDialog extends CFDialog {

    /**
     * Chosen indexes, with the most recent one at position 0; an empty list means nothing is
     * selected yet.
     */
    private ArrayList<Integer> radioCheckedItem;
    private ArrayList<String> radioItems;
    /**
     * Entry ids, each kept at the same index as its label in radioItems.
     */
    private ArrayList<Integer> mIdContainer;


    private CFRadioDialog() {
        super();
    }

    @Override
    public void init() {
        // createData and the button listeners both read and write these lists, so they must exist
        // before either runs.
        radioCheckedItem = new ArrayList<Integer>(1);
        radioItems = new ArrayList<String>();
        mIdContainer = new ArrayList<Integer>();
        super.init();
    }

    @Override
    protected AlertDialog.Builder createButtons(AlertDialog.Builder builder, JSONObject actions) {
        // add a button with an OnClickListener for buttons
        if (hasNegativeButton) {
            builder.setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    appendDataToResult(negativeButtonFunction, FUNCTION_LABEL);
                    mCallback.deliverDialogResult(mCallbackId, mResultData);
                }
            });
        }
        if (hasPositiveButton) {
            builder.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // With no choice or no entries, the "radio" array is left out and only the
                    // function is reported. Example: for labels A, B and C with C preselected, the
                    // chosen list is [2]; tapping A makes it [0, 2], so A is sent with selected
                    // "true" and the others with "false".
                    if (radioCheckedItem.size() > 0 && radioItems.size() > 0) {
                        try {
                            JSONArray array = new JSONArray();
                            JSONObject obj;
                            for (int i = 0; i < radioItems.size(); i++) {
                                obj = new JSONObject();
                                if (i == radioCheckedItem.get(0)) {
                                    obj.put("selected", "true");
                                } else {
                                    obj.put("selected", "false");
                                }
                                obj.put("label", radioItems.get(i));
                                obj.put("id", mIdContainer.get(i));
                                array.put(i, obj);
                            }
                            mResultData.put("radio", array);
                            mResultData.remove("input");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    appendDataToResult(positiveButtonFunction, FUNCTION_LABEL);
                    mCallback.deliverDialogResult(mCallbackId, mResultData);
                }
            });
        }
        if (hasNeutralButton) {
            builder.setNeutralButton(neutralButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    appendDataToResult(neutralButtonFunction, FUNCTION_LABEL);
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
            JSONArray jArrayRadioItems = data.getJSONArray("radio");
            for (int i = 0; i < jArrayRadioItems.length(); i++) {
                JSONObject child = jArrayRadioItems.getJSONObject(i);
                radioItems.add(i, child.getString("label"));
                mIdContainer.add(i, child.getInt("id"));
                // Selection is the string "true" in any letter case. Every match is recorded, but
                // only the first one is shown checked.
                if (child.getString("selected").equalsIgnoreCase("true")) {
                    radioCheckedItem.add(i);
                }
            }

            String[] itemsForTheBuilder = radioItems.toArray(new String[radioItems.size()]);
            // -1 shows the list without a checked item
            int checkedItem = radioCheckedItem.isEmpty() ? -1 : radioCheckedItem.get(0);
            builder.setSingleChoiceItems(itemsForTheBuilder, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Inserting at 0 instead of replacing keeps earlier taps behind the newest
                    // one, so get(0) always returns the latest tap.
                    radioCheckedItem.add(0, which);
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
            return new CFRadioDialog();
        }

        @Override
        protected CFDialog.Builder getBuilderObject() {
            return this;
        }
    }

}
