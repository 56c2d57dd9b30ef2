package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.device.Host;
import br.com.jalrolia.stx2436.fragments.MainMenuSimplesFragment;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() {
        DemoMode.enabled = false;
    }

    private MainActivity startDemo() {
        DemoMode.enabled = true;
        MainActivity activity = Host.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsTheHomeScreen() {
        MainActivity activity = Host.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findVisibleFragment() instanceof MainMenuSimplesFragment);
        assertEquals("Equalizer", ((TextView) activity.findViewById(R.id.txtTituloEqualizador)).getText().toString());
    }

    @Test
    public void demoPresetChoiceShowsItsName() {
        MainActivity activity = startDemo();
        Button preset = activity.findViewById(R.id.btnPreset);
        assertEquals("Flat", preset.getText().toString());
        preset.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        list.performItemClick(list.getChildAt(7), 7, list.getItemIdAtPosition(7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rock", preset.getText().toString());
    }

    @Test
    public void demoVolumeAndChannelButtonChangeWhatIsShown() {
        MainActivity activity = startDemo();
        SeekBar volume = activity.findViewById(R.id.seekBarVolumeGeral);
        volume.setProgress(40);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals("40 %", ((TextView) activity.findViewById(R.id.lblValorVolumeGeral)).getText().toString());

        ImageButton channel = activity.findViewById(R.id.btnVolumeCanal1);
        assertEquals(R.drawable.level_on, shadowOf(channel.getDrawable()).getCreatedFromResId());
        channel.performClick();
        assertEquals(R.drawable.level_off, shadowOf(channel.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void byteUtilsReadsLittleEndianUnsignedAndWritesLowBits() {
        byte[] frame = {0, (byte) 0xF0, 0x01, (byte) 0xFF};
        assertEquals(0x01F0, ByteUtils.readBits(frame, 1, 2));
        assertEquals(240, ByteUtils.readBits(frame, 1, 1));
        ByteUtils.writeBits(frame, 2, 3, -2);
        assertArrayEquals(new byte[]{0, (byte) 0xF0, (byte) 0xFE, (byte) 0xFF}, frame);
        assertEquals(-2, (short) ByteUtils.readBits(frame, 2, 3));
    }

    @Test
    public void preferenceStoreKeepsTheVolumeFrame() {
        byte[] volume = {0, 55, 1, 2, 3, 4, 0x15};
        PreferenceStore.saveVolume(RuntimeEnvironment.getApplication(), volume);
        assertArrayEquals(volume, PreferenceStore.loadVolume(RuntimeEnvironment.getApplication()));
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
