/*
 * Launches Main under Robolectric with whatever SP holds, then prints which screen it opened
 * followed by the text of every visible text view in its container, depth first.
 */
package obdano.id;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app's start here: Main launched in Robolectric, its host, printing the screen it opens (see README)
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void main() {
        Main m = Robolectric.buildActivity(Main.class).setup().get();
        // Runs the queued main-thread work, such as fragment commits and task results, before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Main shows " + m.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
        print(m.findViewById(R.id.container));
    }

    static void print(View v) {
        // isShown skips views that are hidden directly or through a parent.
        if (v instanceof TextView && v.isShown())
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
