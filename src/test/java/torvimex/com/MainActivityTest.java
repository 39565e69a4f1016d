/*
 * Drives MainActivity under Robolectric through the same launch intent the package manager hands
 * to the launcher, then clicks its buttons and reads the tvFormula text. The static start, press
 * and display helpers are also used by TimerActivityTest, which opens the timer from an intent
 * this screen starts. MainActivity.number is static, so it outlives each activity instance and is
 * zeroed before every test. Each test then builds a fresh activity and checks the toolbar and
 * fonts, the two-digit limit, clearing, confirming and the back key.
 */
package torvimex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen: entering minutes, clearing them and opening the timer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void clearDigitCount() {
        // The static field would otherwise keep whatever an earlier test in the same JVM left in
        // it, and later digit presses would depend on test order.
        MainActivity.number = 0;
    }

    static MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("torvimex.com");
        // Fails early if the manifest's launcher entry is not MainActivity, before the activity is
        // built directly by class.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the views exist and take clicks when this
        // returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void press(Activity activity, int... ids) {
        for (int id : ids) {
            // performClick runs the view's click listener at once, so each press has taken effect
            // before the next one.
            activity.findViewById(id).performClick();
        }
    }

    static String display(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvFormula)).getText().toString();
    }

    @Test
    public void opensWithToolBarTitleDigitsAndAssetFont() {
        MainActivity main = start();
        Toolbar toolBar = main.findViewById(R.id.tool_bar);
        assertNotNull(main.getSupportActionBar());
        assertEquals("TorviMex", toolBar.getTitle());
        TextView title = main.findViewById(R.id.title);
        assertEquals("TorviMex", title.getText().toString());
        Typeface font = title.getTypeface();
        // The title's font must differ from the default, and the min label and every digit button
        // must share that very instance, not merely an equal one.
        assertTrue(font != Typeface.DEFAULT);
        TextView min = main.findViewById(R.id.min);
        assertEquals("min", min.getText().toString());
        assertSame(font, min.getTypeface());
        int[] digits = {R.id.btZero, R.id.btOne, R.id.btTwo, R.id.btThree, R.id.btFour,
                R.id.btFive, R.id.btSix, R.id.btSeven, R.id.btEight, R.id.btNine};
        for (int i = 0; i < 10; i++) {
            TextView digit = main.findViewById(digits[i]);
            assertEquals(String.valueOf(i), digit.getText().toString());
            assertSame(font, digit.getTypeface());
        }
        assertEquals("", display(main));
    }

    @Test
    public void digitsAppendUpToTwoAndShowOkAndNg() {
        MainActivity main = start();
        ImageView ok = main.findViewById(R.id.btEnter);
        ImageView ng = main.findViewById(R.id.btDel);
        // No image is set before a digit is entered, and the first digit sets both the ok and the
        // ng drawable.
        assertNull(ok.getDrawable());
        press(main, R.id.btTwo);
        assertEquals(R.drawable.ok, shadowOf(ok.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ng, shadowOf(ng.getDrawable()).getCreatedFromResId());
        // A third digit is dropped: after 2, 5 and 7 only "25" is shown.
        press(main, R.id.btFive, R.id.btSeven);
        assertEquals("25", display(main));
    }

    @Test
    public void clearEmptiesDisplayHidesImagesAndResetsCount() {
        MainActivity main = start();
        press(main, R.id.btFour, R.id.btDel);
        assertEquals("", display(main));
        assertNull(((ImageView) main.findViewById(R.id.btEnter)).getDrawable());
        assertNull(((ImageView) main.findViewById(R.id.btDel)).getDrawable());
        // Two digits are accepted again after a clear, so the clear must reset the digit count as
        // well as the text.
        press(main, R.id.btOne, R.id.btTwo);
        assertEquals("12", display(main));
    }

    @Test
    public void confirmOpensTimerWithDigitsOnlyWhenSomeAreShown() {
        MainActivity main = start();
        // Confirming an empty display starts nothing; pressing 0 then 9 passes on the string "09"
        // with its leading zero kept.
        press(main, R.id.btThree, R.id.btDel, R.id.btEnter);
        assertNull(shadowOf(main).getNextStartedActivity());
        press(main, R.id.btZero, R.id.btNine, R.id.btEnter);
        Intent timer = shadowOf(main).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals("09", timer.getStringExtra("count"));

        // After 1 and 2 the display is full; recreate() builds a new instance, and the later "7"
        // extra shows that the new instance starts empty and takes digits again.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        press(rotated.get(), R.id.btOne, R.id.btTwo);
        rotated.recreate();
        press(rotated.get(), R.id.btSeven, R.id.btEnter);
        assertEquals("7", shadowOf(rotated.get()).getNextStartedActivity().getStringExtra("count"));
    }

    @Test
    public void backKeyClosesAndTheNextScreenStartsEmpty() {
        MainActivity main = start();
        press(main, R.id.btThree);
        // Back finishes the screen, and a new launch must take two fresh digits, so nothing typed
        // before carries over through the static state.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        MainActivity next = start();
        press(next, R.id.btFour, R.id.btFive);
        assertEquals("45", display(next));
    }
}
