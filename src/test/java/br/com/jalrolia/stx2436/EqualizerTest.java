/*
 * Robolectric tests for the graphic and parametric equalizer screens, in two setups. In live
 * tests, openLive links MainActivity to a DspDevice whose blocks the test seeds and then reads
 * back. In demo tests, openDemo turns on DemoMode and the values are seeded into and read back
 * from PreferenceStore. Both openers launch through Host, store the activity in the shared field
 * that back uses, and return the opened screen's root view. The tests then press buttons, dispatch
 * touches or type values and compare field text.
 */
package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.device.DspDevice;
import br.com.jalrolia.stx2436.device.Host;
import br.com.jalrolia.stx2436.fragments.EqualizerFragment;
import br.com.jalrolia.stx2436.fragments.ParamEqualizerFragment;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MySpinner;
import br.com.jalrolia.stx2436.utils.PreferenceStore;

/**
 * The graphic and parametric equalizer screens, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    /**
     * The Robolectric application, used for preferences, PreferenceStore and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by whichever opener a test calls; back needs one of them to have run first.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        DemoMode.enabled = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app in demo mode and opens a module from the grid the drawer shows. */
    private View openDemo(int gridButton, Class<? extends Fragment> screen) {
        // Set before Host.launch, so demo mode is in effect from the activity's start.
        DemoMode.enabled = true;
        activity = Host.launch().get();
        idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.selectNavItem(nav.getMenu().findItem(R.id.nav_modules));
        idle();
        activity.findViewById(gridButton).performClick();
        idle();
        Fragment shown = activity.findVisibleFragment();
        // Fails at once if the grid button opened a different screen than the test expects.
        assertTrue(screen.isInstance(shown));
        return shown.getView();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the last argument is a meta state of 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Links the app to the device stand-in holding the block, logs in and opens a module. */
    private View openLive(int module) {
        // Seeds the remembered password so that linking logs in without a dialog.
        app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).edit()
                .putInt("sp_device_pass", DspDevice.DEFAULT_PASSWORD).commit();
        activity = Host.launch().get();
        activity.onAddressSelected(DspDevice.ADDRESS);
        // openLive drives the link with settle alone; it does not idle the looper.
        DspDevice.settle();
        activity.selectModule(module);
        DspDevice.settle();
        return activity.findVisibleFragment().getView();
    }

    @Test
    public void liveEqualizersSendAStepAndShowTheDevicesReply() {
        // Block 0 holds 35 at index 2, shown as the gain 3.5. Block 3 holds 14 at index 4, shown
        // as the Q 1.4.
        DspDevice dsp = DspDevice.install().setBlock(0, new byte[]{0, 12, 35})
                .setBlock(3, new byte[]{0, (byte) 0xE8, 0x03, 0, 14});
        View screen = openLive(1);
        screen.findViewById(R.id.buttonTune).performClick();
        assertEquals("3.5", text(screen, R.id.txtGain));
        screen.findViewById(R.id.buttonMaisGain).performClick();
        // Right after the step the field still shows 3.5: it only changes once the device's reply
        // arrives with the settle below, turning 35 into 36 and "3.5" into "3.6".
        assertEquals("3.5", text(screen, R.id.txtGain));
        DspDevice.settle();
        assertEquals(36, dsp.block(0)[2]);
        assertEquals("3.6", text(screen, R.id.txtGain));
        back();

        // The parametric screen opens on the output it showed last (position 3 = output 3).
        app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).edit()
                .putInt("sp_param_equalizer_channel", 3).commit();
        // Module 2 is the parametric screen; it reads the stored channel position and shows block
        // 3.
        activity.selectModule(2);
        DspDevice.settle();
        screen = activity.findVisibleFragment().getView();
        assertEquals("1000", text(screen, R.id.txtFreq));
        screen.findViewById(R.id.buttonQPlus).performClick();
        // As with the gain, the Q step shows only after the reply: 14 becomes 15, "1.4" becomes
        // "1.5".
        assertEquals("1.4", text(screen, R.id.txtQ));
        DspDevice.settle();
        assertEquals(15, dsp.block(3)[4]);
        assertEquals("1.5", text(screen, R.id.txtQ));
    }

    @Test
    public void demoGraphicEqualizerKeepsATunedBandAndSendsADraggedGain() {
        // Seventeen bytes: index 1 picks preset position 12, index 2 gives the first band 3.5.
        byte[] stored = new byte[17];
        stored[1] = 12;
        stored[2] = 35;
        PreferenceStore.saveGraphEq(app, stored);
        View screen = openDemo(R.id.button, EqualizerFragment.class);
        MySpinner preset = screen.findViewById(R.id.spinnerPreset);
        assertEquals(12, preset.getSelectedItemPosition());

        // The tune panel steps the 25 Hz band: 3.5 dB up to 3.6.
        screen.findViewById(R.id.buttonTune).performClick();
        assertEquals("3.5", text(screen, R.id.txtGain));
        screen.findViewById(R.id.buttonMaisGain).performClick();
        // In demo mode the step shows at once; there is no device reply to wait for.
        assertEquals("3.6", text(screen, R.id.txtGain));
        screen.findViewById(R.id.buttonClose).performClick();

        // The 16 kHz band dragged to the top of the chart; the gain goes out 700 ms after release
        // and the reply unlocks the screen.
        View chart = screen.findViewById(R.id.chart);
        // width - 1 is the rightmost pixel of the chart. The moves go up from half height to about
        // a quarter, and the release is at y = 0, the top edge.
        float x = chart.getWidth() - 1;
        touch(chart, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f);
        for (int i = 0; i < 4; i++) {
            touch(chart, MotionEvent.ACTION_MOVE, x, chart.getHeight() / 4f - i);
        }
        touch(chart, MotionEvent.ACTION_UP, x, 0);
        assertFalse(preset.getTouch());
        // idleFor moves the looper clock exactly 700 ms; a plain idle would leave the delayed send
        // unrun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(preset.getTouch());
        back();
        byte[] kept = PreferenceStore.loadGraphEq(app);
        // After back, index 2 keeps the tuned 36, index 16 (the last of the 17 bytes) keeps the
        // dragged 120, and index 1 still holds preset 12.
        assertEquals(36, kept[2]);
        assertEquals(120, kept[16]);
        assertEquals(12, kept[1]);
    }

    @Test
    public void demoParametricEqualizerKeepsAGainStep() {
        // Stored for channel 0: a gain byte of -20 shows "-2.0" and a Q byte of 14 shows "1.4".
        PreferenceStore.saveParamEq(app, new byte[]{0, (byte) 0xE8, 0x03, -20, 14}, 0);
        View screen = openDemo(R.id.button2, ParamEqualizerFragment.class);
        assertEquals("1000", text(screen, R.id.txtFreq));
        assertEquals("-2.0", text(screen, R.id.txtGain));
        assertEquals("1.4", text(screen, R.id.txtQ));

        screen.findViewById(R.id.buttonGainPlus).performClick();
        assertEquals("-1.9", text(screen, R.id.txtGain));
        back();
        // Read as a byte so the stored gain compares as the signed value -19, one tenth above -20.
        assertEquals(-19, (byte) ByteUtils.readBits(PreferenceStore.loadParamEq(app, 0), 3, 3));
    }

    /** Types a value and presses Done; the field's text after the reply, or the warning shown. */
    private String type(View screen, int field, String value) {
        // Clears earlier toasts, so a warning left by a previous call is not taken for this one's.
        ShadowToast.reset();
        TextView input = screen.findViewById(field);
        input.setText(value);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return ShadowToast.getLatestToast() == null ? input.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void typedParametricValuesAreCheckedAgainstTheirRanges() {
        View screen = openDemo(R.id.button2, ParamEqualizerFragment.class);
        // The expected warnings come from the same string resources the screen uses.
        String frequency = app.getString(R.string.warning_tone);
        String gain = app.getString(R.string.warning_gain_param);
        String q = app.getString(R.string.warning_q);

        // 9 and 22001 are refused while 10 and 22000 are taken, so the frequency range is 10 to
        // 22000 with both ends included.
        assertEquals(frequency, type(screen, R.id.txtFreq, "9"));
        assertEquals(frequency, type(screen, R.id.txtFreq, "22001"));
        assertEquals("22000", type(screen, R.id.txtFreq, "22000"));
        assertEquals("10", type(screen, R.id.txtFreq, "10"));

        // Gain and Q are kept in tenths, cut toward zero.
        assertEquals(gain, type(screen, R.id.txtGain, "12.1"));
        assertEquals(gain, type(screen, R.id.txtGain, "-12.1"));
        // 12.09 is cut to 120 tenths and shown as "12.0"; 12.1 and -12.1 are refused, so the
        // limits are +12.0 and -12.0.
        assertEquals("12.0", type(screen, R.id.txtGain, "12.09"));
        assertEquals("-12.0", type(screen, R.id.txtGain, "-12"));

        // 0.39 and 10.1 lie outside 0.4 to 10.0 and are refused; 0.45 is cut to 4 tenths, "0.4".
        assertEquals(q, type(screen, R.id.txtQ, "0.39"));
        assertEquals(q, type(screen, R.id.txtQ, "10.1"));
        assertEquals("0.4", type(screen, R.id.txtQ, "0.45"));
        assertEquals("10.0", type(screen, R.id.txtQ, "10"));

        // An empty gain gets its own warning. Q still shows 10.0 from its last accepted value.
        assertEquals(app.getString(R.string.edit_text_empty), type(screen, R.id.txtGain, ""));
        assertEquals("10.0", text(screen, R.id.txtQ));
        back();
        byte[] kept = PreferenceStore.loadParamEq(app, 0);
        // Stored after leaving: frequency 10, gain -120 tenths from the last accepted -12, Q 100
        // tenths from 10.0.
        assertEquals(10, ByteUtils.readBits(kept, 1, 2));
        assertEquals(-120, (byte) ByteUtils.readBits(kept, 3, 3));
        assertEquals(100, ByteUtils.readBits(kept, 4, 4));
    }
}
