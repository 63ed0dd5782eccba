package me.brilevo.aspect_ratio_layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Stand-in for the aspect-ratio-layout library's FrameLayout, which can't be had here. A plain
 * android.widget.FrameLayout that takes its width from its parent and makes its height
 * width * aspect_height / aspect_width. Without both attributes it measures like a plain
 * FrameLayout.
 * The attributes are found by name: aapt v1 can't give them the ids in this package's R
 * (0x7f03....), so R.styleable.FixedAspectRatio would not match them.
 */
public class FrameLayout extends android.widget.FrameLayout {

    private float aspectWidth;
    private float aspectHeight;

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("aspect_width".equals(name)) {
                aspectWidth = readFloat(context, attrs, i);
            } else if ("aspect_height".equals(name)) {
                aspectHeight = readFloat(context, attrs, i);
            }
        }
    }

    /**
     * Reads the attribute at the index as a float (an integer or float value, or a reference to
     * one), or 0 if it is neither.
     */
    private static float readFloat(Context context, AttributeSet attrs, int index) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrs.getAttributeNameResource(index)});
        try {
            return a.getFloat(0, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectWidth > 0 && aspectHeight > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width * aspectHeight / aspectWidth);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
