/*
 * Passes every constructor straight to AppCompatTextView without adding behaviour, so it renders
 * with whatever typeface its layout or style gives it.
 */
package lorredor.vpn.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AppFont extends AppCompatTextView {

    public AppFont(Context context) {
        super(context);
    }

    public AppFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
