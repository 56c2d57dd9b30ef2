package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.github.mikephil.charting.charts.LineChart;

import java.time.Duration;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.device.DspDevice;
import br.com.jalrolia.stx2436.device.Host;
import br.com.jalrolia.stx2436.fragments.GenerateContainerFragment;
import br.com.jalrolia.stx2436.fragments.GenerateFreqMainFragment;
import br.com.jalrolia.stx2436.fragments.GenerateSweepFragment;
import br.com.jalrolia.stx2436.fragments.GenerateToneFragment;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;

@RunWith(RobolectricTestRunner.class)
public class GeneratorBatteryTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        DemoMode.enabled = false;
        // Closes the link and lets the device stand-in see it go, so nothing of this test's link
        // reaches the next test.
        controller.pause().stop().destroy();
        DspDevice.settle();
    }

    /** The app connected to the device stand-in and logged in. */
    private DspDevice startLive() {
        DspDevice dsp = DspDevice.install();
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE)
                .edit().putInt("sp_device_pass", DspDevice.DEFAULT_PASSWORD).commit();
        controller = Host.launch();
        activity = controller.get();
        activity.onAddressSelected(DspDevice.ADDRESS);
        DspDevice.settle();
        assertTrue(dsp.loggedIn());
        return dsp;
    }

    private void startDemo() {
        DemoMode.enabled = true;
        controller = Host.launch();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the generator and, from its menu, the tone or sweep screen. */
    private Fragment openGenerator(int button) {
        activity.selectModule(9);
        DspDevice.settle();
        Fragment container = activity.findVisibleFragment();
        assertTrue(container instanceof GenerateContainerFragment);
        container.getView().findViewById(button).performClick();
        DspDevice.settle();
        return container.getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
    }

    private static void type(Fragment screen, int field, String text) {
        TextView view = screen.getView().findViewById(field);
        view.setText(text);
        view.onEditorAction(EditorInfo.IME_ACTION_DONE);
        DspDevice.settle();
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private static int visibility(Fragment screen, int id) {
        return screen.getView().findViewById(id).getVisibility();
    }

    @Test
    public void toneSwitchedOnWithAFrequencyReachesTheDevice() {
        DspDevice dsp = startLive();
        Fragment tone = openGenerator(R.id.buttonGenerateTone);
        assertTrue(tone instanceof GenerateToneFragment);

        type(tone, R.id.txtTone, "440");
        View onOff = tone.getView().findViewById(R.id.switch1);
        onOff.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        onOff.performClick();
        DspDevice.settle();

        assertEquals(440, ByteUtils.readBits(dsp.block(18), 1, 2));
        assertEquals(1, dsp.block(18)[5]);
        assertEquals("440", text(tone, R.id.txtTone));

        // Back returns to the generator's menu before leaving the generator.
        activity.onBackPressed();
        DspDevice.settle();
        assertTrue(activity.findVisibleFragment() instanceof GenerateContainerFragment);
        assertTrue(activity.findVisibleFragment().getChildFragmentManager()
                .findFragmentById(R.id.child_fragment_container) instanceof GenerateFreqMainFragment);
    }

    @Test
    public void startedSweepShowsItsLabelUntilTheDeviceReportsItStopped() {
        DspDevice dsp = startLive();
        Fragment sweep = openGenerator(R.id.buttonGenerateSweep);
        assertTrue(sweep instanceof GenerateSweepFragment);

        sweep.getView().findViewById(R.id.buttonStart).performClick();
        DspDevice.settle();
        assertEquals(1, dsp.block(19)[8]);
        assertEquals(View.VISIBLE, visibility(sweep, R.id.txtSweep));
        assertEquals(View.GONE, visibility(sweep, R.id.buttonStart));

        byte[] stopped = dsp.block(19);
        stopped[8] = 0;
        dsp.setBlock(19, stopped);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DspDevice.settle();
        assertEquals(View.GONE, visibility(sweep, R.id.txtSweep));
        assertEquals(View.VISIBLE, visibility(sweep, R.id.buttonStart));
    }

    @Test
    public void sweepFirstFrameWithGainZeroDrawsTheChart() {
        DspDevice dsp = startLive();
        byte[] block = new byte[9];
        ByteUtils.writeBits(block, 1, 2, 100);
        ByteUtils.writeBits(block, 3, 4, 5000);
        dsp.setBlock(19, block);
        Fragment sweep = openGenerator(R.id.buttonGenerateSweep);
        com.github.mikephil.charting.d.i chart =
                ((LineChart) sweep.getView().findViewById(R.id.chartGenerateSweep)).getData();
        assertEquals("100", chart.xVals.get(1));
        assertEquals("5000", chart.xVals.get(8));
        assertEquals(600f, chart.b(0).c(7).e(), 0f);
    }

    @Test
    public void generatorKeepsItsScreenWhenTheActivityIsRecreated() {
        startDemo();
        openGenerator(R.id.buttonGenerateTone);
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment container = activity.findVisibleFragment();
        assertTrue(container.getChildFragmentManager().findFragmentById(R.id.child_fragment_container)
                instanceof GenerateToneFragment);
        assertEquals(2, container.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backKeyWithNoTouchKeepsTheTypedTone() {
        startDemo();
        Fragment tone = openGenerator(R.id.buttonGenerateTone);
        TextView field = tone.getView().findViewById(R.id.txtTone);
        field.setText("440");
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("440", field.getText().toString());
    }

    @Test
    public void batteryScreenShowsTheDeviceVoltage() {
        DspDevice dsp = startLive();
        dsp.setBlock(20, new byte[]{0x5C, 0x05}); // 1372: 13.72 V
        activity.selectModule(10);
        DspDevice.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        DspDevice.settle();
        assertEquals("13.72 V", ((TextView) activity.findViewById(R.id.txtBatteryValue)).getText().toString());
    }

    @Test
    public void toneRejectsFrequencyAndGainOutsideTheirLimits() {
        startDemo();
        Fragment tone = openGenerator(R.id.buttonGenerateTone);
        // Demo mode starts from the stored frame (nothing stored yet: 1000 Hz, -45.0 dB).
        assertEquals("1000", text(tone, R.id.txtTone));
        assertEquals("-45.0", text(tone, R.id.txtGain));

        type(tone, R.id.txtTone, "9");
        assertEquals(activity.getString(R.string.warning_tone), ShadowToast.getTextOfLatestToast());
        type(tone, R.id.txtTone, "22001");
        assertEquals(activity.getString(R.string.warning_tone), ShadowToast.getTextOfLatestToast());
        type(tone, R.id.txtGain, "0.1");
        assertEquals(activity.getString(R.string.warning_gain), ShadowToast.getTextOfLatestToast());
        type(tone, R.id.txtGain, "-60.1");
        assertEquals(activity.getString(R.string.warning_gain), ShadowToast.getTextOfLatestToast());
        assertEquals(4, ShadowToast.shownToastCount());

        // The limits themselves are taken.
        type(tone, R.id.txtTone, "22000");
        type(tone, R.id.txtGain, "-60");
        assertEquals("22000", text(tone, R.id.txtTone));
        assertEquals("-60.0", text(tone, R.id.txtGain));
        assertEquals(4, ShadowToast.shownToastCount());
        tone.getView().findViewById(R.id.buttonTonePlus).performClick();
        tone.getView().findViewById(R.id.buttonGainMinus).performClick();
        assertEquals("22000", text(tone, R.id.txtTone));
        assertEquals("-60.0", text(tone, R.id.txtGain));
    }

    @Test
    public void sweepStartMayNotGoAboveItsEnd() {
        startDemo();
        Fragment sweep = openGenerator(R.id.buttonGenerateSweep);
        type(sweep, R.id.txtEnd, "1000");
        type(sweep, R.id.txtInitial, "1001");
        assertEquals(activity.getString(R.string.warning_initial), ShadowToast.getTextOfLatestToast());
        type(sweep, R.id.txtInitial, "1000");
        assertEquals("1000", text(sweep, R.id.txtInitial));

        // The Plus button stops at the end, and the end cannot be typed below the start.
        sweep.getView().findViewById(R.id.buttonInitialPlus).performClick();
        DspDevice.settle();
        assertEquals("1000", text(sweep, R.id.txtInitial));
        type(sweep, R.id.txtEnd, "999");
        assertEquals(activity.getString(R.string.warning_end), ShadowToast.getTextOfLatestToast());
    }
}
