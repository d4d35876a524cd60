// Stand-in for the JustifiedTextView library (not served by any registry here): a platform
// TextView using its own inter-word justification (API 26 and up).
package ir.ellarix;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context) {
        this(context, null);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    public void setText(String text) {
        super.setText((CharSequence) text);
    }

    public void setAlignment(Paint.Align align) {
        int horizontal;
        if (align == Paint.Align.CENTER) {
            horizontal = Gravity.CENTER_HORIZONTAL;
        } else if (align == Paint.Align.RIGHT) {
            horizontal = Gravity.RIGHT;
        } else {
            horizontal = Gravity.LEFT;
        }
        setGravity((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | horizontal);
    }
}
