/*
 * Edits a crossover for four channels, where each channel has a high-pass and a low-pass filter,
 * each with a type and a frequency, plus a preset number. Each channel's settings are an 8-byte
 * array in channelData. onResume walks addresses 6 to 9 through sendPayload and
 * onChannelDataReceived, and updateControls then fills the spinners, fields and chart from the
 * selected channel. Each edit copies that channel's bytes, changes one field, sets the preset
 * byte, and goes out through sendCommandByte, which locks the controls until the next
 * updateControls. Preset 11 is a per-channel custom slot; variant 1 keeps it in shared
 * preferences.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MyEditText;
import br.com.jalrolia.stx2436.utils.MySpinner;
import br.com.jalrolia.stx2436.utils.PreferenceStore;
import br.com.jalrolia.stx2436.utils.ProductVariant;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

import com.github.mikephil.charting.c.k;
import com.github.mikephil.charting.c.l;
import com.github.mikephil.charting.c.m;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.h;
import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.d.j;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for buttons, spinner touches, spinner selections, checkboxes
 * and keyboard actions, so each callback switches on the view id to find the control that fired.
 */
public class CrossoverFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, CheckBox.OnCheckedChangeListener, TextView.OnEditorActionListener {

    private MySpinner channelSpinner, presetSpinner, lpfTypeSpinner, hpfTypeSpinner;
    private MyEditText hpfEdit, lpfEdit;
    private Button lpfMinusButton, lpfPlusButton, hpfMinusButton, hpfPlusButton;
    /**
     * Set on ACTION_DOWN in onTouch and cleared after one handled selection, so onItemSelected
     * reacts only to selections the user made. updateControls clears it before it calls
     * setSelection, so selections made from code send nothing.
     */
    private boolean spinnerTouched;
    /**
     * channelIndex is the channel that savePresetValues writes to; it is captured on touch and in
     * onPause. presetSelection is the preset byte of the channel last shown, and onItemSelected
     * checks it before it overwrites a custom preset.
     */
    private int channelIndex, presetSelection;
    /**
     * Keyed by spinner position 0 to 3, with one byte array per channel. Lookups use valueAt(i) as
     * if it were get(i), which holds only while all four keys 0 to 3 are present; onCreateView
     * puts all four.
     */
    private SparseArray channelData = new SparseArray(4);
    /**
     * Maps spinner position 0 to 3 to the address used for that channel, 6 to 9. setChannelData
     * and onChannelDataReceived use the reverse mapping.
     */
    private SparseArray channelIds = new SparseArray(4);
    /**
     * One flag per channel, cleared in onResume and set as each address answers during the load
     * chain.
     */
    private boolean[] channelLoaded;
    /**
     * Assigned only in demo or read-only mode, from the saved channel selection.
     */
    int activeChannel;
    /**
     * Custom preset values indexed [channel][parameter]. Parameter 0 is the HPF type, 1 the HPF
     * frequency, 2 the LPF type and 3 the LPF frequency, the same layout as the preset range
     * arrays.
     */
    private int[][] presetValues = new int[4][4];
    /**
     * True from onResume until address 9 answers. While it is true, each reply starts the request
     * for the next address instead of refreshing the controls.
     */
    private boolean initialLoad;
    private LineChart chart;
    private CheckBox[] channelCheckboxes;

    /**
     * Each preset array is {HPF type, HPF frequency, LPF type, LPF frequency}, as onItemSelected
     * unpacks it into bytes 3, 1-2, 6 and 4-5. For example, bypassRange sends type 0 at 10 and
     * type 0 at 22000.
     */
    static private final int[] bypassRange = new int[]{0, 10, 0, 22000};
    static private final int[] lowRange1 = new int[]{1, 50, 8, 150};
    static private final int[] lowRange2 = new int[]{0, 10, 8, 80};
    static private final int[] lowRange3 = new int[]{1, 30, 8, 90};
    static private final int[] highRange1 = new int[]{8, 100, 8, 1000};
    static private final int[] highRange2 = new int[]{1, 60, 8, 1000};
    static private final int[] highRange3 = new int[]{1, 45, 8, 800};
    static private final int[] highRange4 = new int[]{8, 700, 8, 7000};
    static private final int[] highRange5 = new int[]{8, 1000, 8, 7000};
    static private final int[] highRange6 = new int[]{8, 1650, 0, 22000};
    static private final int[] highRange7 = new int[]{8, 7000, 0, 22000};
    /**
     * Preset spinner position 0 to 10 maps to one of the arrays above; position 11 is the custom
     * slot and has no entry here.
     */
    private SparseArray presetFilters = new SparseArray(4);

    /**
     * Allocates the per-channel flag and checkbox arrays for four channels, the count that every
     * loop and switch below assumes.
     */
    public CrossoverFragment() {
        channelLoaded = new boolean[4];
        channelCheckboxes = new CheckBox[4];
    }

    /**
     * Builds the fragment with the BLE flag in its arguments bundle. onCreate reads it back under
     * the same key, so the two key strings must match.
     */
    public static CrossoverFragment newInstance (boolean supportBle) {
        CrossoverFragment fragment = new CrossoverFragment();

        Bundle args = new Bundle();
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", supportBle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Defaults to false when the key is missing, but getArguments() itself must not be null. A
        // fragment created without newInstance would fail here.
        bleSupported = args.getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_crossover, container, false);

        hpfMinusButton = (Button)rootView.findViewById(R.id.buttonHPFMinus);
        hpfMinusButton.setOnClickListener(this);

        hpfPlusButton = (Button)rootView.findViewById(R.id.buttonHPFPlus);
        hpfPlusButton.setOnClickListener(this);

