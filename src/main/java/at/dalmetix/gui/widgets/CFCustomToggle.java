/*
 * A horizontal row that builds its own bold 18sp label followed by an icon and keeps a clicked
 * flag for callers to read and set. Each constructor ends in init(), which creates and adds both
 * children, so the getters return live child views that callers fill with text and images. Nothing
 * inside the view changes the flag; it holds whatever setIsClicked last stored.
 */
package at.dalmetix.gui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CFCustomToggle extends LinearLayout {
    private boolean isClicked;
    private ImageView mImageView;
    private TextView mTextView;

    public CFCustomToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CFCustomToggle(Context context) {
        super(context);
        init();
    }

    public CFCustomToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the view from context and attrs only, so defStyleAttr and defStyleRes have no effect
     * on it.
     */
    public CFCustomToggle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // the delegated constructor already calls init()
        this(context, attrs);
    }

    /**
     * Runs once per instance. The text view is added before the image view, so the label sits to
     * the left of the icon.
     */
    private void init() {
        isClicked = false;
        mImageView=new ImageView(getContext());
        mTextView=new TextView(getContext());
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mTextView.setTextSize(18);
        LayoutParams viewParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The row asks for its own width and the full parent height. These params are set in the
        // constructor, so params that a parent assigns later replace them.
        LayoutParams layoutParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // One params object is shared by both children, so both are centred in the row.
        viewParams.gravity=Gravity.CENTER;
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setLayoutParams(layoutParams);
        mTextView.setLayoutParams(viewParams);
        mImageView.setLayoutParams(viewParams);
        addView(mTextView);
        addView(mImageView);
    }
    public TextView getTextView(){
        return mTextView;
    }
    public ImageView getImageView(){
        return mImageView;
    }
    public boolean isClicked(){
        return isClicked;
    }
    public void setIsClicked(boolean isClicked){
        this.isClicked=isClicked;
    }
}
