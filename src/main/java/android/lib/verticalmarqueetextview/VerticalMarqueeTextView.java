/*
 * Builds a scroll container that holds one centered TextView and moves it up continuously. The
 * text, color, size, typeface, appearance, speed and auto-start come from ThemeAttributes. When
 * the view is attached, it starts a ScrollTask that keeps running while the scrolling flag is set.
 * The detached flag set on detach ends the loop at its next check. The top fade follows the inner
 * text's scroll offset, not this view's own offset.
 */
package android.lib.verticalmarqueetextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrebex.theme.ThemeAttributes;

/**
 * A {@link TextView} to display verticaly scrolling messages similar to {@link TextView} with horizontally scrolling
 * mode of {@code TextUtils.TruncateAt.MARQUEE} where horizontal scrolling (panning) is used.      
 * 
 */ 
public final class VerticalMarqueeTextView extends ScrollView {

	private TextView textView;

	/**
	 * Clamps the value to 1..1000, so a missing value of 0 becomes 1.
	 */
	private void setSpeed(int milliseconds) {
        speed = Math.min(1000, Math.max(1, milliseconds));
    }

	private void init(Context context, AttributeSet attributeSet) {
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// The text view fills the container, and the scroll offset is applied to the text view
		// itself, not to this ScrollView.
		addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.scrollTo(0, -getHeight());
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        // Only the vertical fade is on, 30 pixels long; its strength comes from
        // getTopFadingEdgeStrength.
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(30);

        // Without an attribute set, nothing below runs: speed stays 0 and scrolling stays false,
        // so attaching starts no task.
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ThemeAttributes.attributeIds, 0, 0);
            textView.setText(typedArray.getText(2));
            
            // A resource id at the same index, when present, replaces the value read just above.
            // The same order is used for color, size and speed below.
            int textId = typedArray.getResourceId(2, 0);
            if (textId > 0) {
            	textView.setText(context.getResources().getText(textId));
            }
            
            textView.setTextColor(typedArray.getColor(4, context.getResources().getColor(android.R.color.primary_text_light)));
            
            int textColorId = typedArray.getResourceId(4, 0);
            if (textColorId > 0) {
            	textView.setTextColor(context.getResources().getColor(textColorId));
            }
            
            float textSize = typedArray.getDimension(3, 0);
            if (textSize > 0) {
            	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            
            int textSizeId = typedArray.getResourceId(3, 0);
            if (textSizeId > 0) {
            	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(textSizeId));
            }
            
            // Values 1, 2 and 3 pick sans serif, serif and monospace; any other value uses the
            // default face. The style is read from index 6.
            int typefaceSource = typedArray.getInt(7, 0);
            final Typeface typeface;
            switch (typefaceSource) {
                case 1: {
                    typeface = Typeface.SANS_SERIF;
                    
                    break;
                }
                
                case 2: {
                    typeface = Typeface.SERIF;
                    
                    break;
                }
                
                case 3: {
                    typeface = Typeface.MONOSPACE;
                    
                    break;
                }
                
                default: {
                    typeface = Typeface.DEFAULT;
                    
                    break;
                }
            }
            textView.setTypeface(typeface, typedArray.getInt(6, 0));
            
            // The appearance is applied after size, color and typeface, so any of those it defines
            // take its values.
            int textAppearanceId = typedArray.getResourceId(5, 0);
            if (textAppearanceId > 0) {
            	textView.setTextAppearance(context, textAppearanceId);
            }
            
            setSpeed(typedArray.getInt(1, 0));
            
            int speedId = typedArray.getResourceId(1, 0);
            if (speedId > 0) {
                setSpeed(context.getResources().getInteger(speedId));
            }
            
            // Auto-start defaults to true, so scrolling is on unless the attribute turns it off.
            autoStart = typedArray.getBoolean(0, true);
            if (autoStart) {
                scrolling = true;
            }
            
            typedArray.recycle();
        }
	}

	public VerticalMarqueeTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }
	
	public VerticalMarqueeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }
	
	private boolean autoStart;
	/**
	 * Speed is read by ScrollTask to set its pause of 1000/speed ms.
	 */
	int speed;
	/**
	 * Scrolling is read by ScrollTask on its background thread; the loop keeps going only while it
	 * is true.
	 */
	boolean scrolling;
	/**
	 * Detached is set when the view leaves the window so the running ScrollTask stops at its next
	 * check.
	 */
	boolean detached;

    @Override
    protected final float getTopFadingEdgeStrength() {
    	float result = 0f;
        if (getChildCount() != 0) {
            int length = getVerticalFadingEdgeLength();
	        // Uses the text view's offset because scrolling moves the text, not this container.
	        int scrollY = textView.getScrollY();
	        // The strength ramps up linearly. Example: length 30 and scrollY 15 give 0.5; from 30
	        // upward it is 1.
	        if(scrollY < length) {
	        	return ((float)scrollY / (float)length);
	        }
	        result = 1f;
        }
        
        return result;
    }

    @Override
    protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
    	
        // Each attach while scrolling clears detached and starts a new task.
        if (scrolling) {
	        scrolling = true;
	        detached = false;
	        TextView textView = this.textView;
	        (new ScrollTask(this)).execute(new TextView[] { textView });
    	}
    }

    @Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
    	detached = true;
    }
}