        lpfMinusButton = (Button)rootView.findViewById(R.id.buttonLPFMinus);
        lpfMinusButton.setOnClickListener(this);

        lpfPlusButton = (Button)rootView.findViewById(R.id.buttonLPFPlus);
        lpfPlusButton.setOnClickListener(this);

        hpfEdit = (MyEditText)rootView.findViewById(R.id.txtHPF);
        hpfEdit.setOnEditorActionListener(this);

        lpfEdit = (MyEditText)rootView.findViewById(R.id.txtLPF);
        lpfEdit.setOnEditorActionListener(this);

        channelSpinner = (MySpinner)rootView.findViewById(R.id.spinnerChannel);
        presetSpinner = (MySpinner)rootView.findViewById(R.id.spinnerPresetCross);
        hpfTypeSpinner = (MySpinner)rootView.findViewById(R.id.spinnerHPF);
        lpfTypeSpinner = (MySpinner)rootView.findViewById(R.id.spinnerLPF);

        channelCheckboxes[0] = (CheckBox)rootView.findViewById(R.id.checkboxCanal0);
        channelCheckboxes[1] = (CheckBox)rootView.findViewById(R.id.checkboxCanal1);
        channelCheckboxes[2] = (CheckBox)rootView.findViewById(R.id.checkboxCanal2);
        channelCheckboxes[3] = (CheckBox)rootView.findViewById(R.id.checkboxCanal3);

        // The checkboxes are wired only when the layout has the first one; the other three are
        // assumed to exist alongside it.
        if (channelCheckboxes[0] != null) {
            channelCheckboxes[0].setOnCheckedChangeListener(this);
            channelCheckboxes[1].setOnCheckedChangeListener(this);
            channelCheckboxes[2].setOnCheckedChangeListener(this);
            channelCheckboxes[3].setOnCheckedChangeListener(this);
        }

