package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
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
import br.com.jalrolia.stx2436.device.Host;
import br.com.jalrolia.stx2436.fragments.DelayFragment;
import br.com.jalrolia.stx2436.fragments.LevelFragment;
import br.com.jalrolia.stx2436.fragments.PhaseFragment;
import br.com.jalrolia.stx2436.fragments.RouterFragment;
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

    @After
    public void tearDown() {
        DemoMode.enabled = false;
        ReadOnlyMode.enabled = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app in demo mode and opens a module from the grid the drawer shows. */
    private View openDemo(int gridButton, Class<? extends Fragment> screen) {
        DemoMode.enabled = true;
        activity = Host.launch().get();
        idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.selectNavItem(nav.getMenu().findItem(R.id.nav_modules));
        idle();
        activity.findViewById(gridButton).performClick();
        idle();
        Fragment shown = activity.findVisibleFragment();
        assertTrue(screen.isInstance(shown));
        return shown.getView();
    }

    /** Leaves the screen as the back key does; demo mode stores its block then. */
    private void back() {
        activity.onBackPressed();
        idle();
    }

    private static int icon(View screen, int id) {
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Demo mode: the stored block shows, a change shows at once and is stored on leaving.

    @Test
    public void demoLevelShowsStoredLevelsAndKeepsAToggle() {
        PreferenceStore.saveVolume(app, new byte[]{0, 55, -3, 0, 0, 0, 0x1F});
        View level = openDemo(R.id.button5, LevelFragment.class);
        assertEquals("55 %", text(level, R.id.txtMasterValue));
        assertEquals("-3 dB", text(level, R.id.txtOut0Value));
        assertEquals(42, ((SeekBar) level.findViewById(R.id.seekBarOut1)).getProgress());

        level.findViewById(R.id.btnLevelOut2).performClick();
        assertEquals(R.drawable.level_off, icon(level, R.id.btnLevelOut2));
        back();
        assertEquals(0x1B, PreferenceStore.loadVolume(app)[6]);
    }

    @Test
    public void demoDelayShowsStoredDelayAndKeepsAFineStep() {
        byte[] delay = new byte[9];
        ByteUtils.writeBits(delay, 3, 4, 1000);
        PreferenceStore.saveDelay(app, delay);
        View screen = openDemo(R.id.button7, DelayFragment.class);
        assertEquals("100.0 cm", text(screen, R.id.txtDelayOut1));
        assertEquals(350, ((SeekBar) screen.findViewById(R.id.seekBarDelayOut1)).getProgress());

        screen.findViewById(R.id.buttonPlusOut1).performClick();
        assertEquals("99.5 cm", text(screen, R.id.txtDelayOut1));
        back();
        assertEquals(995, ByteUtils.readBits(PreferenceStore.loadDelay(app), 3, 4));
    }

    @Test
    public void demoPhaseShowsStoredBitsAndKeepsAToggle() {
        PreferenceStore.savePhase(app, new byte[]{0x05});
        View screen = openDemo(R.id.button8, PhaseFragment.class);
        assertEquals(R.drawable.icon_phase, icon(screen, R.id.buttonPhaseOut0));
        assertEquals(R.drawable.icon_phase_0, icon(screen, R.id.buttonPhaseOut1));
        assertEquals(R.drawable.icon_phase, icon(screen, R.id.buttonPhaseOut2));

        screen.findViewById(R.id.buttonPhaseOut1).performClick();
        assertEquals(R.drawable.icon_phase, icon(screen, R.id.buttonPhaseOut1));
        back();
        assertEquals(0x07, PreferenceStore.loadPhase(app)[0]);
    }

    @Test
    public void demoRouterShowsStoredRoutesAndKeepsAChange() {
        PreferenceStore.saveRouting(app, new byte[]{0x24});
        View screen = openDemo(R.id.button4, RouterFragment.class);
        assertEquals(R.drawable.icon_router_a, icon(screen, R.id.buttonRouteOut0));
        assertEquals(R.drawable.icon_router_b, icon(screen, R.id.buttonRouteOut1));
        assertEquals(R.drawable.icon_router, icon(screen, R.id.buttonRouteOut2));

        screen.findViewById(R.id.buttonRouteOut1).performClick();
        assertEquals(R.drawable.icon_router, icon(screen, R.id.buttonRouteOut1));
        back();
        assertEquals(0x28, PreferenceStore.loadRouting(app)[0]);
    }

    // View mode: the stored block shows, the controls stay locked.

    @Test
    public void viewModeShowsThePhaseButLocksIt() {
        ReadOnlyMode.enabled = true;
        PreferenceStore.savePhase(app, new byte[]{0x01});
        View screen = openDemo(R.id.button8, PhaseFragment.class);
        screen.findViewById(R.id.buttonPhaseOut1).performClick();
        assertEquals(R.drawable.icon_phase, icon(screen, R.id.buttonPhaseOut0));
        assertEquals(R.drawable.icon_phase_0, icon(screen, R.id.buttonPhaseOut1));
    }

    // The rules the screens rest on.

    @Test
    public void levelBitIDrivesButtonIAndAToggleFlipsOnlyThatBit() {
        PreferenceStore.saveVolume(app, new byte[]{0, 100, 0, 0, 0, 0, 0x05});
        View level = openDemo(R.id.button5, LevelFragment.class);
        int[] buttons = {R.id.btnLevelMaster, R.id.btnLevelOut1, R.id.btnLevelOut2, R.id.btnLevelOut3, R.id.btnLevelOut4};
        int[] bars = {R.id.seekBarMaster, R.id.seekBarOut1, R.id.seekBarOut2, R.id.seekBarOut3, R.id.seekBarOut4};
        for (int i = 0; i < 5; i++) {
            boolean on = i == 0 || i == 2;
            assertEquals(on ? R.drawable.level_on : R.drawable.level_off, icon(level, buttons[i]));
            assertEquals(on, level.findViewById(bars[i]).isEnabled());
        }
        level.findViewById(R.id.btnLevelOut4).performClick();
        level.findViewById(R.id.btnLevelMaster).performClick();
        back();
        assertEquals(0x14, PreferenceStore.loadVolume(app)[6]);
    }

    @Test
    public void levelFineStepsStopAtTheEnds() {
        PreferenceStore.saveVolume(app, new byte[]{0, 100, 15, -45, 0, 0, 0x1F});
        View level = openDemo(R.id.button5, LevelFragment.class);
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
    public void delayWordsAreLittleEndianAndTheSliderRunsBackwards() {
        View screen = openDemo(R.id.button7, DelayFragment.class);
        byte[] status = {0, (byte) 0xBE, 0x0A, 0, 0, 0x05, 0x01, 0, 0};
        activity.handleResponse(16, status, 0);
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
    public void routerCyclesTwoBitsAnOutputAndLeavesTheOthers() {
        PreferenceStore.saveRouting(app, new byte[]{(byte) 0xE4});
        View screen = openDemo(R.id.button4, RouterFragment.class);
        assertEquals(R.drawable.icon_router, icon(screen, R.id.buttonRouteOut3));
        screen.findViewById(R.id.buttonRouteOut3).performClick();
        assertEquals(R.drawable.icon_router_a, icon(screen, R.id.buttonRouteOut3));
        screen.findViewById(R.id.buttonRouteOut0).performClick();
        screen.findViewById(R.id.buttonRouteOut2).performClick();
        back();
        assertEquals(0x05, PreferenceStore.loadRouting(app)[0]);
        assertFalse(activity.findVisibleFragment() instanceof RouterFragment);
    }
}
