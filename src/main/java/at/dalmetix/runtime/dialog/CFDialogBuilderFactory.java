/*
 * Maps a dialog type string, compared ignoring case, to a new builder for the matching dialog
 * class. "text" selects the input dialog, and an unknown type yields null, so callers must check
 * the result before chaining.
 */
package at.dalmetix.runtime.dialog;

/**
 * A Factory Class for Builders.
 * Implement a new Type by adding new TYPE Strings
 * 
 *
 */
public class CFDialogBuilderFactory {

	private static final String TYPE_CHECK = "check";
	private static final String TYPE_DATE = "date";
	private static final String TYPE_INFO = "info";
	private static final String TYPE_RADIO = "radio";
	private static final String TYPE_TEXT = "text";
	private static final String TYPE_TIME = "time";

	private CFDialogBuilderFactory() {
	}

	public static CFDialog.Builder getDialog(String type) {
		return 
		type.equalsIgnoreCase(TYPE_TIME)? new CFTimePickerDialog.Builder():
		type.equalsIgnoreCase(TYPE_DATE)? new CFDatePickerDialog.Builder():
		type.equalsIgnoreCase(TYPE_INFO)? new CFInfoDialog.Builder() :
		type.equalsIgnoreCase(TYPE_TEXT)? new CFInputDialog.Builder() :
		type.equalsIgnoreCase(TYPE_RADIO)? new CFRadioDialog.Builder() :
		type.equalsIgnoreCase(TYPE_CHECK)? new CFCheckDialog.Builder() :
			null;
	}

}
