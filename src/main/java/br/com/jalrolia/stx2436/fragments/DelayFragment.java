/*
 * Drives four output delays of a device module at address 0x10, each through one seek bar and a
 * pair of step buttons. A 9-byte status array holds the four delays as little-endian 16-bit values
 * in bytes 1–8. A user change copies that array, patches one pair and sends the copy through
 * sendCommandByte. applyStatus takes a payload back, moves the bars and labels to it and makes it
 * the new status. The bars start locked and only applyStatus unlocks them. Lifting a finger defers
 * a final send through DelayUpdater on a Handler, which locks the bars again and starts polling.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MySeekBar;
import br.com.jalrolia.stx2436.utils.PreferenceStore;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

public class DelayFragment extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Created once in onStart and reused; it holds the bar whose value is sent after a finger
     * lift.
     */
    private DelayUpdater updater;
    /**
     * Indexed by output 0–3. A progress p stands for a delay value of 2750 − 5p, and the labels
     * show that value divided by 10 as centimetres.
     */
    private MySeekBar seekBars[] = new MySeekBar[4];
    private TextView delayLabels[] = new TextView[4];
    /**
     * Fine-step containers; updateFineVisibility keeps only the one of the output last sent
     * visible.
     */
    private FrameLayout fineContainer0;
    private FrameLayout fineContainer1;
    private FrameLayout fineContainer2;
    private FrameLayout fineContainer3;
    /**
     * Last known status. Byte 0 is carried into every send unchanged, and bytes 1–8 are the
     * low/high byte pairs of outputs 0–3. It is replaced as a whole, by applyStatus or by the
     * demo/read-only load, and never edited in place.
     */
    private byte[] statusBytes = new byte[9];
    /**
     * Created in onStart if missing; it runs the deferred DelayUpdater.
     */
    private Handler handler;
    /**
     * Counts user progress changes during a drag so that only some of them are sent.
     */
    private int stepCounter = 0;

    /**
     * The flag goes into the arguments so that onCreate can read it back, also when the system
     * recreates the fragment.
     */
    public static DelayFragment newInstance(boolean bleSupported) {
        DelayFragment fragment = new DelayFragment();
        Bundle args = new Bundle();
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", bleSupported);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to false if the key is missing.
        bleSupported = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_delay, container, false);
        seekBars[0] = (MySeekBar) rootView.findViewById(R.id.seekBarDelayOut0);
        seekBars[0].setOnSeekBarChangeListener(this);
        seekBars[0].setOnTouchListener(this);
        seekBars[1] = (MySeekBar) rootView.findViewById(R.id.seekBarDelayOut1);
        seekBars[1].setOnSeekBarChangeListener(this);
        seekBars[1].setOnTouchListener(this);
        seekBars[2] = (MySeekBar) rootView.findViewById(R.id.seekBarDelayOut2);
        seekBars[2].setOnSeekBarChangeListener(this);
        seekBars[2].setOnTouchListener(this);
        seekBars[3] = (MySeekBar) rootView.findViewById(R.id.seekBarDelayOut3);
        seekBars[3].setOnSeekBarChangeListener(this);
        seekBars[3].setOnTouchListener(this);
        delayLabels[0] = (TextView) rootView.findViewById(R.id.txtDelayOut0);
        delayLabels[1] = (TextView) rootView.findViewById(R.id.txtDelayOut1);
        delayLabels[2] = (TextView) rootView.findViewById(R.id.txtDelayOut2);
        delayLabels[3] = (TextView) rootView.findViewById(R.id.txtDelayOut3);

        // Show the names of the channels from SharedPreferences
        SharedPreferences shared = getActivity().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE);
        TextView txtDelayChannel1 = (TextView) rootView.findViewById(R.id.txtDelayChannel1);
        TextView txtDelayChannel2 = (TextView) rootView.findViewById(R.id.txtDelayChannel2);
        TextView txtDelayChannel3 = (TextView) rootView.findViewById(R.id.txtDelayChannel3);
        TextView txtDelayChannel4 = (TextView) rootView.findViewById(R.id.txtDelayChannel4);
        String sp_channel_1 = shared.getString("sp_channel_1", getString(R.string.default_name_channel_0));
        String sp_channel_2 = shared.getString("sp_channel_2", getString(R.string.default_name_channel_1));
        String sp_channel_3 = shared.getString("sp_channel_3", getString(R.string.default_name_channel_2));
        String sp_channel_4 = shared.getString("sp_channel_4", getString(R.string.default_name_channel_3));

        // In demo or read-only mode the stored channel names are ignored, and the status comes
        // from local storage instead of the freshly allocated array.
        if (DemoMode.enabled || ReadOnlyMode.enabled) {
            sp_channel_1 = getString(R.string.default_name_channel_0);
            sp_channel_2 = getString(R.string.default_name_channel_1);
            sp_channel_3 = getString(R.string.default_name_channel_2);
            sp_channel_4 = getString(R.string.default_name_channel_3);
            // Load the status array
            statusBytes = PreferenceStore.loadDelay(getActivity());
        }

        // Show the name of the channel from SharedPreferences, or use the default name
        txtDelayChannel1.setText(sp_channel_1);
        txtDelayChannel2.setText(sp_channel_2);
        txtDelayChannel3.setText(sp_channel_3);
        txtDelayChannel4.setText(sp_channel_4);

        // Enable "Marquee" for "TextViews"
        txtDelayChannel1.setSelected(true);
        txtDelayChannel2.setSelected(true);
        txtDelayChannel3.setSelected(true);
        txtDelayChannel4.setSelected(true);

        // Passed to sendPayload in onStart, so it must be set before the fragment starts.
        moduleAddress = 16; //0x10
        // The bars stay locked until applyStatus unlocks them, so nothing is sent from a status
        // that has not been applied yet.
        setSeekBarsEnabled(false);

        // High-contrast mode turns the labels, channel names, fine labels and bar thumbs black.
        if (highContrast == true) {
            for (int i = 0; i < 4; i++) {
                delayLabels[i].setTextColor(Color.BLACK);
                seekBars[i].setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.level_on_preto));
            }
            txtDelayChannel1.setTextColor(Color.BLACK);
            txtDelayChannel2.setTextColor(Color.BLACK);
            txtDelayChannel3.setTextColor(Color.BLACK);
            txtDelayChannel4.setTextColor(Color.BLACK);

            //fine
            TextView fine0 = (TextView) rootView.findViewById(R.id.txtDelayFineOut0);
            TextView fine1 = (TextView) rootView.findViewById(R.id.txtDelayFineOut1);
            TextView fine2 = (TextView) rootView.findViewById(R.id.txtDelayFineOut2);
            TextView fine3 = (TextView) rootView.findViewById(R.id.txtDelayFineOut3);
            fine0.setTextColor(Color.BLACK);
            fine1.setTextColor(Color.BLACK);
            fine2.setTextColor(Color.BLACK);
            fine3.setTextColor(Color.BLACK);
        }

        fineContainer0 = (FrameLayout) rootView.findViewById(R.id.delayFineOut0);
        fineContainer1 = (FrameLayout) rootView.findViewById(R.id.delayFineOut1);
        fineContainer2 = (FrameLayout) rootView.findViewById(R.id.delayFineOut2);
        fineContainer3 = (FrameLayout) rootView.findViewById(R.id.delayFineOut3);

        Button bm0 = (Button) rootView.findViewById(R.id.buttonMinusOut0);
        Button bp0 = (Button) rootView.findViewById(R.id.buttonPlusOut0);
        Button bm1 = (Button) rootView.findViewById(R.id.buttonMinusOut1);
        Button bp1 = (Button) rootView.findViewById(R.id.buttonPlusOut1);
        Button bm2 = (Button) rootView.findViewById(R.id.buttonMinusOut2);
        Button bp2 = (Button) rootView.findViewById(R.id.buttonPlusOut2);
        Button bm3 = (Button) rootView.findViewById(R.id.buttonMinusOut3);
        Button bp3 = (Button) rootView.findViewById(R.id.buttonPlusOut3);
        bm0.setOnClickListener(this);
        bp0.setOnClickListener(this);
        bm1.setOnClickListener(this);
        bp1.setOnClickListener(this);
        bm2.setOnClickListener(this);
        bp2.setOnClickListener(this);
        bm3.setOnClickListener(this);
        bp3.setOnClickListener(this);
        // The minus buttons (<<<<) add 5 to the delay, which moves the bar one step toward 0. The
        // plus buttons (>>>>) take 5 off.
        bm0.setText("<<<<");
        bp0.setText(">>>>");
        bm1.setText("<<<<");
        bp1.setText(">>>>");
        bm2.setText("<<<<");
        bp2.setText(">>>>");
        bm3.setText("<<<<");
        bp3.setText(">>>>");

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lazy creation keeps the same instances across stop/start cycles.
        if (handler == null)
            handler = new Handler();
        if (updater == null)
            updater = new DelayUpdater(this);
        // In demo or read-only mode this is the stored status. Otherwise it is the freshly
        // allocated array or the last payload applied.
        sendPayload(moduleAddress, statusBytes);
        startPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseHandler();
        // Only demo mode writes the status back; read-only mode loads it in onCreateView but never
        // saves it.
        if (DemoMode.enabled) {
            PreferenceStore.saveDelay(getActivity(), statusBytes);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes made by setProgress in applyStatus arrive with fromUser false, so they are not
        // sent back to the device.
        if (fromUser == true) {
            // Only every third user change is sent while dragging
            if (stepCounter == 3) {
                // The counter starts at 0, so the first send happens on the fourth change (counts
                // 0, 1 and 2 only increment). After that, the reset to 0 and the increment to 1
                // make every third change send. updatePanel is false, so the bars stay usable
                // during the drag.
                sendDelay(bar, progress, false);
                stepCounter = 0;
            }
            stepCounter++;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast relies on this listener being set only on the MySeekBar views, as onCreateView
        // does.
        MySeekBar bar = (MySeekBar) v;
        switch (v.getId()) {
            case R.id.seekBarDelayOut0:
            case R.id.seekBarDelayOut1:
            case R.id.seekBarDelayOut2:
            case R.id.seekBarDelayOut3:
                switch (event.getAction()) {

                    // On lift, the bar's final value is sent 50 ms later with panel update, and
                    // the bars are locked right away. A drag whose thinned-out sends skipped the
                    // last position therefore still ends on the value where the finger left.
                    case MotionEvent.ACTION_UP:
                        if (bleSupported) {
                            updater.setSeekBar(bar);
                            handler.postDelayed(updater, 50L);
                            setSeekBarsEnabled(false);
                        } else {
                            updater.setSeekBar(bar);
                            handler.postDelayed(updater, 50L);
                            setSeekBarsEnabled(false);
                        }
                        break;
                }
                break;
        }
        // Returning false lets the seek bar also handle the touch itself, so dragging still moves
        // the thumb.
        return false;
    }

    /**
     * One of the seekBars changed, so sends a command
     *
     * @param bar  Which SeekBar was changed
     * @param updatePanel Whether to lock the controls and start polling before sending
     */
    public void sendDelay(SeekBar bar, int progress, boolean updatePanel) {
        // Example: progress 100 gives 2750 − 500 = 2250. That is stored as low byte 0xCA and high
        // byte 0x08 and shown as 225.0 cm. Progress 0 gives 2750, and progress 550 gives 0.
        int delayValue = (2750 - (progress * 5));
        // Works on a copy, so statusBytes changes only when a status is applied. The copy loop
        // needs statusBytes to hold at most 9 entries.
        byte[] temp = new byte[9];
        int i = 0;

        for (byte b : statusBytes) {
            temp[i] = b;
            i++;
        }

        // Each case patches only its own output's byte pair and passes that pair's low-byte index
        // to sendCommandByte. An unknown id sends nothing.
        switch (bar.getId()) {
            case R.id.seekBarDelayOut0:
                temp[1] = (byte) (delayValue & 0xFF);
                temp[2] = (byte) ((delayValue >> 8) & 0xFF);
                delayLabels[0].setText(String.valueOf(delayValue / 10f) + " cm");
                sendCommandByte(temp, 1, updatePanel);
                updateFineVisibility(R.id.seekBarDelayOut0);
                break;
            case R.id.seekBarDelayOut1:
                temp[3] = (byte) (delayValue & 0xFF);
                temp[4] = (byte) ((delayValue >> 8) & 0xFF);
                delayLabels[1].setText(String.valueOf(delayValue / 10f) + " cm");
                sendCommandByte(temp, 3, updatePanel);
                updateFineVisibility(R.id.seekBarDelayOut1);
                break;
            case R.id.seekBarDelayOut2:
                temp[5] = (byte) (delayValue & 0xFF);
                temp[6] = (byte) ((delayValue >> 8) & 0xFF);
                delayLabels[2].setText(String.valueOf(delayValue / 10f) + " cm");
                sendCommandByte(temp, 5, updatePanel);
                updateFineVisibility(R.id.seekBarDelayOut2);
                break;
            case R.id.seekBarDelayOut3:
                temp[7] = (byte) (delayValue & 0xFF);
                temp[8] = (byte) ((delayValue >> 8) & 0xFF);
                delayLabels[3].setText(String.valueOf(delayValue / 10f) + " cm");
                sendCommandByte(temp, 7, updatePanel);
                updateFineVisibility(R.id.seekBarDelayOut3);
                break;
        }
    }

    /**
     * Shows the fine container of the given bar and hides the other three; an unknown id hides all
     * four.
     */
    private void updateFineVisibility(int seekBarId) {
        int v0 = View.INVISIBLE, v1 = View.INVISIBLE, v2 = View.INVISIBLE, v3 = View.INVISIBLE;
        switch (seekBarId) {
            case R.id.seekBarDelayOut0:
                v0 = View.VISIBLE;
                break;
            case R.id.seekBarDelayOut1:
                v1 = View.VISIBLE;
                break;
            case R.id.seekBarDelayOut2:
                v2 = View.VISIBLE;
                break;
            case R.id.seekBarDelayOut3:
                v3 = View.VISIBLE;
                break;
        }
        fineContainer0.setVisibility(v0);
        fineContainer1.setVisibility(v1);
        fineContainer2.setVisibility(v2);
        fineContainer3.setVisibility(v3);
    }

    /**
     * Needs at least 9 bytes. Decoding inverts sendDelay with integer division: delay 2250 gives
     * progress 100, and 2247 gives 550 − 449 = 101. The label still shows the exact 224.7 cm, even
     * though the bar is rounded.
     */
    public void applyStatus(byte[] payload) {
        // Out 0
        int delay = ((payload[2] & 0xff) << 8) | (payload[1] & 0xff);
        seekBars[0].setProgress(550 - (delay / 5));
        delayLabels[0].setText(String.valueOf(delay / 10f) + " cm");
        // Out 1
        delay = ((payload[4] & 0xff) << 8) | (payload[3] & 0xff);
        seekBars[1].setProgress(550 - (delay / 5));
        delayLabels[1].setText(String.valueOf(delay / 10f) + " cm");
        // Out 2
        delay = ((payload[6] & 0xff) << 8) | (payload[5] & 0xff);
        seekBars[2].setProgress(550 - (delay / 5));
        delayLabels[2].setText(String.valueOf(delay / 10f) + " cm");
        // Out 3
        delay = ((payload[8] & 0xff) << 8) | (payload[7] & 0xff);
        seekBars[3].setProgress(550 - (delay / 5));
        delayLabels[3].setText(String.valueOf(delay / 10f) + " cm");
        // Save the status
        statusBytes = payload;
        // Enable touch on the seek bars
        setSeekBarsEnabled(true);
    }

    /**
     * Applies the payload exactly as applyStatus does.
     */
    public void refreshStatus(byte[] payload) {
        applyStatus(payload);
    }

    /**
     * Sends the command to the device.
     * Always calls the superclass.
     */
    @Override
    public void sendCommandByte(byte[] bytes, int index, boolean updatePanel) {
        // With updatePanel, the bars are locked and polling started before the command goes out, so
        // no further input is taken until applyStatus unlocks them.
        if (updatePanel) {
            setSeekBarsEnabled(false);
            startPolling();
        }
        // The base class performs the actual send and also receives updatePanel.
        super.sendCommandByte(bytes, index, updatePanel);
    }

    /**
     * Read-only mode overrides any request and keeps the bars locked. controlsEnabled mirrors the
     * result, and onClick uses it to decide whether to ignore the step buttons.
     */
    public void setSeekBarsEnabled(boolean en) {
        if (ReadOnlyMode.enabled == true)
            en = false;
        seekBars[0].setTouch(en);
        seekBars[1].setTouch(en);
        seekBars[2].setTouch(en);
        seekBars[3].setTouch(en);
        controlsEnabled = en;
    }

    @Override
    public void onClick(View v) {
        // Step clicks are ignored while the bars are locked, for example between a send with panel
        // update and the next applied status.
        if (!controlsEnabled)
            return;
        // Same copy-and-patch as sendDelay, with the same limit of 9 entries in statusBytes.
        byte[] temp = new byte[9];
        int i = 0;

        for (byte b : statusBytes) {
            temp[i] = b;
            i++;
        }
        switch (v.getId()) {
            case R.id.buttonMinusOut0:
                // Minus adds 5 to the delay the bar currently shows. At progress 1 this gives 2745
                // + 5 = 2750, which is sent. At progress 0 it gives 2755, and the click is
                // dropped.
                int valueMinus0 = (2750 - (seekBars[0].getProgress() * 5)) + 5;
                if (valueMinus0 > 2750)
                    return;
                temp[1] = (byte) (valueMinus0 & 0xFF);
                temp[2] = (byte) ((valueMinus0 >> 8) & 0xFF);
                // The label is not changed here; it updates when applyStatus handles the next
                // status, since updatePanel locks the bars and starts polling.
                sendCommandByte(temp, 1, true);
                break;
            case R.id.buttonPlusOut0:
                // Plus takes 5 off. At progress 550 the result would be −5, so the click is
                // dropped.
                int valuePlus0 = (2750 - (seekBars[0].getProgress() * 5)) - 5;
                if (valuePlus0 < 0)
                    return;
                temp[1] = (byte) (valuePlus0 & 0xFF);
                temp[2] = (byte) ((valuePlus0 >> 8) & 0xFF);
                sendCommandByte(temp, 1, true);
                break;

            case R.id.buttonMinusOut1:
                // Same bounds as output 0, applied to bytes 3–4.
                int valueMinus1 = (2750 - (seekBars[1].getProgress() * 5)) + 5;
                if (valueMinus1 > 2750)
                    return;
                temp[3] = (byte) (valueMinus1 & 0xFF);
                temp[4] = (byte) ((valueMinus1 >> 8) & 0xFF);
                sendCommandByte(temp, 3, true);
                break;
            case R.id.buttonPlusOut1:
                int valuePlus1 = (2750 - (seekBars[1].getProgress() * 5)) - 5;
                if (valuePlus1 < 0)
                    return;
                temp[3] = (byte) (valuePlus1 & 0xFF);
                temp[4] = (byte) ((valuePlus1 >> 8) & 0xFF);
                sendCommandByte(temp, 3, true);
                break;

            case R.id.buttonMinusOut2:
                // Same bounds as output 0, applied to bytes 5–6.
                int valueMinus2 = (2750 - (seekBars[2].getProgress() * 5)) + 5;
                if (valueMinus2 > 2750)
                    return;
                temp[5] = (byte) (valueMinus2 & 0xFF);
                temp[6] = (byte) ((valueMinus2 >> 8) & 0xFF);
                sendCommandByte(temp, 5, true);
                break;
            case R.id.buttonPlusOut2:
                int valuePlus2 = (2750 - (seekBars[2].getProgress() * 5)) - 5;
                if (valuePlus2 < 0)
                    return;
                temp[5] = (byte) (valuePlus2 & 0xFF);
                temp[6] = (byte) ((valuePlus2 >> 8) & 0xFF);
                sendCommandByte(temp, 5, true);
                break;

            case R.id.buttonMinusOut3:
                // Same bounds as output 0, applied to bytes 7–8.
                int valueMinus3 = (2750 - (seekBars[3].getProgress() * 5)) + 5;
                if (valueMinus3 > 2750)
                    return;
                temp[7] = (byte) (valueMinus3 & 0xFF);
                temp[8] = (byte) ((valueMinus3 >> 8) & 0xFF);
                sendCommandByte(temp, 7, true);
                break;
            case R.id.buttonPlusOut3:
                int valuePlus3 = (2750 - (seekBars[3].getProgress() * 5)) - 5;
                if (valuePlus3 < 0)
                    return;
                temp[7] = (byte) (valuePlus3 & 0xFF);
                temp[8] = (byte) ((valuePlus3 >> 8) & 0xFF);
                sendCommandByte(temp, 7, true);
                break;
        }
    }

}
