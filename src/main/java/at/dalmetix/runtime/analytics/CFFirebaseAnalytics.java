package at.dalmetix.runtime.analytics;

import org.androidannotations.annotations.EBean;

/**
 * Nothing calls it yet, so it holds nothing.
 */
@EBean
public class CFFirebaseAnalytics {
}
