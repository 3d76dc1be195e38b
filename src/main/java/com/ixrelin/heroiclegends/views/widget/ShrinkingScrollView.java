/*
 * A ScrollView inside a LinearLayout that shrinks to its content when the content is shorter than
 * the space it was given. It returns to its saved layout height once the content grows past that.
 * Each onMeasure compares the child's natural height with the normally measured height and
 * rewrites params.height to match.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ShrinkingScrollView extends ScrollView {

	/**
	 * -1 means the layout params height has not been saved yet; the first onMeasure stores it.
	 */
	private float original_height;
	
	public ShrinkingScrollView(Context context) {
		super(context);
		
		original_height = -1;
	}
	
	public ShrinkingScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
        
        original_height = -1;
    }
	
	public ShrinkingScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        
        original_height = -1;
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // The cast requires the parent to be a LinearLayout; params from any other parent would
        // throw a ClassCastException.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) getLayoutParams();
        
        if (original_height == -1) {
            original_height = params.height;
        }
        
        if (getChildCount() > 0 && getVisibility() != GONE) {
            
            // An UNSPECIFIED height lets the single child measure at its full natural height,
            // which is read on the next line.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            
            int overall_height = getChildAt(0).getMeasuredHeight();
            
            // Measures again with the real constraints, so getMeasuredHeight below reflects the
            // height this view is allowed.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            
            // Example: content 300, allowed 500, height becomes 300. params.height is set to 300,
            // and the saved height is restored once the content outgrows it.
            if (overall_height <= getMeasuredHeight()) {
                // shrink to the content height when it fits
                params.height = overall_height;
                setLayoutParams(params);
                
                // The changed params only take effect in a later layout pass, so a new layout is
                // posted to run after the current one.
                post(new Runnable() {           
                    @Override
                    public void run() {
                    	requestLayout();
                    }
                });
                
                setMeasuredDimension(getMeasuredWidth(), overall_height);
            } else if (params.height != original_height) {
                // content no longer fits, so go back to the saved height
                params.height = (int) original_height;
                setLayoutParams(params);
                
                post(new Runnable() {           
                    @Override
                    public void run() {
                    	requestLayout();
                    }
                });
            }
            
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        }
    }
}
