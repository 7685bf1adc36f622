package obdano.id.req;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Apply {
    // the machine's own normal typeface over every text in the view tree
    public static void normalFont(Context c, View v) {
        if (v instanceof TextView)
            ((TextView) v).setTypeface(Typeface.DEFAULT);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                normalFont(c, ((ViewGroup) v).getChildAt(i));
    }
}
