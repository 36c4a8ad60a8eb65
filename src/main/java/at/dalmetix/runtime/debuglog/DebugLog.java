/*
 * Holds one log entry (a message, a numeric level and the moment it was created) and renders it as
 * a line of HTML whose font colour is chosen by the level. Levels 1 to 5 each map to a fixed hex
 * colour. Any other level is rendered without a font tag.
 */
package at.dalmetix.runtime.debuglog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Must be used in order to use the DebugLog feature
 * 
 * 
 */
public class DebugLog {
	private String timeOfDebug = "";
	private String message;
	private int debugLevel;

	/**
	 * 
	 * @param message
	 *            String to be shown in the Log
	 * @param debugLevel
	 *            level that selects the colour of the entry
	 */
	public DebugLog(String message, int debugLevel) {
		// A new formatter is built for each entry, so no formatter is shared between threads; the
		// stamp has millisecond precision and the shape yyyyMMdd HH:mm:ss.SSS.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
		this.timeOfDebug = sdf.format(new Date());
		this.message = message;
		this.debugLevel = debugLevel;
	}

	public String getTimeOfDebug() {
		return timeOfDebug;
	}

	public void setTimeOfDebug(String timeOfDebug) {
		this.timeOfDebug = timeOfDebug;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getDebugLevel() {
		return debugLevel;
	}

	public void setDebugLevel(int debugLevel) {
		this.debugLevel = debugLevel;
	}

	@Override
	public String toString() {

		// Chain of level checks: level 2, for example, yields the time, ": " and the message
		// wrapped in a font tag with colour #FF0000. A level outside 1..5 yields plain "time:
		// message".
		return 	debugLevel==1?timeOfDebug+ ": <font color=#000000>" + message + "</font>":
				debugLevel==2?timeOfDebug + ": <font color=#FF0000>" + message + "</font>":
				debugLevel==3?timeOfDebug + ": <font color=#FFAA00>" + message + "</font>":
				debugLevel==4?timeOfDebug + ": <font color=#00AA00>" + message + "</font>":
				debugLevel==5?timeOfDebug + ": <font color=#0000FF>" + message + "</font>":
					timeOfDebug + ": " + message;

	}

	/**
	 * Uses the same level-to-colour mapping as toString, but drops the leading timestamp for
	 * levels 1 to 5.
	 */
	public String toStringWithoutTimes() {

		return 	debugLevel==1?"<font color=#000000>" + message + "</font>":
			debugLevel==2?"<font color=#FF0000>" + message + "</font>":
			debugLevel==3?"<font color=#FFAA00>" + message + "</font>":
			debugLevel==4?"<font color=#00AA00>" + message + "</font>":
			debugLevel==5?"<font color=#0000FF>" + message + "</font>":
				timeOfDebug + ": " + message;
		
	}
}
