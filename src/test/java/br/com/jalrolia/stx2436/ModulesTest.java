package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.device.DspDevice;
import br.com.jalrolia.stx2436.device.Host;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.PreferenceStore;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

/**
 * The module grid and the level, delay, phase and router screens, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private DspDevice dsp;

    @After
    public void tearDown() {
        DemoMode.enabled = false;
        ReadOnlyMode.enabled = false;
    }

    /** Runs what is due: with the device, until it has answered too. */
    private void settle() {
        if (dsp != null) {
            DspDevice.settle();
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens a module from the grid that the drawer's Modules item shows. */
    private View openFromGrid(int gridButton) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.selectNavItem(nav.getMenu().findItem(R.id.nav_modules));
        settle();
        activity.findViewById(gridButton).performClick();
        settle();
        return activity.findVisibleFragment().getView();
    }

    private View openDemo(int gridButton) {
        DemoMode.enabled = true;
        activity = Host.launch().get();
        return openFromGrid(gridButton);
    }

    /** Links the app to the device stand-in holding the block and logs in first. */
    private View openLive(int gridButton, int index, byte... block) {
        dsp = DspDevice.install().setBlock(index, block);
        app.getSharedPreferences("sp_main_app", Context.MODE_PRIVATE).edit()
                .putInt("sp_device_pass", DspDevice.DEFAULT_PASSWORD).commit();
        activity = Host.launch().get();
        activity.onAddressSelected(DspDevice.ADDRESS);
        DspDevice.settle();
        return openFromGrid(gridButton);
    }

    /** Taps a view and waits for the device's answer. */
    private void tap(View screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Leaves the screen as the back key does; demo mode stores its block then. */
    private void back() {
        activity.onBackPressed();
        settle();
    }

    private static int icon(View screen, int id) {
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Live: the device's block shows; a change is written to it and shown after its answer.

    @Test
    public void liveLevelReadsTheDeviceAndWritesAToggle() {
        View level = openLive(R.id.button5, 11, new byte[]{0, 73, -3, 0, 0, 0, 0x1F});
        assertEquals("73 %", text(level, R.id.txtMasterValue));
        assertEquals("-3 dB", text(level, R.id.txtOut0Value));
        tap(level, R.id.btnLevelOut2);
        assertEquals(0x1B, dsp.block(11)[6]);
        assertEquals(R.drawable.level_off, icon(level, R.id.btnLevelOut2));
    }

    @Test
    public void liveDelayReadsTheDeviceAndWritesAFineStep() {
        View screen = openLive(R.id.button7, 16, new byte[]{0, (byte) 0xE8, 0x03});
        assertEquals("100.0 cm", text(screen, R.id.txtDelayOut0));
        tap(screen, R.id.buttonPlusOut0);
        assertEquals(995, ByteUtils.readBits(dsp.block(16), 1, 2));
        assertEquals("99.5 cm", text(screen, R.id.txtDelayOut0));
    }

    @Test
    public void livePhaseReadsTheDeviceAndWritesAToggle() {
        View screen = openLive(R.id.button8, 17, new byte[]{0x05});
        assertEquals(R.drawable.icon_phase_0, icon(screen, R.id.buttonPhaseOut1));
        tap(screen, R.id.buttonPhaseOut1);
        assertEquals(0x07, dsp.block(17)[0]);
        assertEquals(R.drawable.icon_phase, icon(screen, R.id.buttonPhaseOut1));
    }

    @Test
    public void liveRouterReadsTheDeviceAndWritesARoute() {
        View screen = openLive(R.id.button4, 10, new byte[]{0x24});
        assertEquals(R.drawable.icon_router_b, icon(screen, R.id.buttonRouteOut1));
        tap(screen, R.id.buttonRouteOut1);
        assertEquals(0x28, dsp.block(10)[0]);
        assertEquals(R.drawable.icon_router, icon(screen, R.id.buttonRouteOut1));
    }

    // Demo mode: the stored block shows, a change shows at once and is stored on leaving; with
    // the rules the screens rest on.

    @Test
    public void demoLevelBitIDrivesButtonIAndAToggleFlipsOnlyThatBit() {
        PreferenceStore.saveVolume(app, new byte[]{0, 55, -3, 0, 0, 0, 0x05});
        View level = openDemo(R.id.button5);
        assertEquals("55 %", text(level, R.id.txtMasterValue));
        assertEquals(42, ((SeekBar) level.findViewById(R.id.seekBarOut1)).getProgress());
        int[] buttons = {R.id.btnLevelMaster, R.id.btnLevelOut1, R.id.btnLevelOut2, R.id.btnLevelOut3, R.id.btnLevelOut4};
        int[] bars = {R.id.seekBarMaster, R.id.seekBarOut1, R.id.seekBarOut2, R.id.seekBarOut3, R.id.seekBarOut4};
        for (int i = 0; i < 5; i++) {
            boolean on = i == 0 || i == 2;
            assertEquals(on ? R.drawable.level_on : R.drawable.level_off, icon(level, buttons[i]));
            assertEquals(on, level.findViewById(bars[i]).isEnabled());
        }
        level.findViewById(R.id.btnLevelOut4).performClick();
        level.findViewById(R.id.btnLevelMaster).performClick();
        assertEquals(R.drawable.level_off, icon(level, R.id.btnLevelMaster));
        back();
        assertEquals(0x14, PreferenceStore.loadVolume(app)[6]);
    }

    @Test
    public void levelFineStepsStopAtTheEnds() {
        PreferenceStore.saveVolume(app, new byte[]{0, 100, 15, -45, 0, 0, 0x1F});
        View level = openDemo(R.id.button5);
        level.findViewById(R.id.buttonPlusMaster).performClick();
        level.findViewById(R.id.buttonPlusOut0).performClick();
        level.findViewById(R.id.buttonMinusOut1).performClick();
        assertEquals("100 %", text(level, R.id.txtMasterValue));
        assertEquals("15 dB", text(level, R.id.txtOut0Value));
        assertEquals("-45 dB", text(level, R.id.txtOut1Value));
        level.findViewById(R.id.buttonMinusOut0).performClick();
        assertEquals("14 dB", text(level, R.id.txtOut0Value));
    }

    @Test
    public void demoDelayWordsAreLittleEndianAndTheSliderRunsBackwards() {
        PreferenceStore.saveDelay(app, new byte[]{0, (byte) 0xBE, 0x0A, 0, 0, 0x05, 0x01, 0, 0});
        View screen = openDemo(R.id.button7);
        SeekBar out0 = screen.findViewById(R.id.seekBarDelayOut0);
        assertEquals(0, out0.getProgress());
        assertEquals("275.0 cm", text(screen, R.id.txtDelayOut0));
        assertEquals(550, ((SeekBar) screen.findViewById(R.id.seekBarDelayOut1)).getProgress());
        assertEquals(498, ((SeekBar) screen.findViewById(R.id.seekBarDelayOut2)).getProgress());
        assertEquals("26.1 cm", text(screen, R.id.txtDelayOut2));

        // Past either end a fine step is refused.
        screen.findViewById(R.id.buttonMinusOut0).performClick();
        screen.findViewById(R.id.buttonPlusOut1).performClick();
        assertEquals("275.0 cm", text(screen, R.id.txtDelayOut0));
        assertEquals("0.0 cm", text(screen, R.id.txtDelayOut1));

        // A released slider sends its position 50 ms later.
        out0.setProgress(100);
        ((View.OnTouchListener) activity.findVisibleFragment()).onTouch(out0,
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("225.0 cm", text(screen, R.id.txtDelayOut0));
        back();
        byte[] stored = PreferenceStore.loadDelay(app);
        assertEquals((byte) 0xCA, stored[1]);
        assertEquals(0x08, stored[2]);
    }

    @Test
    public void demoPhaseShowsStoredBitsAndKeepsAToggle() {
        PreferenceStore.savePhase(app, new byte[]{0x05});
        View screen = openDemo(R.id.button8);
        assertEquals(R.drawable.icon_phase, icon(screen, R.id.buttonPhaseOut2));
        assertEquals(R.drawable.icon_phase_0, icon(screen, R.id.buttonPhaseOut1));
        screen.findViewById(R.id.buttonPhaseOut1).performClick();
        assertEquals(R.drawable.icon_phase, icon(screen, R.id.buttonPhaseOut1));
        back();
        assertEquals(0x07, PreferenceStore.loadPhase(app)[0]);
    }

    @Test
    public void viewModeShowsThePhaseButLocksIt() {
        ReadOnlyMode.enabled = true;
        PreferenceStore.savePhase(app, new byte[]{0x01});
        View screen = openDemo(R.id.button8);
        screen.findViewById(R.id.buttonPhaseOut1).performClick();
        assertEquals(R.drawable.icon_phase, icon(screen, R.id.buttonPhaseOut0));
        assertEquals(R.drawable.icon_phase_0, icon(screen, R.id.buttonPhaseOut1));
    }

    @Test
    public void demoRouterCyclesTwoBitsAnOutputAndLeavesTheOthers() {
        PreferenceStore.saveRouting(app, new byte[]{(byte) 0xE4});
        View screen = openDemo(R.id.button4);
        assertEquals(R.drawable.icon_router_a, icon(screen, R.id.buttonRouteOut0));
        assertEquals(R.drawable.icon_router_b, icon(screen, R.id.buttonRouteOut1));
        assertEquals(R.drawable.icon_router, icon(screen, R.id.buttonRouteOut2));
        assertEquals(R.drawable.icon_router, icon(screen, R.id.buttonRouteOut3));
        screen.findViewById(R.id.buttonRouteOut3).performClick();
        assertEquals(R.drawable.icon_router_a, icon(screen, R.id.buttonRouteOut3));
        screen.findViewById(R.id.buttonRouteOut0).performClick();
        screen.findViewById(R.id.buttonRouteOut2).performClick();
        back();
        assertEquals(0x05, PreferenceStore.loadRouting(app)[0]);
    }
}
