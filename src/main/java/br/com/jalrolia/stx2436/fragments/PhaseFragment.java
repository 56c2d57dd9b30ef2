/*
 * A screen of four phase switches for module 17, each shown by one bit of a one-byte state. Taps
 * are ignored until updateButtons receives data. A tap then flips one bit on a copy, sends the
 * copy with the password, disables the controls and restarts polling, so the next state arrives
 * through updateButtons again. In demo or read-only mode the state comes from PreferenceStore and
 * is passed to onPayloadReceived on start; demo mode saves it again on stop. Read-only mode keeps
 * the controls disabled.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.PreferenceStore;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

public class PhaseFragment extends BaseFragment implements View.OnClickListener {

    private Handler handler;

    /**
     * Button i shows bit i of phaseState[0].
     */
    private ImageButton[] phaseButtons = new ImageButton[4];
    /**
     * Last state from the device or the store; updateButtons replaces it with the array it
     * receives.
     */
    private byte[] phaseState = new byte[1];
    private PhaseEnableTask enableTask;


    public PhaseFragment() {
    }

    /**
     * The BLE flag travels in the arguments bundle so it survives fragment re-creation; onCreate
     * reads it back.
     */
    public static PhaseFragment newInstance(boolean bleSupported) {

        PhaseFragment fragment = new PhaseFragment();
        Bundle args = new Bundle();
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", bleSupported);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bleSupported = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_phase, container, false);

        phaseButtons[0] = (ImageButton) rootView.findViewById(R.id.buttonPhaseOut0);
        phaseButtons[0].setOnClickListener(this);
        phaseButtons[1] = (ImageButton) rootView.findViewById(R.id.buttonPhaseOut1);
        phaseButtons[1].setOnClickListener(this);
        phaseButtons[2] = (ImageButton) rootView.findViewById(R.id.buttonPhaseOut2);
        phaseButtons[2].setOnClickListener(this);
        phaseButtons[3] = (ImageButton) rootView.findViewById(R.id.buttonPhaseOut3);
        phaseButtons[3].setOnClickListener(this);

        // Channel names come from the private "sp_main_app" file, with string resources as
        // defaults.
        SharedPreferences preferences = getActivity().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE);

        TextView txtInput1 = (TextView) rootView.findViewById(R.id.txtPhaseChannel1);
        TextView txtInput2 = (TextView) rootView.findViewById(R.id.txtPhaseChannel2);
        TextView txtInput3 = (TextView) rootView.findViewById(R.id.txtPhaseChannel3);
        TextView txtInput4 = (TextView) rootView.findViewById(R.id.txtPhaseChannel4);

        String channel1Name = preferences.getString("sp_channel_1", getString(R.string.default_name_channel_0));
        String channel2Name = preferences.getString("sp_channel_2", getString(R.string.default_name_channel_1));
        String channel3Name = preferences.getString("sp_channel_3", getString(R.string.default_name_channel_2));
        String channel4Name = preferences.getString("sp_channel_4", getString(R.string.default_name_channel_3));


        // Demo and read-only modes ignore custom names and load the stored phase byte instead of
        // waiting for the device.
        if (DemoMode.enabled || ReadOnlyMode.enabled) {
            channel1Name = getString(R.string.default_name_channel_0);
            channel2Name = getString(R.string.default_name_channel_1);
            channel3Name = getString(R.string.default_name_channel_2);
            channel4Name = getString(R.string.default_name_channel_3);
            phaseState = PreferenceStore.loadPhase(getActivity());
        }


        txtInput1.setText(channel1Name);
        txtInput2.setText(channel2Name);
        txtInput3.setText(channel3Name);
        txtInput4.setText(channel4Name);

        // Module address used by every send from this screen.
        moduleAddress = 17;

        // Taps are ignored until updateButtons runs with fresh data.
        setControlsEnabled(false);

        // In high contrast every button starts with the dark active icon; updateButtons later
        // picks the icon for each bit.
        if (highContrast) {
            for (ImageButton phaseButton : phaseButtons) {
                phaseButton.setImageResource(R.drawable.icon_phase_preto);
            }
            txtInput1.setTextColor(Color.BLACK);
            txtInput2.setTextColor(Color.BLACK);
            txtInput3.setTextColor(Color.BLACK);
            txtInput4.setTextColor(Color.BLACK);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!bleSupported) {
            if (enableTask == null) {
                enableTask = new PhaseEnableTask(this);
            }

            if (handler == null) {
                handler = new Handler();
            }
        }
        // Outside demo and read-only mode this requests the module's data; in those modes it hands
        // phaseState to onPayloadReceived.
        sendPayload(moduleAddress, phaseState);
        // Schedules the first refresh.
        startPolling();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops the handler so the next startPolling creates a fresh one.
        releaseHandler();

        // Only demo mode writes the state back; read-only mode loads it but never saves it.
        if (DemoMode.enabled) {
            PreferenceStore.savePhase(getActivity(), phaseState);
        }
    }


    @Override
    public void onClick(View view) {

        // Blocks taps before the first data arrives and between a sent change and the next update.
        if(!controlsEnabled) {
            return;
        }

        int channel = 0;
        switch (view.getId()) {
            case R.id.buttonPhaseOut0:
                channel = 0;
                break;
            case R.id.buttonPhaseOut1:
                channel = 1;
                break;
            case R.id.buttonPhaseOut2:
                channel = 2;
                break;
            case R.id.buttonPhaseOut3:
                channel = 3;
                break;
            default:
                return;
        }

        togglePhase(channel);
    }

    public void updateButtons(byte[] payload) {

        setControlsEnabled(true);
        for (int i = 0; i < 4; i++) {

            // Uses bit i of the first byte: payload[0] = 0b0101 marks channels 0 and 2 active.
            boolean active = ((payload[0] >> i) & 0x01) > 0;
            if (active) {
                if (highContrast) {
                    phaseButtons[i].setImageResource(R.drawable.icon_phase_preto);
                } else {
                    phaseButtons[i].setImageResource(R.drawable.icon_phase);
                }
            } else {
                if (highContrast) {
                    phaseButtons[i].setImageResource(R.drawable.icon_phase_0_preto);
                } else {
                    phaseButtons[i].setImageResource(R.drawable.icon_phase_0);
                }
            }
        }

        // Keeps the caller's array itself, so later toggles copy from it.
        phaseState = payload;
    }

    public void applyPhaseState(byte[] payload) {
        updateButtons(payload);
    }

    // Flips the phase bit of the given channel on a copy of the current state
    private void togglePhase(int channel) {

        int mask = 1 << channel;
        // Works on a copy, so phaseState changes only when updateButtons receives the reply.
        byte[] mods = new byte[1];
        for (int i = 0; i < 1; i++) {
            mods[i] = phaseState[i];
        }

        // Clears the bit if set and sets it if clear, which is a plain flip. Channel 2 on 0b0001
        // gives mask 0b0100 and sends 0b0101.
        if ((mods[0] & mask) > 0) {
            mods[0] ^= mask;
        } else {
            mods[0] |= mask;
        }
        // Uses sendBytes rather than sendCommandByte, so byte 0 stays the state instead of being
        // replaced with an index.
        sendBytes(mods, true);
    }

    public void setControlsEnabled(boolean enable) {
        // Read-only mode forces false whatever is requested.
        controlsEnabled = ReadOnlyMode.enabled ? false : enable;
    }

    @Override
    public void sendBytes(byte[] payload, boolean withPassword) {

        // After a protected send the buttons stay disabled until the next updateButtons call, and
        // polling is scheduled to fetch it.
        if (withPassword) {
            setControlsEnabled(false);
            startPolling();
        }
        super.sendBytes(payload, withPassword);
    }
}
