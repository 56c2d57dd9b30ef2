/*
 * Runs a parametric equalizer screen made of a channel spinner, frequency, gain and Q fields with
 * step buttons, and a line chart whose center point is dragged to set gain. A five-byte array
 * holds frequency in bytes 1–2, gain in tenths of dB in byte 3, and Q in tenths in byte 4. Field
 * and button edits work on a copy and go out through sendCommandByte, which locks the controls and
 * starts polling. showParams then displays the array it is given, moves the chart, adopts that
 * array as params and unlocks the controls. In demo and read-only modes, parameters are loaded
 * from and saved to PreferenceStore per spinner position.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MyEditText;
import br.com.jalrolia.stx2436.utils.MySpinner;
import br.com.jalrolia.stx2436.utils.PreferenceStore;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

public class ParamEqualizerFragment extends BaseFragment
        implements View.OnClickListener,
        View.OnTouchListener,
        AdapterView.OnItemSelectedListener,
        TextView.OnEditorActionListener,
        com.github.mikephil.charting.f.d {

    private MyEditText qInput, freqInput, gainInput;
    private MySpinner channelSpinner;
    private LineChart chart;

    /**
     * Current parameters for the selected channel. Byte 3 is gain in tenths of dB (-120..120) and
     * byte 4 is Q in tenths (4..100), both within signed byte range. showParams replaces the whole
     * array.
     */
    private byte[] params = new byte[5];
    /**
     * X index of the chart's middle entry (70); updateSidePoints places both side entries relative
     * to it.
     */
    private int centerPoint;
    /**
     * Spinner position whose params were last loaded from PreferenceStore. It is used only in demo
     * and read-only modes, so that the outgoing channel's values are saved under their own index
     * before another channel is loaded.
     */
    private int selectedChannel;

    /**
     * Maps Q in tenths (1..100) to the distance of each side point from centerPoint. Higher Q
     * gives a smaller offset and so a narrower curve: Q 10 gives 60 and Q 100 gives 10.
     */
    private SparseArray<Integer> gainOffsets = new SparseArray<>(100);
    /**
     * Spinner position to module address: position 0 (input) maps to 5, and positions 1..4 map to
     * 1..4.
     */
    private SparseArray<Integer> channelCodes = new SparseArray<>(5);

    /**
     * Set by a touch down on the spinner, so onItemSelected switches channels only for selections
     * that follow a touch.
     */
    private boolean  channelTouched;
    /**
     * Counts ACTION_MOVE events during a chart drag so that only some of them send the gain.
     */
    private int dragCount = 0;

    /**
     * Created only when BLE is not supported, because only the non-BLE drag release posts a
     * delayed send.
     */
    private Handler handler;
    private ParamEqReleaseTask touchReleaseTask;
    /**
     * Current x indices of the two side entries, starting at 34 and 104; updateSidePoints looks
     * entries up by these values.
     */
    private int[] sidePoints = new int[2];

    private com.github.mikephil.charting.h.j axisFormatter = new GainAxisFormatter(this);

    /**
     * The BLE flag travels in the arguments bundle and is read back in onCreate under the same
     * key.
     */
    public static ParamEqualizerFragment newInstance(boolean ble) {
        ParamEqualizerFragment paramEqualizerFragment = new ParamEqualizerFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", ble);
        paramEqualizerFragment.setArguments(arg);
        return paramEqualizerFragment;
    }

    public ParamEqualizerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment came from newInstance, so this line requires
        // that path.
        bleSupported = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = getActivity().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the spinner position that onCreateView restores the next time the view is built.
        editor.putInt("sp_param_equalizer_channel", channelSpinner.getSelectedItemPosition());
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // In demo mode, the current params are kept under the selected position so they survive
        // until the next load.
        if(DemoMode.enabled)
            PreferenceStore.saveParamEq(getActivity(), params, channelSpinner.getSelectedItemPosition());
        releaseHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_param_equalizer, container, false);

        // Every chart call below and in showParams is guarded by a null check, so layouts without
        // the chart still work.
        chart = (LineChart) view.findViewById(R.id.chartParametric);
        if(chart != null)
            setupChart();

        Button buttonFreqMinus = (Button) view.findViewById(R.id.buttonFreqMinus);
        buttonFreqMinus.setOnClickListener(this);
        Button buttonFreqPlus = (Button) view.findViewById(R.id.buttonFreqPlus);
        buttonFreqPlus.setOnClickListener(this);
        Button buttonGainMinus = (Button) view.findViewById(R.id.buttonGainMinus);
        buttonGainMinus.setOnClickListener(this);
        Button buttonGainPlus = (Button) view.findViewById(R.id.buttonGainPlus);
        buttonGainPlus.setOnClickListener(this);
        Button buttonQMinus = (Button) view.findViewById(R.id.buttonQMinus);
        buttonQMinus.setOnClickListener(this);
        Button buttonQPlus = (Button) view.findViewById(R.id.buttonQPlus);
        buttonQPlus.setOnClickListener(this);

        freqInput = (MyEditText) view.findViewById(R.id.txtFreq);
        freqInput.setOnEditorActionListener(this);
        gainInput = (MyEditText) view.findViewById(R.id.txtGain);
        gainInput.setOnEditorActionListener(this);
        qInput = (MyEditText) view.findViewById(R.id.txtQ);
        qInput.setOnEditorActionListener(this);

        channelSpinner = (MySpinner) view.findViewById(R.id.spinnerChannel);

        // pega nomes dos canais e a canal anterior salvo em preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE);
        String channel0 = prefs.getString("sp_channel_1", getString(R.string.default_name_channel_0));
        String channel1 = prefs.getString("sp_channel_2", getString(R.string.default_name_channel_1));
        String channel2 = prefs.getString("sp_channel_3", getString(R.string.default_name_channel_2));
        String channel3 = prefs.getString("sp_channel_4", getString(R.string.default_name_channel_3));
        // Falls back to position 0 (input) when nothing was saved.
        int channelIndex = prefs.getInt("sp_param_equalizer_channel", 0);

        // Demo and read-only modes ignore the saved channel names and take params from local
        // storage instead of waiting for a device.
        if(DemoMode.enabled || ReadOnlyMode.enabled) {
            channel0 = getString(R.string.default_name_channel_0);
            channel1 = getString(R.string.default_name_channel_1);
            channel2 = getString(R.string.default_name_channel_2);
            channel3 = getString(R.string.default_name_channel_3);
            params = PreferenceStore.loadParamEq(getActivity(), channelIndex);
            selectedChannel = channelIndex;
        }

        // cria adapter para spinner de canais
        String[] channels = new String[]{getString(R.string.input), channel0, channel1, channel2, channel3};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, channels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelSpinner.setAdapter(adapter);
        // Called before the listeners are attached and with no animation, so restoring the saved
        // position sends nothing.
        channelSpinner.setSelection(channelIndex, false);
        channelSpinner.setOnTouchListener(this);
        channelSpinner.setOnItemSelectedListener(this);

        // faz a relacao de posicao no spinner com modulo
        channelCodes.put(0, 5);
        channelCodes.put(1, 1);
        channelCodes.put(2, 2);
        channelCodes.put(3, 3);
        channelCodes.put(4, 4);

        // cria a tabela de offsets para desenhar o grafico
        initGainOffsets();

        // Addresses later commands to the restored channel's module, for example position 0 to
        // module 5.
        moduleAddress = channelCodes.get(channelIndex);

        // trava controles
        setControlsEnabled(false);

        // alto contraste
        if (highContrast) {
            TextView lblChannel= (TextView) view.findViewById(R.id.lblChannel);
            TextView lblFreq= (TextView) view.findViewById(R.id.lblFreq);
            TextView lblGain= (TextView) view.findViewById(R.id.lblGain);
            TextView lblQ= (TextView) view.findViewById(R.id.lblQ);

            lblChannel.setTextColor(Color.BLACK);
            lblFreq.setTextColor(Color.BLACK);
            lblGain.setTextColor(Color.BLACK);
            lblQ.setTextColor(Color.BLACK);

            freqInput.setTextColor(Color.BLACK);
            gainInput.setTextColor(Color.BLACK);
            qInput.setTextColor(Color.BLACK);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The release task and handler are made once and reused across start/stop cycles; with BLE
        // the drag release sends directly and needs neither.
        if (!bleSupported) {
            if (touchReleaseTask == null){
                touchReleaseTask = new ParamEqReleaseTask(this);
            }
            if (handler == null){
                handler = new Handler();
            }
        }

        // manda payload de acordo com o canal selecionado
        sendPayload(channelCodes.get(channelSpinner.getSelectedItemPosition()), this.params);

        // Polling begins right after the channel's payload is sent; the controls stay locked from
        // onCreateView until showParams runs.
        startPolling();
    }

    @Override
    public void onClick(View view) {
        // Presses are ignored while a command is pending. Each step is applied to a copy, so
        // params itself changes only when showParams adopts a new array.
        if(controlsEnabled) {
            byte[] paramsTemp = new byte[5];
            System.arraycopy(params, 0, paramsTemp, 0, params.length);
            switch (view.getId()) {
                case R.id.buttonGainMinus:
                    // Gain bounds are ±120 tenths (±12 dB), frequency bounds 10..22000 Hz, and Q
                    // bounds 4..100 tenths; these match isGainInRange, isFreqInRange and
                    // isQInRange.
                    decrementByteIfAbove(paramsTemp, 3, (byte) (-12 * 10));
                    break;
                case R.id.buttonGainPlus:
                    incrementByteIfBelow(paramsTemp, 3, (byte) (12 * 10));
                    break;
                case R.id.buttonFreqMinus:
                    decrementWordIfAbove(paramsTemp, 1, 2, (short) 10);
                    break;
                case R.id.buttonFreqPlus:
                    incrementWordIfBelow(paramsTemp, 1, 2, (short) 22000);
                    break;
                case R.id.buttonQMinus:
                    decrementByteIfAbove(paramsTemp, 4, (byte) 4);
                    break;
                case R.id.buttonQPlus:
                    incrementByteIfBelow(paramsTemp, 4, (byte) (10 * 10));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // True means the entry was rejected. It is returned so that a bad entry consumes the Done
        // action and the field keeps focus for correction.
        boolean errorFound = false;

        byte[] paramsTemp = new byte[5];
        // Works on a copy so a rejected value never reaches params.
        System.arraycopy(params, 0, paramsTemp, 0, params.length);


        // converte os dados do EditText
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            switch (textView.getId()) {
                case R.id.txtFreq: // frequencia (Hz): 10 - 22k
                    int freq;
                    // try and catch para capturar excecao quando o usuario nao insiro dados na edit
                       // field e tentar mandar
                    try {
                        // Empty or non-numeric text throws, shows the empty-field toast and leaves
                        // the switch before anything is sent.
                        freq = Integer.parseInt(textView.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        errorFound = true;
                        break;
                    }
                    // Frequency is sent in whole Hz, written into bytes 1–2 of the copy.
                    if (isFreqInRange(freq)) {
                        ByteUtils.writeBits(paramsTemp, 1, 2, freq);
                        sendCommandByte(paramsTemp, 1,true);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_tone), Toast.LENGTH_SHORT).show();
                        errorFound = true;
                    }
                    break;
                case R.id.txtGain: // ganho (dB): -12 - +12
                    float gainF;
                    try {
                        gainF = Float.parseFloat(textView.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        errorFound = true;
                        break;
                    }
                    // Converts dB to tenths with truncation toward zero, so "2.57" becomes 25.7
                    // and then 25, and "-3.5" becomes -35.
                    int gain = (int) (gainF * 10);
                    if (isGainInRange(gain)) {
                        ByteUtils.writeBits(paramsTemp, 3, 3, gain);
                        sendCommandByte(paramsTemp, 3,true);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_gain_param), Toast.LENGTH_SHORT).show();
                        errorFound = true;
                    }
                    break;
                case R.id.txtQ: // q: 0.4 - 10
                    float qF;
                    // try and catch para capturar excecao quando o usuario nao insiro dados na edit
                       // field e tentar mandar
                    try {
                        qF = Float.parseFloat(textView.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        errorFound = true;
                        break;
                    }
                    int q = (int) (qF * 10);
                    // Q is stored in tenths as well: "1.5" becomes 15 and is accepted, while "0.3"
                    // becomes 3 and is rejected.
                    if (isQInRange(q)) {
                        ByteUtils.writeBits(paramsTemp, 4, 4, q);
                        sendCommandByte(paramsTemp, 4,true);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_q), Toast.LENGTH_SHORT).show();
                        errorFound = true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Actions other than Done always return false here and change nothing.
        return errorFound;
    }

    /**
     * Inclusive bounds on frequency in Hz.
     */
    private boolean isFreqInRange(int freq) {
        if (freq >= 10 && freq <= 22000)
            return true;
        else
            return false;
    }

    /**
     * Inclusive bounds on gain in tenths of dB, so -12.0 to +12.0 dB.
     */
    private boolean isGainInRange(int gain) {
        if (gain >= -12 * 10 && gain <= 12 * 10)
            return true;
        else
            return false;
    }

    /**
     * Inclusive bounds on Q in tenths, so 0.4 to 10.0; this also keeps Q within gainOffsets' keys.
     */
    private boolean isQInRange(int q) {
        if (q >= 4 && q <= 10 * 10)
            return true;
        else
            return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Selections without a prior touch are ignored, such as the one the framework may report
        // when the spinner is first laid out.
        if(channelTouched) {
            moduleAddress = channelCodes.get(i);


            // Saves the old channel's params under selectedChannel before loading the new one, so
            // each position keeps its own values locally.
            if(DemoMode.enabled || ReadOnlyMode.enabled) {
                PreferenceStore.saveParamEq(getActivity(), params, selectedChannel);
                params = PreferenceStore.loadParamEq(getActivity(), i);
                selectedChannel = i;
            }

            // Repeats the channelCodes mapping: position 0 goes to module 5 and the rest to their
            // own number.
            switch (i) {
                case 0: // input
                    sendPayload(5, params);
                    break;
                case 1:
                    sendPayload(1, params);
                    break;
                case 2:
                    sendPayload(2, params);
                    break;
                case 3:
                    sendPayload(3, params);
                    break;
                case 4:
                    sendPayload(4, params);
                    break;
                default:
                    break;
            }

            // Cleared so that a later selection needs a fresh touch.
            channelTouched = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.spinnerChannel:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    channelTouched = true;
                break;
            default:
                break;
        }

        // Returning false lets the spinner handle the touch normally and open its list.
        return false;
    }

    @Override
    public void a(com.github.mikephil.charting.d.h entry, int dataSetIndex, com.github.mikephil.charting.h.d highlight) {

    }

    @Override
    public void c() {

    }

    @Override
    public void a(com.github.mikephil.charting.d.h e, int dataSetIndex, MotionEvent event) {

        // The dragged entry's value, cast to byte, becomes the gain byte in params directly and is
        // shown in dB; for example 35 shows as "3.5".
        params[3] = (byte) e.e();
        gainInput.setText(String.valueOf(params[3] / 10f));
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Throttles drag updates. dragCount climbs 0, 1, 2, so the first send happens on the
            // fourth move; after the reset it is bumped to 1, so every third move sends after
            // that. These sends pass false, so the controls stay unlocked.
            if (dragCount == 3) {
                sendCommandByte(params, 3,false);
                dragCount = 0;
            }
            dragCount++;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // With BLE, the release sends right away as a full command, which locks the controls
            // and starts polling.
            if (bleSupported)
                sendCommandByte(params,3,true);
            else {
                // Without BLE, the controls lock at once and the final gain goes out 700 ms later
                // through the release task, which calls sendGain.
                setControlsEnabled(false);
                handler.postDelayed(touchReleaseTask, 700);
            }
        }
    }


    /**
     * Run by ParamEqReleaseTask after the non-BLE release delay.
     */
    final void sendGain() {
        // Passing true makes the overriding sendCommandByte lock the controls and start polling.
        sendCommandByte(params,3,true);
    }


    /**
     * Stores the flag in controlsEnabled, which onClick checks, and sets touch on the fields,
     * spinner and chart.
     */
    public void setControlsEnabled(boolean b) {
        controlsEnabled = b;

        channelSpinner.setTouch(b);
        freqInput.setTouch(b);
        gainInput.setTouch(b);
        qInput.setTouch(b);
        if (chart != null)
            chart.setTouchEnabled(b);

        // Read-only mode forces the fields and chart off whatever b is. The spinner keeps b, so
        // the channel can still be changed.
        if(ReadOnlyMode.enabled) {
            controlsEnabled = false;
            freqInput.setTouch(false);
            gainInput.setTouch(false);
            qInput.setTouch(false);
            if (chart != null)
                chart.setTouchEnabled(false);
        }
    }

    public void showParams(byte[] b) {
        // Reads the same byte positions that onEditorAction writes: 1–2 for frequency, 3 for gain
        // and 4 for Q.
        short freq = (short) ByteUtils.readBits(b, 1, 2);
        byte gain = (byte) ByteUtils.readBits(b, 3, 3);
        byte q = (byte) ByteUtils.readBits(b, 4, 4);

        freqInput.setText(String.valueOf(freq));
        gainInput.setText(String.valueOf(gain / 10f));
        qInput.setText(String.valueOf(q / 10f));

        if(chart != null){
            // Demo and read-only redraw the chart on every call. Live mode moves the chart only
            // when the gain or Q byte differs from the current params, which avoids fighting a
            // drag in progress.
            if(DemoMode.enabled || ReadOnlyMode.enabled) {
                setCenterGain(gain);
                // Values outside 4..100 leave the side points where they are, because
                // updateSidePoints needs a key that gainOffsets holds.
                if (q >= 4 && q <= 100)
                    updateSidePoints(q);
            } else {
                if (b[3] != params[3]) {
                    setCenterGain(gain);
                }

                if (b[4] != params[4]) {
                    if (q >= 4 && q <= 100)
                        updateSidePoints(q);
                }
            }
        }

        // Adopts the passed array itself as the new params, so later comparisons in this method
        // use it.
        params = b;

        // Unlocks the controls that sendCommandByte locked; in read-only mode setControlsEnabled
        // still keeps the fields and chart disabled.
        setControlsEnabled(true);
    }

    public void loadParams(byte[] b) {
        showParams(b);
    }

    @Override
    public void sendCommandByte(byte[] bytesOut, int index,boolean cmd) {
        if(cmd) {
            setControlsEnabled(false);

            startPolling();
        }
        super.sendCommandByte(bytesOut, index,cmd);
    }

    /**
     * Keys are Q in tenths. Keys 1–3 map to 0 but are never looked up, since callers only pass
     * 4..100. Offsets shrink from 69 at Q 4 to 10 at Q 97..100.
     */
    private void initGainOffsets() {
        gainOffsets.put(1, 0);
        gainOffsets.put(2, 0);
        gainOffsets.put(3, 0);
        gainOffsets.put(4, 69);
        gainOffsets.put(5, 68);
        gainOffsets.put(6, 67);
        gainOffsets.put(7, 66);
        gainOffsets.put(8, 64);
        gainOffsets.put(9, 62);
        gainOffsets.put(10, 60);
        gainOffsets.put(11, 58);
        gainOffsets.put(12, 56);
        gainOffsets.put(13, 54);
        gainOffsets.put(14, 50);
        gainOffsets.put(15, 50);
        gainOffsets.put(16, 47);
        gainOffsets.put(17, 45);
        gainOffsets.put(18, 43);
        gainOffsets.put(19, 41);
        gainOffsets.put(20, 39);
        gainOffsets.put(21, 37);
        gainOffsets.put(22, 36);
        gainOffsets.put(23, 34);
        gainOffsets.put(24, 33);
        gainOffsets.put(25, 32);
        gainOffsets.put(26, 31);
        gainOffsets.put(27, 30);
        gainOffsets.put(28, 29);
        gainOffsets.put(29, 28);
        gainOffsets.put(30, 26);
        gainOffsets.put(31, 26);
        gainOffsets.put(32, 25);
        gainOffsets.put(33, 25);
        gainOffsets.put(34, 24);
        gainOffsets.put(35, 24);
        gainOffsets.put(36, 23);
        gainOffsets.put(37, 22);
        gainOffsets.put(38, 22);
        gainOffsets.put(39, 21);
        gainOffsets.put(40, 21);
        gainOffsets.put(41, 21);
        gainOffsets.put(42, 20);
        gainOffsets.put(43, 20);
        gainOffsets.put(44, 19);
        gainOffsets.put(45, 19);
        gainOffsets.put(46, 19);
        gainOffsets.put(47, 18);
        gainOffsets.put(48, 18);
        gainOffsets.put(49, 18);
        gainOffsets.put(50, 16);
        gainOffsets.put(51, 16);
        gainOffsets.put(52, 16);
        gainOffsets.put(53, 16);
        gainOffsets.put(54, 16);
        gainOffsets.put(55, 16);
        gainOffsets.put(56, 16);
        gainOffsets.put(57, 16);
        gainOffsets.put(58, 15);
        gainOffsets.put(59, 15);
        gainOffsets.put(60, 15);
        gainOffsets.put(61, 15);
        gainOffsets.put(62, 15);
        gainOffsets.put(63, 14);
        gainOffsets.put(64, 14);
        gainOffsets.put(65, 14);
        gainOffsets.put(66, 14);
        gainOffsets.put(67, 14);
        gainOffsets.put(68, 14);
        gainOffsets.put(69, 13);
        gainOffsets.put(70, 13);
        gainOffsets.put(71, 13);
        gainOffsets.put(72, 13);
        gainOffsets.put(73, 13);
        gainOffsets.put(74, 13);
        gainOffsets.put(75, 13);
        gainOffsets.put(76, 12);
        gainOffsets.put(77, 12);
        gainOffsets.put(78, 12);
        gainOffsets.put(79, 12);
        gainOffsets.put(80, 12);
        gainOffsets.put(81, 12);
        gainOffsets.put(82, 12);
        gainOffsets.put(83, 12);
        gainOffsets.put(84, 12);
        gainOffsets.put(85, 11);
        gainOffsets.put(86, 11);
        gainOffsets.put(87, 11);
        gainOffsets.put(88, 11);
        gainOffsets.put(89, 11);
        gainOffsets.put(90, 11);
        gainOffsets.put(91, 11);
        gainOffsets.put(92, 11);
        gainOffsets.put(93, 11);
        gainOffsets.put(94, 11);
        gainOffsets.put(95, 11);
        gainOffsets.put(96, 11);
        gainOffsets.put(97, 10);
        gainOffsets.put(98, 10);
        gainOffsets.put(99, 10);
        gainOffsets.put(100, 10);
    }

    private void setupChart() {
        // Value-selection callbacks from the chart reach this fragment's a(...) methods, including
        // the drag handler that sets gain.
        chart.setOnChartValueSelectedListener(this);


        // configurando a chart
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setHighlightEnabled(true);
        // ativa o arrasto
        chart.setDragEnabled(true);
        // desativa o "zoom"
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);

        // 70 is the index of the center entry created in setupChartData.
        int[] limitPos = new int[]{70};
        chart.a(true, limitPos);

        // turn off pinch zoom
        chart.setPinchZoom(false);

        if (highContrast)
            chart.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        else
            chart.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));

        // The data is installed before the axes are configured below.
        setupChartData();

        chart.getLegend().d(false);

        com.github.mikephil.charting.c.j xAxis = chart.getXAxis();
        xAxis.a(ByteUtils.axisFont);
        xAxis.a(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        xAxis.a(false);
        xAxis.b(true);
        xAxis.b(1);
        xAxis.a(com.github.mikephil.charting.c.k.BOTTOM);

        com.github.mikephil.charting.c.l leftAxis = chart.getAxisLeft();
        leftAxis.a(ContextCompat.getColor(getActivity(), R.color.grandsonColorRed));
        leftAxis.a(ByteUtils.axisFont);
        // The ±120 values match the tenths-of-dB gain range, and axisFormatter labels them in dB.
        leftAxis.c(12 * 10f);
        leftAxis.a(true);
        leftAxis.b(true);
        leftAxis.f(false);
        leftAxis.b(-12 * 10f);

        leftAxis.a(axisFormatter);

        chart.getAxisRight().b(true);

    }

    private void setupChartData() {
        ArrayList<String> xVals = new ArrayList<>();

        ArrayList<com.github.mikephil.charting.d.h> points = new ArrayList<>();

        // Creates 140 x labels, "0" to "695" in steps of 5; entry indices 0..139 refer to these
        // positions.
        for (int i = 0; i < 700; i += 5) {
            xVals.add(String.valueOf(i));
        }

        // pontos desenhados na curva
        points.add(new com.github.mikephil.charting.d.h(0f, 0, false));
        points.add(new com.github.mikephil.charting.d.h(0f, 34, false));
        // The center entry is the only one created with true as the third argument; setCenterGain
        // and the limit set in setupChart both use index 70.
        points.add(new com.github.mikephil.charting.d.h(0f, 70, true));
        points.add(new com.github.mikephil.charting.d.h(0f, 104, false));
        points.add(new com.github.mikephil.charting.d.h(0f, 139, false));

        // Must match the x indices of the side entries above, because updateSidePoints finds them
        // by these values.
        sidePoints[0] = 34;
        sidePoints[1] = 104;
        centerPoint = 70;

        // cria o DataSet uma linha (pode haver varias)
        com.github.mikephil.charting.d.j set1;
        set1 = new com.github.mikephil.charting.d.j(points, "DataSet 1");

        set1.a(com.github.mikephil.charting.c.m.LEFT);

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

        // cria a lista de DataSets(linhas) e adiciona a linha criada
        List<com.github.mikephil.charting.d.j> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // apenas uma coleccao de pontos, entao inseri apenas um dataset
        com.github.mikephil.charting.d.i lineData = new com.github.mikephil.charting.d.i(xVals, dataSets);

        lineData.c(Color.WHITE);
        lineData.a(ByteUtils.axisFont);

        // inseri nela e joga o metodo invalidate, para supostamente refazer a view
        chart.setData(lineData);
        chart.invalidate();
    }

    /**
     * Looks up the entry at index 70 in the first data set and hands it the gain in tenths, then
     * redraws; it does nothing while the chart has no data.
     */
    public void setCenterGain(int gain) {
        com.github.mikephil.charting.d.i data = (com.github.mikephil.charting.d.i) chart.getData();

        if (data != null) {
            com.github.mikephil.charting.d.j set = (com.github.mikephil.charting.d.j) data.b(0);

            com.github.mikephil.charting.d.h e = set.c(70);

            if (e != null) {
                e.b((float) gain);
            }
            chart.invalidate();
        }
    }

    /**
     * Finds each side entry by its stored index, then moves it to centerPoint ∓ gainOffsets[q] and
     * stores the new index. For q = 10, the offset is 60, so the side points go to 10 and 130. q
     * must be a key of gainOffsets, or unboxing the missing value fails.
     */
    public void updateSidePoints(int q) {
        com.github.mikephil.charting.d.i data = (com.github.mikephil.charting.d.i) chart.getData();

        if (data != null) {
            com.github.mikephil.charting.d.j set = (com.github.mikephil.charting.d.j) data.b(0);

            com.github.mikephil.charting.d.h e1 = set.c(sidePoints[0]);

            if (e1 != null) {
                sidePoints[0] = centerPoint - gainOffsets.get(q);
                e1.b(centerPoint - gainOffsets.get(q));
            }

            com.github.mikephil.charting.d.h e2 = set.c(sidePoints[1]);

            if (e2 != null) {
                sidePoints[1] = centerPoint + gainOffsets.get(q);
                e2.b(centerPoint + gainOffsets.get(q));
            }

            chart.invalidate();
        }
    }
}
