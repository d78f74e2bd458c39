/*
 * A TextView that chooses its own text size so the current text fits inside its padded box.
 * refitText binary-searches sizes between MIN_TEXT_SIZE and MAX_TEXT_SIZE, setting each candidate
 * on an off-screen TextView and measuring it unconstrained, then applies the result to itself. A
 * refit runs once after the first layout pass, from onSizeChanged, and from setText once the view
 * has a nonzero size. mSingleLine, changed through setSingleLine or setMaxLines(1), picks between
 * a width-then-height search and a height-only search.
 */
package net.galrebex.smallbusiness_cn;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoResizeTextView extends TextView implements ViewTreeObserver.OnGlobalLayoutListener { 
    private final int MIN_TEXT_SIZE=2;
    private final int MAX_TEXT_SIZE=24;
    private boolean mSingleLine=true; 
	/**
	 * The search stops once the bracket between min and max is no wider than this; with the 2 to
	 * 24 range that takes six halvings (22, 11, 5.5, 2.75, 1.375, 0.6875, then 0.34375).
	 */
	private final float mThreshold; 
	/**
	 * Candidate sizes are divided by this before being set, so with a factor of 2 the first
	 * midpoint 13 is applied as 6.5.
	 */
	private final float mScaledDensityFactor;
    /**
     * Off-screen view used only for measuring candidate sizes, so the visible text does not change
     * during the search.
     */
    private TextView mTestView;
    private Paint mTestPaint; 
    
    public AutoResizeTextView(Context context) { 
        this(context, null); 
    } 

    public AutoResizeTextView(Context context, AttributeSet attrs) { 
        super(context, attrs); 
        mThreshold = 0.5f; 
        mScaledDensityFactor = context.getResources().getDisplayMetrics().scaledDensity; 
        mTestView = new TextView (context);
        mTestPaint = new Paint();
        // The paint starts as a copy of this view's paint settings, so its measurements use the
        // same text attributes.
        mTestPaint.set(getPaint()); 
        
        final ViewTreeObserver observer = getViewTreeObserver(); 
        //fit the text once, after the first layout pass
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() 
        { 
            @Override 
            public void onGlobalLayout() { 
                // Passing 0 as the old size makes the both-dimensions-changed test in
                // onSizeChanged pass whenever the laid-out view has a nonzero width and height.
                AutoResizeTextView.this.onSizeChanged(getWidth(), getHeight(), 0, 0); 
                // Removing the listener right away keeps later layout passes from triggering this
                // refit again.
                getViewTreeObserver().removeGlobalOnLayoutListener(this); 
            } 
        }); 
    } 

    /**
     * The width limit comes from the argument, while the height limit is read from the view itself
     * through getHeight(); both have the padding taken off.
     */
    private void refitText(String text, int textWidth, int textHeight)  
    { 
        float min = MIN_TEXT_SIZE;
        float max = MAX_TEXT_SIZE;
        this.setMaxWidth(textWidth); 
        int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight(); 
        int availableHeight = getHeight() - this.getPaddingTop() - this.getPaddingBottom(); 
        
        // The test view gets the padded box as its size, but the measure calls below use
        // UNSPECIFIED, so the size it reports is the text's natural size.
        mTestView.setLayoutParams(new ViewGroup.LayoutParams(availableWidth, availableHeight));
        mTestView.setMaxWidth(availableWidth); 
			if (mSingleLine) 
			{ 
				//binary search for the largest size whose width still fits
				while ((max-min)>mThreshold)
				{
					float i=(max+min)/2;
					mTestView.setTextSize (TypedValue.COMPLEX_UNIT_SP , i/this.mScaledDensityFactor); 
					mTestView.setText(text);
					mTestView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
					// A width equal to the limit counts as too wide, so min ends at the largest
					// tested size that stays strictly narrower, or at 2 if none does.
					if (mTestView.getMeasuredWidth()>=availableWidth)
					{
						max = i;
					}
					else
					{
						min = i;
					}
				}

				mTestView.setTextSize (TypedValue.COMPLEX_UNIT_SP , min/this.mScaledDensityFactor); 
				mTestView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				if (mTestView.getMeasuredHeight()>availableHeight)
				{
					//too tall: search again below the width-fitting size
					max = min;
					min=MIN_TEXT_SIZE;
					while ((max-min)>mThreshold)
					{
						float i=(max+min)/2;
						mTestView.setTextSize (TypedValue.COMPLEX_UNIT_SP , i/this.mScaledDensityFactor); 
						mTestView.setText(text);
						mTestView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
						// Same rule as the width pass: a height equal to the limit counts as too
						// tall, and the upper bound is the size the width pass found.
						if (mTestView.getMeasuredHeight()>=availableHeight)
						{
							max = i;
						}
						else
						{
							min = i;
						}
					}
				}
			} 
            else 
			{ 
				// The multi-line search fits height only and applies candidates in pixel units.
				while ((max-min)>mThreshold)
				{
                float i = (max + min) / 2;
                mTestView.setTextSize(TypedValue.COMPLEX_UNIT_PX , i/this.mScaledDensityFactor); 
                mTestView.setText(text);
                mTestView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				int tempHeight = mTestView.getMeasuredHeight();
				if (tempHeight >= availableHeight)
				{
					max = i;
				}
				else
				{min = i;}
				}
				// mTestPaint is set to the found size so each space-separated word below can be
				// measured against the available width.
				this.mTestPaint.setTextSize(min);
				List<String> words = new ArrayList<String>();
				for (String word : text.split(" "))
				{Log.i("tag","Word: "+word);words.add(word);}
				for (String word : words)
				{if (this.mTestPaint.measureText(word)>=availableWidth)
				{
					List<String> newwords = new ArrayList<String>();
				}
				}
			}
        // Applied in the unit the search measured in.
        this.setTextSize(mSingleLine ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX , min/this.mScaledDensityFactor); 
        

    } 

    @Override
    protected void onTextChanged(final CharSequence text, final int start, 
        final int before, final int after) { 
        super.onTextChanged(text, start, before, after); 
    } 


    @Override 
    protected void onSizeChanged (int w, int h, int oldw, int oldh){ 
        // Refits only when width and height both differ from the previous size; a change in one
        // dimension alone leaves the text size as it is.
        if(w!=oldw && h != oldh)
        {
        	String text = this.getText().toString(); 
        	this.refitText(text, w, h); 
        } 
    } 

    /**
     * OnGlobalLayoutListener method with an empty body; the one-time refit is done by the
     * anonymous listener added in the constructor.
     */
    public void onGlobalLayout() { 
    } 

    public void setText(final CharSequence text, BufferType type) { 
        final int targetFieldWidth = getWidth(); 
        final int targetFieldHeight = getHeight(); 

        // Skipped before the first layout, while the size is still 0, and for null or empty text.
        // Refitting before super.setText sets the size first.
        if (targetFieldWidth > 0 && targetFieldHeight > 0 && text != null && !text.equals("")) { 
            this.refitText(text.toString(), targetFieldWidth, targetFieldHeight); 
        } 
        super.setText(text, type); 
    } 


    /**
     * Only a single line is supported: 1 switches to single-line fitting, and any other value
     * throws.
     */
    public void setMaxLines(int maxlines) { 
        if (maxlines == 1) { 
            this.setSingleLine(true); 
        } 
        else { 
            throw new UnsupportedOperationException("MaxLines != 1 are not implemented in AutoResizeTextView yet, use TextView instead"); 
        } 
    } 

    public void setSingleLine(boolean singleLine) { 
        // mSingleLine selects which search refitText runs.
        this.mSingleLine = singleLine; 
        super.setSingleLine(singleLine); 
    } 
}
