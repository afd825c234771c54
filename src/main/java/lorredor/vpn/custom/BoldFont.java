/*
 * Text view that takes the Roboto-Bold font from the app's assets/fonts folder when it is
 * constructed. All three constructors set it after the parent setup, so views made in code,
 * inflated from XML or given a default style get the same typeface.
 */
package lorredor.vpn.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class BoldFont extends AppCompatTextView {

    public BoldFont(Context context) {
        super(context);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Roboto-Bold.ttf")));
    }

    public BoldFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Roboto-Bold.ttf")));
    }

    public BoldFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Roboto-Bold.ttf")));
    }
}
