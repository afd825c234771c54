/*
 * Text view that takes the Roboto-Thin font from the app's assets/fonts folder when it is
 * constructed. Each of the three constructors runs the parent setup first and then sets the
 * typeface, so a typeface given through XML attributes is replaced.
 */
package lorredor.vpn.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class ThinFont extends AppCompatTextView {

    public ThinFont(Context context) {
        super(context);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Roboto-Thin.ttf")));
    }

    public ThinFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Roboto-Thin.ttf")));
    }

    public ThinFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Roboto-Thin.ttf")));
    }
}