        final SharedPreferences sharedPrefs = getActivity().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE);
        String channelName0 = sharedPrefs.getString("sp_channel_1", getString(R.string.default_name_channel_0));
        String channelName1 = sharedPrefs.getString("sp_channel_2", getString(R.string.default_name_channel_1));
        String channelName2 = sharedPrefs.getString("sp_channel_3", getString(R.string.default_name_channel_2));
        String channelName3 = sharedPrefs.getString("sp_channel_4", getString(R.string.default_name_channel_3));
        // The saved channel position selects the spinner entry below and picks the starting preset
        // table. It is written back in onPause.
        int sharedCrossChannel = sharedPrefs.getInt("sp_crossover_channel", 0);

        // In demo or read-only mode, saved channel names are ignored and the channel bytes come
        // from PreferenceStore, the counterpart of the save in onStop. Otherwise each channel
        // starts as 8 zero bytes until the device answers.
        if (DemoMode.enabled || ReadOnlyMode.enabled) {
            channelName0 = getString(R.string.default_name_channel_0);
            channelName1 = getString(R.string.default_name_channel_1);
            channelName2 = getString(R.string.default_name_channel_2);
            channelName3 = getString(R.string.default_name_channel_3);

            channelData.put(0, PreferenceStore.loadCrossover(getActivity(), 0));
            channelData.put(1, PreferenceStore.loadCrossover(getActivity(), 1));
            channelData.put(2, PreferenceStore.loadCrossover(getActivity(), 2));
            channelData.put(3, PreferenceStore.loadCrossover(getActivity(), 3));

            activeChannel = sharedCrossChannel;
        } else {
            channelData.put(0, new byte[8]);
            channelData.put(1, new byte[8]);
            channelData.put(2, new byte[8]);
            channelData.put(3, new byte[8]);
        }

        String[] dataStr = {
                channelName0,
                channelName1,
                channelName2,
                channelName3,
        };

        ArrayAdapter dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, dataStr);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelSpinner.setAdapter(dataAdapter);
        // Passing false to setSelection together with the spinnerTouched check keeps this initial
        // selection from sending anything.
        channelSpinner.setSelection(sharedCrossChannel, false);
        channelSpinner.setOnTouchListener(this);
        channelSpinner.setOnItemSelectedListener(this);

        dataAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.presets_crossover_array, android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(dataAdapter);
        presetSpinner.setSelection(0, false);
        presetSpinner.setOnTouchListener(this);
        presetSpinner.setOnItemSelectedListener(this);

        dataAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.type_filter_array, android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hpfTypeSpinner.setAdapter(dataAdapter);
        hpfTypeSpinner.setSelection(0, false);
        hpfTypeSpinner.setOnTouchListener(this);
        hpfTypeSpinner.setOnItemSelectedListener(this);

        // Both filter-type spinners share one adapter, so their entries and positions always
        // match. The position is written directly as the type byte.
        lpfTypeSpinner.setAdapter(dataAdapter);
        lpfTypeSpinner.setSelection(0, false);
        lpfTypeSpinner.setOnTouchListener(this);
        lpfTypeSpinner.setOnItemSelectedListener(this);

        // The order here fixes which address each spinner position talks to. onChannelDataReceived
        // and setChannelData map back with the same numbers.
        channelIds.put(0, 6);
        channelIds.put(1, 7);
        channelIds.put(2, 8);
        channelIds.put(3, 9);

        // Only variant 1 keeps custom presets. It restores all 16 values from keys built as prefix
        // + channel + parameter; for example, channel 2's LPF frequency is
        // "sp_crossover_channel23". A missing key gives 0.
        if (ProductVariant.variant == 1) {
            SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE);

            for (int channel = 0; channel < 4; channel++) {
                for (int parameter = 0; parameter < 4; parameter++) {
                    int sharedPreset = sp.getInt("sp_crossover_channel" + channel + parameter, 0);
                    presetValues[channel][parameter] = sharedPreset;
                }
            }
        }

        initPresetTable(sharedCrossChannel);
        // Controls start locked and are unlocked by updateControls once channel data has arrived.
        setTouchEnabled(false);

        chart = (LineChart)rootView.findViewById(R.id.chartCrossover);
        if (chart != null)
            setupChart();

        if (highContrast) {
            TextView lblPreset = (TextView) rootView.findViewById(R.id.lblPreset);
            TextView lblChannel = (TextView) rootView.findViewById(R.id.lblChannel);
            TextView lblHPF = (TextView) rootView.findViewById(R.id.lblHPF);
            TextView lblFreqHPF = (TextView) rootView.findViewById(R.id.lblFreqHPF);
            TextView lblLPF = (TextView) rootView.findViewById(R.id.lblLPF);
            TextView lblFreqLPF = (TextView) rootView.findViewById(R.id.lblFreqLPF);

            lblPreset.setTextColor(Color.BLACK);
            lblChannel.setTextColor(Color.BLACK);
            lblHPF.setTextColor(Color.BLACK);
            lblFreqHPF.setTextColor(Color.BLACK);
            lblLPF.setTextColor(Color.BLACK);
            lblFreqLPF.setTextColor(Color.BLACK);

            hpfEdit.setTextColor(Color.BLACK);
            lpfEdit.setTextColor(Color.BLACK);
        }

        return rootView;
    }

    /**
     * Sets the shared controlsEnabled flag that onClick checks, and the touch state of every
     * editable view. In read-only mode everything except the channel spinner is forced off, so
     * channels can still be browsed but not changed.
     */
    public void setTouchEnabled(boolean enabled) {
        controlsEnabled = enabled;

        lpfEdit.setTouch(enabled);
        hpfEdit.setTouch(enabled);
        channelSpinner.setTouch(enabled);
        presetSpinner.setTouch(enabled);
        hpfTypeSpinner.setTouch(enabled);
        lpfTypeSpinner.setTouch(enabled);

        if (ReadOnlyMode.enabled) {
            controlsEnabled = false;
            lpfEdit.setTouch(false);
            hpfEdit.setTouch(false);
            presetSpinner.setTouch(false);
            hpfTypeSpinner.setTouch(false);
            lpfTypeSpinner.setTouch(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the load chain at channel 0. Each reply in onChannelDataReceived calls
        // sendPayload for the next address, and the reply from address 9 ends the chain.
        moduleAddress = (int)channelIds.get(0);
        channelLoaded[0] = false;
        channelLoaded[1] = false;
        channelLoaded[2] = false;
        channelLoaded[3] = false;
        initialLoad = true;
        sendPayload(moduleAddress, (byte[])channelData.valueAt(0));

        startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remembers the selected channel so onCreateView can restore it next time.
        int sharedChannel = channelSpinner.getSelectedItemPosition();

        SharedPreferences sp = getActivity().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("sp_crossover_channel", sharedChannel);
        editor.commit();

        // A custom preset still showing on screen is saved on pause. channelIndex is set first
        // because savePresetValues writes to that channel, not to the spinner's.
        if (ProductVariant.variant == 1 && presetSpinner.getSelectedItemPosition() == 11) {
            channelIndex = sharedChannel;
            savePresetValues();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only demo mode saves the channel bytes locally; onCreateView reads them back in demo or
        // read-only mode.
        if (DemoMode.enabled) {
            PreferenceStore.saveCrossover(getActivity(), (byte[])channelData.valueAt(0), 0);
            PreferenceStore.saveCrossover(getActivity(), (byte[])channelData.valueAt(1), 1);
            PreferenceStore.saveCrossover(getActivity(), (byte[])channelData.valueAt(2), 2);
            PreferenceStore.saveCrossover(getActivity(), (byte[])channelData.valueAt(3), 3);
        }

        releaseHandler();
    }

    /**
     * Stores the on-screen values as preset 11 for channelIndex, both in preferences and in
     * presetValues. Empty or non-numeric frequency fields leave the earlier stored value
     * unchanged. Nothing is stored in demo mode.
     */
    public void savePresetValues() {
        if (!DemoMode.enabled) {
            // The channel is fixed before anything is read, so every key and array slot below
            // refers to the same channel.
            int currentChannel = channelIndex;

            SharedPreferences sp = getActivity().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            int hpfType = hpfTypeSpinner.getSelectedItemPosition();
            int lpfType = lpfTypeSpinner.getSelectedItemPosition();
            String stringHPF = hpfEdit.getText().toString();
            String stringLPF = lpfEdit.getText().toString();

            // Integer.valueOf throws on empty or non-numeric text, so a field is skipped rather
            // than stored as 0. For example, an empty HPF field leaves parameter 1 as it was while
            // the types are still saved.
            try {
                int HPF = Integer.valueOf(stringHPF);
                editor.putInt("sp_crossover_channel" + currentChannel + "1", HPF);
                presetValues[currentChannel][1] = HPF;
            } catch (NumberFormatException e) {
            }

            try {
                int LPF = Integer.valueOf(stringLPF);
                editor.putInt("sp_crossover_channel" + currentChannel + "3", LPF);
                presetValues[currentChannel][3] = LPF;
            } catch (NumberFormatException e) {
            }

            editor.putInt("sp_crossover_channel" + currentChannel + "0", hpfType);
            editor.putInt("sp_crossover_channel" + currentChannel + "2", lpfType);

            presetValues[currentChannel][0] = hpfType;
            presetValues[currentChannel][2] = lpfType;

            // commit() writes synchronously, so the values are on disk before onPause or a later
            // selection continues.
            editor.commit();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any checkbox change redraws all curves; refreshChartCurves reads every checkbox again
        // rather than only the one that changed.
        refreshChartCurves();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (spinnerTouched) {
            // When the preset being left is the custom one, the on-screen values are saved before
            // this selection overwrites them. channelIndex was already set by onTouch.
            if (presetSelection == 11 && ProductVariant.variant == 1)
                savePresetValues();

            int i = 0;
            byte[] bData = new byte[8];
            // Starts from the selected channel's current bytes, so every field this selection does
            // not touch is sent back unchanged. This copy into 8 slots assumes the stored array is
            // at most 8 bytes.
            byte[] b = (byte[])channelData.valueAt(channelSpinner.getSelectedItemPosition());

            for (byte b2 : b) {
                bData[i++] = b2;
            }

            Spinner spinner = (Spinner) parent;
            switch (spinner.getId()) {
                case R.id.spinnerPresetCross:
                    int p = spinner.getSelectedItemPosition();
                    int[] sample;
                    // Preset 11 gives three results. Demo mode takes the bypass values; variants
                    // above 1 get all zeros; variant 1 uses the saved custom values for the
                    // selected channel.
                    boolean resetValues = ProductVariant.variant > 1;

                    if (DemoMode.enabled && p == 11) {
                        sample = (int[])presetFilters.get(0);
                    } else if (p == 11 && resetValues) {
                        sample = new int[] {0, 0, 0, 0};
                    } else if (p == 11) {
                        sample = presetValues[channelSpinner.getSelectedItemPosition()];
                    } else {
                        sample = (int[])presetFilters.get(p);
                    }

                    bData[3] = (byte) sample[0];
                    bData[6] = (byte) sample[2];
                    // The frequencies go into bytes 1-2 and 4-5, the same offsets updateControls
                    // and refreshChartCurves read from. Byte 0 carries the parameter index, 0
                    // here, which matches the value passed to sendCommandByte.
                    ByteUtils.writeBits(bData, 1, 2, sample[1]);
                    ByteUtils.writeBits(bData, 4, 5, sample[3]);
                    bData[0] = 0;
                    // The preset number goes into byte 7 and the whole preset is sent as parameter
                    // 7.
                    bData[7] = (byte)p;
                    sendCommandByte(bData, 7, true);
                    break;
                case R.id.spinnerChannel:
                    // Changing channel changes nothing. It calls sendPayload for the new channel's
                    // address with its stored bytes, and the reply reaches the controls through
                    // onChannelDataReceived.
                    byte[] data = (byte[])channelData.valueAt(position);
                    moduleAddress = (int)channelIds.get(position);
                    sendPayload(moduleAddress, data);
                    break;
                case R.id.spinnerHPF:
                    // Changing a filter type sets byte 7 to 11, so the channel becomes the custom
                    // preset. Byte 0 and the parameter index both name the changed byte, 3 for the
                    // HPF type and 6 for the LPF type.
                    bData[3] = (byte)position;
                    bData[7] = 11;
                    bData[0] = 3;
                    sendCommandByte(bData, 3, true);
                    break;
                case R.id.spinnerLPF:
                    bData[6] = (byte)position;
                    bData[7] = 11;
                    bData[0] = 6;
                    sendCommandByte(bData, 6, true);
                    break;
            }

            // Cleared after one handled selection, so the next selection needs a new touch.
            spinnerTouched = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only spinners register this listener, so the cast holds.
        MySpinner spinner = (MySpinner)v;

        switch (spinner.getId()) {
            case R.id.spinnerPresetCross:
            case R.id.spinnerHPF:
            case R.id.spinnerLPF:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    spinnerTouched = true;
                    // For the filter and preset spinners, the channel saved to is the one
                    // currently selected.
                    channelIndex = channelSpinner.getSelectedItemPosition();
                }
                break;
            case R.id.spinnerChannel:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    spinnerTouched = true;
                    // For the channel spinner, the position read on ACTION_DOWN is still the old
                    // channel. A pending custom preset is therefore saved to the channel being
                    // left.
                    channelIndex = spinner.getSelectedItemPosition();
                }
                break;
        }

        // Returning false lets the spinner still handle the touch and open its list.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Ignored while locked, which is from the moment a command is sent until updateControls
        // runs again.
        if (controlsEnabled) {
            byte[] bData = new byte[8]; //header, byte1, byte2, byte3, byte4, byte5, byte6, presetNumber
            int a = 0;
            byte[] b = (byte[])channelData.valueAt(channelSpinner.getSelectedItemPosition());

            for (byte b2 : b) {
                bData[a++] = b2;
            }

            switch (v.getId()) {
                case R.id.buttonHPFMinus:
                    // Every step button sets byte 7 to 11, the custom preset. Byte 0 is 1 for the
                    // HPF frequency and 4 for the LPF frequency. The pair helpers also get the
                    // other filter's offsets, so HPF steps upward and LPF steps downward against
                    // the other filter as well as against the 10 and 22000 bounds.
                    bData[7] = 11;
                    bData[0] = 1;
                    decrementWordIfAbove(bData, 1, 2, (short)10);
                    break;
                case R.id.buttonHPFPlus:
                    bData[7] = 11;
                    bData[0] = 1;
                    incrementWordPairIfBelow(bData, 1, 2, 4, 5, 22000);
                    break;
                case R.id.buttonLPFMinus:
                    bData[7] = 11;
                    bData[0] = 4;
                    decrementWordPairIfAbove(bData, 4, 5, 1, 2, 10);
                    break;
                case R.id.buttonLPFPlus:
                    bData[7] = 11;
                    bData[0] = 4;
                    incrementWordIfBelow(bData, 4, 5, (short)22000);
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled. Returning true keeps the keyboard open on rejected
        // input, and the fall-through false lets it close after a send.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            byte[] bData = new byte[8]; //header, byte1, byte2, byte3, byte4, byte5, byte6, presetNumber
            int a = 0;
            byte[] b = (byte[])channelData.valueAt(channelSpinner.getSelectedItemPosition());

            for (byte b2 : b) {
                bData[a++] = b2;
            }

            switch (v.getId()) {
                case R.id.txtHPF:
                    int value;

                    try {
                        value = Integer.parseInt(v.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    // The value must be in 10..22000 and strictly below the LPF value. For
                    // example, an HPF of 500 with an LPF of 500 is rejected with warning_HPF,
                    // while 499 is sent as parameter 1 with preset 11.
                    if (isValidFrequency(value)) {
                        String stringLPF = lpfEdit.getText().toString();

                        // An empty or non-numeric opposite field returns false so the IME can
                        // close.
                        int lpf;
                        try {
                            lpf = Integer.parseInt(stringLPF);
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), getString(R.string.edit_text_cross_lpf), Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        if (value < lpf) {
                            bData[7] = 11;
                            ByteUtils.writeBits(bData, 1, 2, value);
                            sendCommandByte(bData, 1, true);
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), getActivity().getText(R.string.warning_HPF),
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_tone), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    break;
                case R.id.txtLPF:
                    try {
                        value = Integer.parseInt(v.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    if (isValidFrequency(value)) {
                        String stringHPF = hpfEdit.getText().toString();

                        int hpf;
                        try {
                            hpf = Integer.parseInt(stringHPF);
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), getString(R.string.edit_text_cross_hpf), Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        // The LPF must be strictly above the HPF. For example, an LPF of 80 with
                        // an HPF of 80 is rejected; 81 is written to bytes 4-5 and sent as
                        // parameter 4.
                        if (value > hpf) {
                            bData[7] = 11;
                            ByteUtils.writeBits(bData, 4, 5, value);
                            sendCommandByte(bData, 4, true);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getText(R.string.warning_LPF), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_tone), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    break;
            }
        }

        return false;
    }

    /**
     * Inclusive bounds: 10 and 22000 pass, while 9 and 22001 fail.
     */
    private boolean isValidFrequency(int f) {
        if (f < 10 || f > 22000)
            return false;

        return true;
    }

    /**
     * Stores bytes for address 6 to 9 under channel position 0 to 3. Any other address changes no
     * channel, but updateControls still shows the bytes.
     */
    public void setChannelData(byte[] data, int address) {
        switch (address) {
            case 6:
                channelData.put(0, data); //Channel 1
                break;
            case 7:
                channelData.put(1, data); //Channel 2
                break;
            case 8:
                channelData.put(2, data); //Channel 3
                break;
            case 9:
                channelData.put(3, data); //Channel 4
                break;
        }

        updateControls(data);
    }

    /**
     * During the initial load, each reply stores its bytes and calls sendPayload for the next
     * address instead of refreshing the screen, so the controls are filled once, at the end. After
     * that, each reply refreshes the controls with its own bytes.
     */
    public void onChannelDataReceived(byte[] data, int address) {
        switch (address) {
            case 6:
                channelData.put(0, data); //Channel 1
                channelLoaded[0] = true;
                if (initialLoad) {
                    moduleAddress = (int) channelIds.get(1);
                    sendPayload(moduleAddress, (byte[])channelData.valueAt(1));
                } else {
                    updateControls(data);
                }
                break;
            case 7:
                channelData.put(1, data); //Channel 2
                channelLoaded[1] = true;
                if (initialLoad) {
                    moduleAddress = (int) channelIds.get(2);
                    sendPayload(moduleAddress, (byte[])channelData.valueAt(2));
                } else {
                    updateControls(data);
                }
                break;
            case 8:
                channelData.put(2, data); //Channel 3
                channelLoaded[2] = true;
                if (initialLoad) {
                    moduleAddress = (int) channelIds.get(3);
                    sendPayload(moduleAddress, (byte[])channelData.valueAt(3));
                } else {
                    updateControls(data);
                }
                break;
            case 9:
                channelLoaded[3] = true;
                channelData.put(3, data); //Channel 4
                // The last reply of the chain shows the selected channel, which may not be channel
                // 4, and then ends the chain.
                if (initialLoad) {
                    applySelectedChannelData();
                    initialLoad = false;
                } else {
                    updateControls(data);
                }
                break;
        }
    }

    /**
     * Positions outside 0 to 3, such as -1 when nothing is selected, fall back to channel 0.
     */
    private void applySelectedChannelData() {
        byte[] data;
        int selectedChannelPos = channelSpinner.getSelectedItemPosition();
        switch (selectedChannelPos) {
            case 0:
                data = (byte[]) channelData.valueAt(0);
                break;
            case 1:
                data = (byte[]) channelData.valueAt(1);
                break;
            case 2:
                data = (byte[]) channelData.valueAt(2);
                break;
            case 3:
                data = (byte[]) channelData.valueAt(3);
                break;
            default:
                data = (byte[]) channelData.valueAt(0);
                break;
        }

        updateControls(data);
    }

    /**
     * The HPF frequency comes from bytes 1-2 and the LPF frequency from 4-5. The types come from
     * bytes 3 and 6 and the preset from byte 7; these offsets match what the edit paths write.
     */
    private void updateControls(byte[] data) {
        short hpf = (short) ByteUtils.readBits(data, 1, 2);
        short lpf = (short) ByteUtils.readBits(data, 4, 5);

        hpfEdit.setText(String.valueOf(hpf));
        lpfEdit.setText(String.valueOf(lpf));
        // Cleared before the preset selection, so the callback that selection may trigger sends
        // nothing.
        spinnerTouched = false;
        presetSpinner.setSelection(data[7]);
        presetSelection = data[7];

        int hpfType = ByteUtils.readBits(data, 3, 3);
        int lpfType = ByteUtils.readBits(data, 6, 6);

        hpfTypeSpinner.setSelection(hpfType, false);
        lpfTypeSpinner.setSelection(lpfType, false);

        if (chart != null) //O gráfico já inicializou
            refreshChartCurves();

        // Unlocking here ends the lock that sendCommandByte set, so every reply re-enables
        // editing.
        setTouchEnabled(true);
    }

    /**
     * Fills presetFilters for positions 0 to 10. The same table is used for every channel,
     * whatever the argument.
     */
    private void initPresetTable(int channel) {
        presetFilters.put(0, bypassRange);
        presetFilters.put(1, lowRange1);
        presetFilters.put(2, lowRange2);
        presetFilters.put(3, lowRange3);
        presetFilters.put(4, highRange1);
        presetFilters.put(5, highRange2);
        presetFilters.put(6, highRange3);
        presetFilters.put(7, highRange4);
        presetFilters.put(8, highRange5);
        presetFilters.put(9, highRange6);
        presetFilters.put(10, highRange7);
    }

    /**
     * With reset, controls lock and polling restarts, and updateControls unlocks them once data
     * comes back. The address is reset to the selected channel just before delegating, because the
     * load chain and channel changes also move moduleAddress.
     */
    @Override
    protected void sendCommandByte(byte[] data, int parameter, boolean reset) {
        if (reset) {
            setTouchEnabled(false);
            startPolling();
        }

        moduleAddress = (int)channelIds.get(channelSpinner.getSelectedItemPosition());
        super.sendCommandByte(data, parameter, reset);
    }

    /**
     * The chart is built once, from onCreateView and only when the layout has it. populateChart
     * runs before the axes are set up.
     */
    private void setupChart() {
        chart.setCrossoverGrafico(true);
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setHighlightEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setPinchZoom(false);

        if (highContrast)
            chart.setBackgroundColor(Color.WHITE);
        else
            chart.setBackgroundColor(Color.BLACK);

        populateChart();

        chart.getLegend().d(false);

        com.github.mikephil.charting.c.j xAxis = chart.getXAxis();
        xAxis.a(12f);
        xAxis.a(ContextCompat.getColor(getActivity(), R.color.grandsonColorRed));
        xAxis.a(false);
        xAxis.b(true);
        xAxis.b(0);
        xAxis.a(k.BOTTOM);
        xAxis.c(false);

        l leftAxis = chart.getAxisLeft();
        leftAxis.a(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        leftAxis.a(1f);
        leftAxis.c(600f);
        leftAxis.a(true);
        leftAxis.b(true);
        leftAxis.b(0f);
        leftAxis.c(false);

        l rightAxis = chart.getAxisRight();
        rightAxis.b(true);
        rightAxis.a(false);
        rightAxis.c(600f);
        rightAxis.b(0f);
        rightAxis.c(false);
    }

    /**
     * Builds four data sets, one per channel in order 0 to 3, with seven entries each. The
     * seven-entry shape matters because refreshChartCurves addresses entries 0 to 6 by index.
     */
    private void populateChart() {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Boolean> dashedLineArray = new ArrayList<Boolean>();

        final List<h> yVals1 = new ArrayList<h>();
        final List<h> yVals2 = new ArrayList<h>();
        final List<h> yVals3 = new ArrayList<h>();
        final List<h> yVals4 = new ArrayList<h>();

        // 2400 labels, "0" to "2399", cover the range that refreshChartCurves produces. 22000 Hz
        // maps to about 2300, and a bypassed LPF uses 2398 and 2399.
        for (int i = 0; i < 2400; i++) {
            xVals.add(String.valueOf(i));
            dashedLineArray.add(true);
        }

        yVals1.add(new h(400f, 50, false, true));
        yVals1.add(new h(400f, 100, false));
        yVals1.add(new h(400f, 150, false));
        yVals1.add(new h(400f, 225, false));
        yVals1.add(new h(400f, 300, false));
        yVals1.add(new h(400f, 320, false));
        yVals1.add(new h(400f, 350, false, true));

        yVals2.add(new h(0f, 300, false, true));
        yVals2.add(new h(400f, 459, false));
        yVals2.add(new h(400f, 489, false));
        yVals2.add(new h(400f, 495, false));
        yVals2.add(new h(400f, 500, false));
        yVals2.add(new h(400f, 550, false));
        yVals2.add(new h(0f, 600, false, true));

        yVals3.add(new h(0f, 300, false, true));
        yVals3.add(new h(400f, 459, false));
        yVals3.add(new h(400f, 489, false));
        yVals3.add(new h(400f, 495, false));
        yVals3.add(new h(400f, 500, false));
        yVals3.add(new h(400f, 550, false));
        yVals3.add(new h(0f, 600, false, true));

        yVals4.add(new h(0f, 300, false, true));
        yVals4.add(new h(400f, 459, false));
        yVals4.add(new h(400f, 489, false));
        yVals4.add(new h(400f, 495, false));
        yVals4.add(new h(400f, 500, false));
        yVals4.add(new h(400f, 550, false));
        yVals4.add(new h(0f, 600, false, true));

        //Vermelho DataSet 1
        j set1 = new j(yVals1, "DataSet 1");
        set1.a(m.LEFT);
        set1.d(ContextCompat.getColor(getActivity(), R.color.mainColorRed));
        set1.d(2f);
        set1.j(65);
        set1.d(false);
        set1.b(false);
        set1.i(ContextCompat.getColor(getActivity(), R.color.transparentColorPrimaryDark));
        set1.a(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        set1.c(true);
        set1.e(true);
        set1.g(true);
        set1.b(0.2f);

        //Azul DataSet 2
        j set2 = new j(yVals2, "DataSet 2");
        set2.a(m.LEFT);
        set2.d(ContextCompat.getColor(getActivity(), R.color.blue));
        set2.d(2f);
        set2.j(65);
        set2.d(false);
        set2.b(false);
        set2.i(ContextCompat.getColor(getActivity(), R.color.darkblue));
        set2.a(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        set2.c(true);
        set2.e(true);
        set2.g(true);
        set2.b(0.2f);

        //Verde DataSet 3
        j set3 = new j(yVals3, "DataSet 3");
        set3.a(m.LEFT);
        set3.d(ContextCompat.getColor(getActivity(), R.color.green));
        set3.d(2f);
        set3.j(65);
        set3.d(false);
        set3.b(false);
        set3.i(ContextCompat.getColor(getActivity(), R.color.darkgreen));
        set3.a(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        set3.c(true);
        set3.e(true);
        set3.g(true);
        set3.b(0.2f);

        //Laranja DataSet 4
        j set4 = new j(yVals4, "DataSet 4");
        set4.a(m.LEFT);
        set4.d(ContextCompat.getColor(getActivity(), R.color.orange));
        set4.d(2f);
        set4.j(65);
        set4.d(false);
        set4.b(false);
        set4.i(ContextCompat.getColor(getActivity(), R.color.darkorange));
        set4.a(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        set4.c(true);
        set4.e(true);
        set4.g(true);
        set4.b(0.2f);

        // The list order must match checkbox and channel order, because refreshChartCurves uses
        // one index for the set, its checkbox and its channel bytes.
        ArrayList<j> dataSets = new ArrayList<j>();
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set4);

        i data = new i(xVals, dashedLineArray, dataSets);
        data.a(ByteUtils.axisFont);
        data.c(Color.WHITE);
        chart.setData(data);

        chart.invalidate();
    }

    /**
     * Rebuilds each channel's curve from its stored bytes, not from the text fields, so the curves
     * change only after data arrives. Unchecked channels go through set.a(false) instead. Returns
     * early when the chart has no data yet.
     */
    public void refreshChartCurves() {
        i dataSets = (i) chart.getData();

        if (dataSets == null)
            return;

        // Above 10^4 Hz the position is log10(f)*KOEFF - CONSTANT; below it, log10(f)*600 - 500.
        // For example, 22000 Hz gives about 4.342*1446.13 - 3979.68, which rounds to 2300.
        final double KOEFF = 1446.1316;
        final double CONSTANT = 3979.6819;

        for (int idx = 0; idx < dataSets.f(); idx++) {
            j set = (j) dataSets.b(idx);

            if (channelCheckboxes[idx].isChecked()) {
                set.a(true);
                List<h> values = set.i();

                short hpf = (short) ByteUtils.readBits((byte[])channelData.valueAt(idx), 1, 2);
                short lpf = (short) ByteUtils.readBits((byte[])channelData.valueAt(idx), 4, 5);
                int hpfType = ByteUtils.readBits((byte[])channelData.valueAt(idx), 3, 3);
                int lpfType = ByteUtils.readBits((byte[])channelData.valueAt(idx), 6, 6);

                //Mapeia a frequência em escala logarítmica; 10Hz cai no ponto 100
                //Pega o expoente de 10 para o hpf, pois assim fica numa escala linear
                double hpfPos = Math.log10(hpf);
                double lpfPos = Math.log10(lpf);
                int hpfPosX1;
                int lpfPosX1;
                if (hpfPos > 4) {
                    hpfPosX1 = (int) Math.round((hpfPos * KOEFF) - CONSTANT);
                } else {
                    // Examples: 10 Hz gives 1*600 - 500 = 100, and 1000 Hz gives 3*600 - 500 =
                    // 1300.
                    hpfPosX1 = (int) Math.round((hpfPos * 600) - 500);
                }

                if (lpfPos > 4) {
                    lpfPosX1 = (int) Math.round((lpfPos * KOEFF) - CONSTANT);
                } else {
                    lpfPosX1 = (int) Math.round((lpfPos * 600) - 500);
                }

                int hpfPosX0;
                int hpfPosX2;
                // The type sets the offsets of the points around hpfPosX1. Types 1 to 5 are
                // symmetric, from ±100 down to ±20. Types 6 to 10 add 50 more on the upper side;
                // for example, type 6 gives -100 and +150. Type 0 and unknown types use ±100.
                switch (hpfType) {
                    case 1:
                        hpfPosX2 = hpfPosX1 + 100;
                        hpfPosX0 = hpfPosX1 - 100;
                        break;
                    case 2:
                        hpfPosX2 = hpfPosX1 + 80;
                        hpfPosX0 = hpfPosX1 - 80;
                        break;
                    case 3:
                        hpfPosX2 = hpfPosX1 + 60;
                        hpfPosX0 = hpfPosX1 - 60;
                        break;
                    case 4:
                        hpfPosX2 = hpfPosX1 + 40;
                        hpfPosX0 = hpfPosX1 - 40;
                        break;
                    case 5:
                        hpfPosX2 = hpfPosX1 + 20;
                        hpfPosX0 = hpfPosX1 - 20;
                        break;
                    case 6:
                        hpfPosX2 = hpfPosX1 + 150;
                        hpfPosX0 = hpfPosX1 - 100;
                        break;
                    case 7:
                        hpfPosX2 = hpfPosX1 + 130;
                        hpfPosX0 = hpfPosX1 - 80;
                        break;
                    case 8:
                        hpfPosX2 = hpfPosX1 + 110;
                        hpfPosX0 = hpfPosX1 - 60;
                        break;
                    case 9:
                        hpfPosX2 = hpfPosX1 + 90;
                        hpfPosX0 = hpfPosX1 - 40;
                        break;
                    case 10:
                        hpfPosX2 = hpfPosX1 + 70;
                        hpfPosX0 = hpfPosX1 - 20;
                        break;
                    default:
                        hpfPosX2 = hpfPosX1 + 100;
                        hpfPosX0 = hpfPosX1 - 100;
                        break;
                }

                int lpfPosX0;
                int lpfPosX2;
                // Mirrors the HPF table. Types 6 to 10 add the extra 50 on the lower side, so type
                // 6 gives -150 and +100.
                switch (lpfType) {
                    case 1:
                        lpfPosX0 = lpfPosX1 - 100;
                        lpfPosX2 = lpfPosX1 + 100;
                        break;
                    case 2:
                        lpfPosX0 = lpfPosX1 - 80;
                        lpfPosX2 = lpfPosX1 + 80;
                        break;
                    case 3:
                        lpfPosX0 = lpfPosX1 - 60;
                        lpfPosX2 = lpfPosX1 + 60;
                        break;
                    case 4:
                        lpfPosX0 = lpfPosX1 - 40;
                        lpfPosX2 = lpfPosX1 + 40;
                        break;
                    case 5:
                        lpfPosX0 = lpfPosX1 - 20;
                        lpfPosX2 = lpfPosX1 + 20;
                        break;
                    case 6:
                        lpfPosX0 = lpfPosX1 - 150;
                        lpfPosX2 = lpfPosX1 + 100;
                        break;
                    case 7:
                        lpfPosX0 = lpfPosX1 - 130;
                        lpfPosX2 = lpfPosX1 + 80;
                        break;
                    case 8:
                        lpfPosX0 = lpfPosX1 - 110;
                        lpfPosX2 = lpfPosX1 + 60;
                        break;
                    case 9:
                        lpfPosX0 = lpfPosX1 - 90;
                        lpfPosX2 = lpfPosX1 + 40;
                        break;
                    case 10:
                        lpfPosX0 = lpfPosX1 - 70;
                        lpfPosX2 = lpfPosX1 + 20;
                        break;
                    default:
                        lpfPosX0 = lpfPosX1 - 100;
                        lpfPosX2 = lpfPosX1 + 100;
                        break;
                }

                // For example, HPF 1000 (1300) and LPF 1500 (about 1406) give a range of 106,
                // which is below 250. With type 1 on both, the inner points become 1204, 1349,
                // 1357 and 1502, and the middle point is 1353, so the two slopes no longer cross.
                int hpfMiddlePoint = (hpfPosX1 + lpfPosX1) / 2;
                int range = lpfPosX1 - hpfPosX1;
                boolean smallRange = range < 250;
                //Intervalo entre HPF e LPF inferior a 250 pontos
                if (smallRange) {
                    hpfPosX1 = hpfPosX0 + 4;
                    lpfPosX1 = lpfPosX2 - 4;
                    hpfPosX2 = hpfMiddlePoint - 4;
                    lpfPosX0 = hpfMiddlePoint + 4;
                }

                // Type 0 pins the first three positions to 0, 1 and 2, and the LPF's type 0 pins
                // the last three to 2398, 2398 and 2399. The middle point always sits at the
                // midpoint of the two filter positions.
                if (hpfType == 0) {
                    values.get(0).b(0);
                    values.get(1).b(1);
                    values.get(2).b(2);
                } else {
                    values.get(0).b(hpfPosX0);
                    values.get(1).b(hpfPosX1);
                    values.get(2).b(hpfPosX2);
                }
                values.get(3).b(hpfMiddlePoint);

                if (lpfType == 0) {
                    values.get(4).b(2398);
                    values.get(5).b(2398);
                    values.get(6).b(2399);
                } else {
                    values.get(4).b(lpfPosX0);
                    values.get(5).b(lpfPosX1);
                    values.get(6).b(lpfPosX2);
                }

                // The level of the second and sixth points is 400 for types 1 to 5 and 300 for
                // types 6 to 10. Type 0 and unknown types stay at 400.
                int hpfPosY1 = 400;
                switch (hpfType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        hpfPosY1 = 400;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        hpfPosY1 = 300;
                        break;
                    default:
                        break;
                }

                int lpfPosY1 = 400;
                switch (lpfType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        lpfPosY1 = 400;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        lpfPosY1 = 300;
                        break;
                    default:
                        break;
                }

                //Ajuste fino quando a faixa entre os filtros é curta
                if (smallRange) {
                    lpfPosY1 -= 100;
                    hpfPosY1 -= 100;
                }

                // The outer points get level 0 when a filter is active and 400 when it is type 0.
                // Points 2, 3 and 4 always get 400.
                if (hpfType == 0) {
                    values.get(0).b(400f);
                } else {
                    values.get(0).b(0f);
                }
                values.get(1).b((float) hpfPosY1);
                values.get(2).b(400f);
                values.get(3).b(400f);
                values.get(4).b(400f);
                values.get(5).b((float) lpfPosY1);
                if (lpfType == 0) {
                    values.get(6).b(400f);
                } else {
                    values.get(6).b(0f);
                }
            } else {
                set.a(false);
            }
        }

        // Redraws once, after all four channels are updated.
        chart.invalidate();
    }
}
