/*
 * Opens TimerActivity with a "count" extra in minutes, either built here or taken from the intent
 * MainActivity starts, then drives its start and stop buttons on Robolectric's paused main looper.
 * idleFor moves that looper's clock, so the countdown advances by whole seconds without real
 * waiting, while backgroundAfterFade polls in real time. The tests check the mm:ss display, the
 * two background colors, the notification and vibration at zero, the notification's tap intent and
 * when the back key is honored. The static MainActivity.number and TimerActivity.flag are zeroed
 * before each test because they outlive activity instances.
 */
package torvimex.com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static torvimex.com.MainActivityTest.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The timer screen: start, stop, the alarm at zero and the back key. */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    /**
     * Background of an idle timer, checked on opening and after a stop; RUNNING_COLOR is the color
     * a started countdown fades to.
     */
    static final int START_COLOR = Color.rgb(88, 145, 103);
    static final int RUNNING_COLOR = Color.rgb(32, 116, 96);

    /**
     * These are read anew for each test, since JUnit makes a new instance per test method; the
     * shadows record the notifications posted and the vibrations begun.
     */
    Context app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

    @Before
    public void clearFlags() {
        MainActivity.number = 0;
        // Zeroed so a value left by an earlier test cannot carry into this one.
        TimerActivity.flag = 0;
    }

    static TimerActivity open(Intent intent) {
        // setup() brings the activity to resumed, so the first mm:ss text and background are
        // already set when this returns.
        return Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
    }

    TimerActivity open(String count) {
        // The count is passed as a string, as MainActivity sends it; "7" means seven minutes and
        // shows as "07:00".
        return open(new Intent(app, TimerActivity.class).putExtra("count", count));
    }

    static String shown(TimerActivity timer) {
        return ((TextView) timer.findViewById(R.id.timer)).getText().toString();
    }

    static void idleFor(long seconds) {
        // Advances the paused main looper's clock and runs every task that falls due in that span,
        // so delayed tasks posted by the timer run as if that much time had passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int background(TimerActivity timer) {
        // Reads the color of the back view's background; the cast needs it to be a ColorDrawable.
        return ((ColorDrawable) timer.findViewById(R.id.back).getBackground()).getColor();
    }

    /** The fades post from a java.util.Timer thread: waits at most 3 s for the color. */
    static int backgroundAfterFade(TimerActivity timer, int color) throws InterruptedException {
        // 300 rounds of 10 ms sleeps give the 3 s bound, and each round idles the looper so
        // runnables posted from the other thread run; the loop stops early once the color matches.
        for (int i = 0; i < 300 && background(timer) != color; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Returns the last color read even on timeout, so the caller's assertEquals reports the
        // actual color.
        return background(timer);
    }

    @Test
    public void opensFromMainScreenWithWholeMinutes() {
        MainActivity main = MainActivityTest.start();
        press(main, R.id.btSeven, R.id.btEnter);
        // Opens the timer from the exact intent MainActivity started, so the "count" extra comes
        // from pressing 7.
        TimerActivity timer = open(shadowOf(main).getNextStartedActivity());
        assertEquals("07:00", shown(timer));
        assertEquals("Start", ((TextView) timer.findViewById(R.id.start_button)).getText().toString());
        assertEquals("Stop", ((TextView) timer.findViewById(R.id.stop_button)).getText().toString());
        assertEquals(START_COLOR, background(timer));
    }

    @Test
    public void startCountsDownAndFadesTheBackground() throws InterruptedException {
        TimerActivity timer = open("7");
        press(timer, R.id.start_button);
        // Waits for the fade before idling, so the 2 s of simulated time that follow tick the
        // countdown: 07:00 minus 2 s is 06:58.
        assertEquals(RUNNING_COLOR, backgroundAfterFade(timer, RUNNING_COLOR));
        idleFor(2);
        assertEquals("06:58", shown(timer));
    }

    @Test
    public void stopShowsFullMinutesStopsCountdownAndFadesBack() throws InterruptedException {
        TimerActivity timer = open("7");
        press(timer, R.id.start_button);
        backgroundAfterFade(timer, RUNNING_COLOR);
        idleFor(2);
        press(timer, R.id.stop_button);
        // Stop puts the full starting minutes back at once, and 10 more simulated seconds leave
        // the display unchanged, so the countdown has halted.
        assertEquals("07:00", shown(timer));
        idleFor(10);
        assertEquals("07:00", shown(timer));
        assertEquals(START_COLOR, backgroundAfterFade(timer, START_COLOR));
    }

    @Test
    public void finishNotifiesAndVibratesUntilStop() {
        TimerActivity timer = open("1");
        press(timer, R.id.start_button);
        // One minute is 60 s: at 59 s nothing vibrates yet, and 2 more seconds pass zero, where
        // the text becomes "Wake Up!".
        idleFor(59);
        assertFalse(vibrator.isVibrating());
        idleFor(2);
        assertEquals("Wake Up!", shown(timer));
        assertEquals("TorviMex", notifications.getNotificationChannel("TorviMex").getName());
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("TorviMex", notification.getChannelId());
        assertEquals("BooBooTimer通知", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("時間です！起きましょう！", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_, notification.getSmallIcon().getResId());
        assertTrue(vibrator.isVibrating());
        // Pattern {0, 10000} waits 0 ms and then vibrates for 10 s; repeat index 0 loops from the
        // start, so the vibration still runs 60 s later, until stop cancels it and restores
        // "01:00".
        assertArrayEquals(new long[] {0, 10 * 1000}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        idleFor(60);
        assertTrue(vibrator.isVibrating());
        press(timer, R.id.stop_button);
        assertFalse(vibrator.isVibrating());
        assertEquals("01:00", shown(timer));
    }

    @Test
    public void finishBelowApi26GoesThroughNotificationCompat() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 so the code takes its pre-26 path; the finally block restores it
        // so later tests see the real level even if an assertion here fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            TimerActivity timer = open("1");
            press(timer, R.id.start_button);
            idleFor(61);
            assertEquals("Wake Up!", shown(timer));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // That path creates no channel, yet a notification with the same title and icon is still
        // posted.
        assertNull(notifications.getNotificationChannel("TorviMex"));
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("BooBooTimer通知", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.icon_, notification.getSmallIcon().getResId());
    }

    @Test
    public void tappingTheNotificationOpensTheTimerForTheSameMinutes() throws Exception {
        TimerActivity timer = open("5");
        press(timer, R.id.start_button);
        // 301 s carries a 5-minute count just past zero, so the notification is posted.
        idleFor(5 * 60 + 1);
        PendingIntent tap = shadowOf(notifications).getNotification(0).contentIntent;
        Intent intent = shadowOf(tap).getSavedIntent();
        // The flags must be exactly FLAG_ACTIVITY_SINGLE_TOP, with no other bit set.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        tap.send();
        // send() records the start on the application's shadow rather than the activity's; opening
        // that intent shows "05:00", so it carries the same count.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("05:00", shown(open(started)));
    }

    @Test
    public void backKeyClosesUnlessTheCountdownRuns() {
        TimerActivity idle = open("3");
        // Back finishes a timer that was never started.
        idle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(idle.isFinishing());

        TimerActivity running = open("3");
        press(running, R.id.start_button);
        running.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // While the countdown runs, back is ignored and the countdown goes on: 60 s off 3 minutes
        // shows 02:00.
        assertFalse(running.isFinishing());
        idleFor(60);
        assertEquals("02:00", shown(running));

        press(running, R.id.stop_button);
        // After stop, back closes the screen again.
        running.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(running.isFinishing());
    }

    @Test
    public void zeroMinutesGoStraightToTheAlarm() {
        // "00" shows 00:00, and start goes straight to the alarm without the looper being
        // advanced.
        TimerActivity timer = open("00");
        assertEquals("00:00", shown(timer));
        press(timer, R.id.start_button);
        assertEquals("Wake Up!", shown(timer));
        assertTrue(vibrator.isVibrating());
    }
}
