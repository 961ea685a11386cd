/*
 * A TextView that sets a bundled font resource from each constructor through init, which swallows
 * font-loading errors so that the view keeps its default typeface.
 */
package com.example.sellerandroid.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.example.sellerandroid.R;

public class FontTextViewMedium extends TextView {

    /**
     * The four-argument TextView constructor exists only from API 21.
     */
    public FontTextViewMedium(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs, context);
    }

    public FontTextViewMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    public FontTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public FontTextViewMedium(Context context) {
        super(context);
        init(null, context);
    }


    private void init(AttributeSet attrs, Context context) {
        // The font is applied only when inflated from XML with attributes; the code-only
        // constructor passes null, so that view keeps the default typeface.
        if (attrs != null) {
            // If the font cannot be loaded, getFont can throw; the trace is printed and inflation
            // continues.
            try {
                setTypeface(ResourcesCompat.getFont(context, R.font.yekan_bakh_fa_heavy));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
