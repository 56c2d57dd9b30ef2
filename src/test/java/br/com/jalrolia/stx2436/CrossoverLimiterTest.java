/*
 * Opens the crossover and limiter screens from the drawer's module grid and checks how they read,
 * show and write their frames, either logged in to DspDevice or in demo mode, where values come
 * from PreferenceStore. Live tests seed the device's blocks (crossover output 3 is address 8,
 * limiter output 1 is address 12), open the screen and compare the field texts and the bytes the
 * device holds after a change. Demo tests save a record with PreferenceStore, type values through
 * the type helper, press back and read the record again. The settle helper picks how replies are
 * let in from DemoMode.enabled, so that flag must be set before a screen is opened.
 */
package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertEquals;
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
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.device.DspDevice;
import br.com.jalrolia.stx2436.device.Host;
import br.com.jalrolia.stx2436.fragments.CrossoverFragment;
import br.com.jalrolia.stx2436.fragments.LimiterFragment;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MySpinner;
import br.com.jalrolia.stx2436.utils.PreferenceStore;

/**
 * The crossover and limiter screens, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossoverLimiterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @After
    public void tearDown() {
        // DemoMode.enabled is static, so it is reset after each test or the next test would run in
        // demo mode.
        DemoMode.enabled = false;
    }

    /** Starts the app, logged in to the device stand-in. */
    private void startLive() {
        // Storing the password first lets the link log in without showing the password dialog.
        app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).edit()
                .putInt("sp_device_pass", DspDevice.DEFAULT_PASSWORD).commit();
        activity = Host.launch().get();
        activity.onAddressSelected(DspDevice.ADDRESS);
        settle();
    }

    /** Opens a module from the grid the drawer shows. */
    private View open(int gridButton, Class<? extends Fragment> screen) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The modules item shows the grid; the grid button then replaces it with the module's
        // screen.
        activity.selectNavItem(nav.getMenu().findItem(R.id.nav_modules));
        settle();
        activity.findViewById(gridButton).performClick();
        settle();
        // The screen shown must be of the expected class, otherwise the test fails here rather
        // than on a missing view.
        Fragment shown = activity.findVisibleFragment();
        assertTrue(screen.isInstance(shown));
        return shown.getView();
    }

    private View openDemo(int gridButton, Class<? extends Fragment> screen) {
        DemoMode.enabled = true;
        activity = Host.launch().get();
        // In demo mode there is no device, so idling the main looper is enough for the activity to
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        return open(gridButton, screen);
    }

    /**
     * Lets the replies in: the echoed ones in demo mode; the device's in live mode, with frames
     * (16 ms each) let run while a pending layout holds back the replies posted after it.
     */
    private static void settle() {
        // Demo replies are posted to the main looper, so idling it is enough; the device is not
        // used.
        if (DemoMode.enabled) {
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        DspDevice.settle();
        // At most 10 frames of 16 ms, 160 ms of looper time in all, are run, each followed by a
        // settle, and the loop stops early once the main looper has nothing left to do.
        for (int i = 0; i < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            DspDevice.settle();
        }
    }

    private void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types a value and presses Done; the field's text after the reply, or the warning shown. */
    private static String type(View screen, int field, String value) {
        // The toast log is cleared first, so a toast from an earlier step cannot be taken for this
        // one.
        ShadowToast.reset();
        TextView input = screen.findViewById(field);
        input.setText(value);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        // A value that is accepted shows no toast, so the field's text after the reply is
        // returned; a refused one returns the toast text.
        return ShadowToast.getLatestToast() == null ? input.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void crossoverLoadsTheFourOutputsAndWritesATypedLpf() {
        DspDevice dsp = DspDevice.install();
        // Output 3 (address 8): HPF 100 Hz type 8, LPF 1000 Hz type 8, preset 4.
        dsp.setBlock(8, new byte[]{0, 100, 0, 8, (byte) 0xE8, 0x03, 8, 4});
        // Channel 2 is the third output, which the screen reads from address 8 (6 + 2).
        app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).edit()
                .putInt("sp_crossover_channel", 2).commit();
        startLive();
        View screen = open(R.id.button3, CrossoverFragment.class);
        assertEquals("100", text(screen, R.id.txtHPF));
        assertEquals("1000", text(screen, R.id.txtLPF));
        // The frame bytes read as: HPF 100 from bytes 1 and 2, LPF 0x03E8 = 1000 from bytes 4 and
        // 5, types 8 in bytes 3 and 6, and preset 4 in byte 7.
        assertEquals(4, ((MySpinner) screen.findViewById(R.id.spinnerPresetCross)).getSelectedItemPosition());

        // Typing 2000 Hz writes it little-endian into bytes 4 and 5, and the preset byte changes
        // from 4 to 11, with the spinner following it.
        assertEquals("2000", type(screen, R.id.txtLPF, "2000"));
        byte[] stored = dsp.block(8);
        assertEquals(2000, ByteUtils.readBits(stored, 4, 5));
        assertEquals(11, stored[7]);
        assertEquals(11, ((MySpinner) screen.findViewById(R.id.spinnerPresetCross)).getSelectedItemPosition());
    }

    @Test
    public void limiterStepsTheThresholdSwitchesToAutoAndShowsItsActivity() {
        DspDevice dsp = DspDevice.install();
        // Output 1 (address 12): threshold -6.5 dB, attack 2.0, release 32, manual; it limits.
        dsp.setBlock(12, new byte[]{0, 65, 20, 0, 32, 0, 0});
        // Address 22 is the limiter activity; 1 there turns the screen's activity light on.
        dsp.setBlock(22, new byte[]{1});
        startLive();
        View screen = open(R.id.button6, LimiterFragment.class);
        assertEquals("-6.5", text(screen, R.id.txtThres));
        assertEquals("2.0", text(screen, R.id.txtAttack));
        ImageView light = screen.findViewById(R.id.imgLimiterAction);
        assertEquals(R.drawable.limiter_action_true, shadowOf(light.getDrawable()).getCreatedFromResId());

        // One minus step adds 1 to the threshold byte, 65 to 66, which shows as -6.6.
        screen.findViewById(R.id.buttonThresMinus).performClick();
        settle();
        assertEquals(66, dsp.block(12)[1]);
        assertEquals("-6.6", text(screen, R.id.txtThres));

        View auto = screen.findViewById(R.id.switchAuto);
        long now = SystemClock.uptimeMillis();
        // The switch gets a touch-down first and the click then toggles it; byte 6 must become 1
        // and the attack field must show Auto.
        auto.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        auto.performClick();
        settle();
        assertEquals(1, dsp.block(12)[6]);
        assertEquals("Auto", text(screen, R.id.txtAttack));
    }

    @Test
    public void typedCrossoverFrequenciesKeepTheirRangeAndHpfBelowLpf() {
        // HPF 100 and LPF 1000 are written little-endian into an 8-byte record and saved as
        // channel 0 before the demo screen opens.
        byte[] record = new byte[8];
        ByteUtils.writeBits(record, 1, 2, 100);
        ByteUtils.writeBits(record, 4, 5, 1000);
        PreferenceStore.saveCrossover(app, record, 0);
        View screen = openDemo(R.id.button3, CrossoverFragment.class);
        String range = app.getString(R.string.warning_tone);

        // Values 9 and 22001 both get the range warning; 1000 for the HPF equals the LPF and gets
        // the HPF warning, while 999 is kept.
        assertEquals(range, type(screen, R.id.txtHPF, "9"));
        assertEquals(range, type(screen, R.id.txtHPF, "22001"));
        assertEquals(app.getString(R.string.warning_HPF), type(screen, R.id.txtHPF, "1000"));
        assertEquals("999", type(screen, R.id.txtHPF, "999"));
        // With the HPF at 999, an LPF of 999 is not above it and gets the LPF warning.
        assertEquals(app.getString(R.string.warning_LPF), type(screen, R.id.txtLPF, "999"));

        // The HPF + button may meet the LPF but not pass it.
        screen.findViewById(R.id.buttonHPFPlus).performClick();
        // The first press moves 999 to 1000, equal to the LPF; the second leaves it at 1000.
        screen.findViewById(R.id.buttonHPFPlus).performClick();
        assertEquals("1000", text(screen, R.id.txtHPF));

        // An empty LPF is refused, and the HPF 500 typed after it gets the crossover warning.
        assertEquals(app.getString(R.string.edit_text_empty), type(screen, R.id.txtLPF, ""));
        assertEquals(app.getString(R.string.edit_text_cross_lpf), type(screen, R.id.txtHPF, "500"));
        // A rejected number past the int range stays in the field; a valid HPF still gets a warning.
        assertEquals(app.getString(R.string.edit_text_empty), type(screen, R.id.txtLPF, "99999999999"));
        assertEquals(app.getString(R.string.edit_text_cross_lpf), type(screen, R.id.txtHPF, "500"));
        back();
        // After back, the stored record holds the last accepted values: both frequencies 1000 and
        // preset byte 11.
        byte[] kept = PreferenceStore.loadCrossover(app, 0);
        assertEquals(1000, ByteUtils.readBits(kept, 1, 2));
        assertEquals(1000, ByteUtils.readBits(kept, 4, 5));
        assertEquals(11, kept[7]);
    }

    @Test
    public void limiterThresholdUsesTheWholeByteUpTo240AndTypedValuesAreChecked() {
        // Threshold byte 239 shows as -23.9 dB.
        PreferenceStore.saveLimiter(app, new byte[]{0, (byte) 239, 20, 0, 32, 0, 0}, 0);
        View screen = openDemo(R.id.button6, LimiterFragment.class);
        assertEquals("-23.9", text(screen, R.id.txtThres));

        // 240 (-24.0 dB) is above the signed byte range and is still the bottom step.
        screen.findViewById(R.id.buttonThresMinus).performClick();
        // The first press gives 240; the second leaves it at 240, which shows as -24.0.
        screen.findViewById(R.id.buttonThresMinus).performClick();
        assertEquals("-24.0", text(screen, R.id.txtThres));

        String threshold = app.getString(R.string.warning_thres);
        // -24.1 lies below the bottom step and 0.5 above 0, so both get the threshold warning; 0
        // and -24 are kept and shown with one decimal.
        assertEquals(threshold, type(screen, R.id.txtThres, "-24.1"));
        assertEquals(threshold, type(screen, R.id.txtThres, "0.5"));
        assertEquals("0.0", type(screen, R.id.txtThres, "0"));
        assertEquals("-24.0", type(screen, R.id.txtThres, "-24"));
        // 0.05 gets the attack warning; 100 is kept as 100.0, 1601 gets the release warning, and a
        // non-number gets the empty-field warning.
        assertEquals(app.getString(R.string.warning_attack), type(screen, R.id.txtAttack, "0.05"));
        assertEquals("100.0", type(screen, R.id.txtAttack, "100"));
        assertEquals(app.getString(R.string.warning_release), type(screen, R.id.txtRelease, "1601"));
        assertEquals(app.getString(R.string.edit_text_empty), type(screen, R.id.txtRelease, "x"));
        back();
        byte[] kept = PreferenceStore.loadLimiter(app, 0);
        // readBits reads byte 1 unsigned, so the -24 typed last is stored as 240; the attack of
        // 100.0 is stored in tenths, 1000, in bytes 2 and 3.
        assertEquals(240, ByteUtils.readBits(kept, 1, 1));
        assertEquals(1000, ByteUtils.readBits(kept, 2, 3));
    }
}
