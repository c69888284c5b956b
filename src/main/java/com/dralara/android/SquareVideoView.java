/*
 * A VideoView whose height is always set equal to its measured width, so it lays out as a square.
 */
package com.dralara.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SquareVideoView  extends VideoView {

    public SquareVideoView(Context context) {
        super(context);
    }

    public SquareVideoView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public SquareVideoView(Context context, AttributeSet attributeSet, int i){
        super(context, attributeSet, i);
    }

    @Override
    protected void onMeasure(int i, int i1) {
        // super.onMeasure runs first so the width reflects the parent's constraints. A measured
        // width of 720 then gives 720x720.
        super.onMeasure(i, i1);
        int width = getMeasuredWidth();
        // Force a square: height follows the measured width
        setMeasuredDimension(width, width);
    }
}
