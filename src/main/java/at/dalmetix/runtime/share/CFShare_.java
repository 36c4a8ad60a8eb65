/*
 * Each getInstance_ call builds a new wrapper; init_ copies the stored context into the inherited
 * mContext, and rebind repeats this with another context.
 */
package at.dalmetix.runtime.share;

import android.content.Context;

public final class CFShare_ extends CFShare {

  private Context context_;

  private CFShare_(Context context) {
    context_ = context;
    init_();
  }

  public static CFShare_ getInstance_(Context context) {
    return new CFShare_(context);
  }

  private void init_() {
    mContext = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
