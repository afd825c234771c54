/*
 * Text view that takes the Roboto-Regular font from the app's assets/fonts folder in every
 * constructor, so views built in code and views inflated from XML match.
 */
package lorredor.vpn.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class MenuFont extends AppCompatTextView {

    public MenuFont(Context context) {
        super(context);
        // Locale.US keeps String.format locale-neutral and gives the path
        // fonts/Roboto-Regular.ttf; the file is read again for each new view.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Roboto-Regular.ttf")));
    }

    public MenuFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Roboto-Regular.ttf")));
    }

    public MenuFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "Roboto-Regular.ttf")));
    }
}
