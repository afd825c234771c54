/*
 * Text view that takes the Quicksand_Bold.otf font from the app's assets/fonts folder whenever it
 * is built, from code or from XML, with or without a default style.
 */
package lorredor.vpn.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class SplashFont extends AppCompatTextView {

    public SplashFont(Context context) {
        super(context);
        // createFromAsset builds a new Typeface on each call, and nothing here caches it between
        // views.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Quicksand_Bold.otf")));
    }

    public SplashFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Quicksand_Bold.otf")));
    }

    public SplashFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Quicksand_Bold.otf")));
    }
}
