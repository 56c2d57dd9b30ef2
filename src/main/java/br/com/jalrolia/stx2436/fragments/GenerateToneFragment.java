/*
 * Drives a tone generator screen with a tone value, a gain value and an on/off switch, each edited
 * by plus/minus buttons, text fields or by dragging a point on a line chart. Edits go into a
 * 6-byte frame, with tone at positions 1–2, gain in tenths at 3–4 and the switch at 5, which is
 * sent through the base class's sendCommandByte. commandFrame holds the last frame the device
 * reported, and most edits send a copy of it. On each reply, applyFrame refreshes the fields,
 * switch and chart, re-enables the controls and adopts the reply as commandFrame.
 */
package br.com.jalrolia.stx2436.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;
import br.com.jalrolia.stx2436.utils.MyEditText;
import br.com.jalrolia.stx2436.utils.MySwitchCompat;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.PreferenceStore;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

public class GenerateToneFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, com.github.mikephil.charting.f.d {
    //Views
    private MyEditText toneField, gainField;
    private MySwitchCompat switchView;

    //Vars auxiliary
    private Handler handler;
    /**
     * Created in onStart, together with handler, only when BLE is unsupported; it is posted after
     * a chart drag ends.
     */
    private ToneReleaseTask releaseTask;
    /**
     * Last confirmed frame, replaced by applyFrame with each reply; only the chart drag and onStop
     * write into it directly, while other edits work on copies.
     */
    private byte[] commandFrame = new byte[6];
    /**
     * Set on a finger-down on the switch so onCheckedChanged can tell a user toggle from
     * setChecked calls made by code; cleared after one send and in applyFrame.
     */
    private boolean switchTouched = false;
    /**
     * Counts drag moves so only the fourth chart move, then every third, sends a gain frame.
     */
    private int gainStepCount = 0;

    private LineChart chart;
    /**
     * Set to 5 in populateChartData; setChartGain uses it to pick the entry it updates.
     */
    private int highlightIndex;


    /**
     * The flag is stored under the same argument key that onCreate reads back into bleSupported.
     */
    public static GenerateToneFragment newInstance(boolean bleSupported) {
        GenerateToneFragment frag = new GenerateToneFragment();
        Bundle args = new Bundle();
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", bleSupported);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bleSupported = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_generate_tone, container, false);

        ((Button) rootView.findViewById(R.id.buttonToneMinus)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.buttonTonePlus)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.buttonGainMinus)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.buttonGainPlus)).setOnClickListener(this);

        //MyEditText toneField
        toneField = (MyEditText) rootView.findViewById(R.id.txtTone);
        toneField.setOnEditorActionListener(this);

        //MyEditText gainField
        gainField = (MyEditText) rootView.findViewById(R.id.txtGain);
        gainField.setOnEditorActionListener(this);


        switchView = (MySwitchCompat) rootView.findViewById(R.id.switch1);
        switchView.setOnCheckedChangeListener(this);
        switchView.setOnTouchListener(this);

        chart = (LineChart) rootView.findViewById(R.id.chartGenerateTone);
        if (chart != null) {
            setupChart();
        }

        // Address must be set before onStart() sends the first frame.
        moduleAddress = 0x12;
        // Controls stay locked until applyFrame handles the first reply, and in read-only mode
        // setControlsEnabled keeps them locked regardless.
        setControlsEnabled(false);
        if (DemoMode.enabled || ReadOnlyMode.enabled) {
            // Offline or locked, the last saved frame replaces the default all-zero frame before
            // it is sent in onStart().
            commandFrame = PreferenceStore.loadFrequency(getActivity());

        }

        if (highContrast) {
            ((TextView) rootView.findViewById(R.id.lblTone)).setTextColor(Color.BLACK);
            ((TextView) rootView.findViewById(R.id.lblGain)).setTextColor(Color.BLACK);
            ((TextView) rootView.findViewById(R.id.lblOFF)).setTextColor(Color.BLACK);
            ((TextView) rootView.findViewById(R.id.lblON)).setTextColor(Color.BLACK);
            toneField.setTextColor(Color.BLACK);
            gainField.setTextColor(Color.BLACK);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!bleSupported) {
            // Without BLE the drag release is sent later through handler and releaseTask, so both
            // must exist before any chart release.
            if (releaseTask == null) releaseTask = new ToneReleaseTask(this);
            if (handler == null) handler = new Handler();
        }
        // Sends commandFrame as it stands, which is the default new array or, in demo or read-only
        // mode, the stored frame.
        sendPayload(moduleAddress, commandFrame);//send first frame
        startPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the tone is on, this writes off into the kept frame and sends it, so the demo-mode
        // save below stores the switch as off.
        if (switchView.isChecked()) {
            commandFrame[5] = 0x00;
            sendCommandByte(commandFrame, 5, true);
        }
        releaseHandler();
        if (DemoMode.enabled)
            PreferenceStore.saveFrequency(getActivity(), commandFrame);

    }


    @Override
    public void onClick(View v) {
        // Clicks are ignored while a sent frame awaits its reply, and always in read-only mode.
        if (controlsEnabled) {
            short value;
            // Works on a copy so commandFrame keeps the last confirmed state until applyFrame
            // receives the device's answer.
            byte[] commandFrameTemp = new byte[6];
            int i = 0;
            for (byte item : commandFrame) {  //loop necessary to keep the same state of commandFrame if in onEditorAction button keyboard's is hitted
                commandFrameTemp[i] = item;
                i++;
            }
            switch (v.getId()) {
                case R.id.buttonToneMinus:
                    value = (short) ByteUtils.readBits(commandFrameTemp, 1, 2);
                    // Lower bound matches isToneValid: at 11 the press sends 10, at 10 it does
                    // nothing.
                    if (value > 10) {
                        ByteUtils.writeBits(commandFrameTemp, 1, 2, --value);   //change the commandFrame to be sent because of the minus
                        sendCommandByte(commandFrameTemp, 1, true); // send one allocated copy of command frame
                    }
                    break;
                case R.id.buttonTonePlus:
                    value = (short) ByteUtils.readBits(commandFrameTemp, 1, 2);
                    // Upper bound matches isToneValid: at 21999 the press sends 22000, at 22000 it
                    // does nothing.
                    if (value < 22000) {
                        ByteUtils.writeBits(commandFrameTemp, 1, 2, ++value);
                        sendCommandByte(commandFrameTemp, 1, true);
                    }
                    break;
                case R.id.buttonGainMinus:
                    value = (short) ByteUtils.readBits(commandFrameTemp, 3, 4);
                    // Gain is kept in tenths, so -600 is -60.0 dB-style text and plus stops at 0.
                    if (value > -600) {
                        ByteUtils.writeBits(commandFrameTemp, 3, 4, --value);
                        sendCommandByte(commandFrameTemp, 3, true);
                    }
                    break;
                case R.id.buttonGainPlus:
                    value = (short) ByteUtils.readBits(commandFrameTemp, 3, 4);
                    if (value < 0) {
                        ByteUtils.writeBits(commandFrameTemp, 3, 4, ++value);
                        sendCommandByte(commandFrameTemp, 3, true);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int value;
        // Copied before the action check, so the copy is discarded unless a valid value is sent.
        byte[] commandFrameTemp = new byte[6];
        int i = 0;
        for (byte item : commandFrame) {  //loop necessary to keep the same state of commandFrame if in onEditorAction button keyboard's is hitted
            commandFrameTemp[i] = item;
            i++;
        }
        // Other editor actions fall through and return false without sending anything.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            switch (v.getId()) {
                case R.id.txtTone:
                    try {
                        value = Integer.parseInt(v.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        // Returning true after a warning consumes the action, leaving the text as
                        // typed; a valid value reaches the final return false.
                        return true;
                    }

                    if (isToneValid(value)) {
                        ByteUtils.writeBits(commandFrameTemp, 1, 2, value);
                        sendCommandByte(commandFrameTemp, 1, true);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_tone), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    break;

                case R.id.txtGain:

                    float val;

                    try {
                        val = Float.parseFloat(v.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Converts the typed value to tenths, truncating toward zero: "-12.35" gives
                    // -123, and "-60.05" gives -600, which still passes isGainValid.
                    value = (int) (val * 10);
                    if (isGainValid(value)) {
                        ByteUtils.writeBits(commandFrameTemp, 3, 4, value);
                        sendCommandByte(commandFrameTemp, 3, true);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_gain), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * For setting the minimum and maximum values in the tone field
     *
     * @param value value of the tone
     * @return if the value of the tone is valid return true
     */
    private boolean isToneValid(int value) {
        return (value >= 10 && value <= 22000);
    }

    /**
     * For setting the minimum and maximum values in the gain field
     *
     * @param value value of the gain
     * @return if the value of the gain is valid return true
     */
    private boolean isGainValid(int value) {
        return (value >= -600 && value <= 0);
    }

    //switch disabled if not touched
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only a change begun by a touch sends a frame; the setChecked calls in applyFrame run
        // while switchTouched is false.
        if (buttonView.getId() == R.id.switch1 && switchTouched) {
            int i = 0;
            byte[] commandFrameTemp = new byte[6];
            for (byte item : commandFrame) {  //loop necessary to keep the same state of commandFrame if in onEditorAction keyboard's button is hitted
                commandFrameTemp[i] = item;
                i++;
            }
            // The switch is put back to its previous state so it keeps showing what the device
            // reports, and applyFrame moves it once the reply arrives.
            if (isChecked) {
                commandFrameTemp[5] = 0x01;
                switchView.setChecked(false); //for waiting the response
            } else {
                commandFrameTemp[5] = 0x00;
                switchView.setChecked(true); //for waiting the response
            }
            sendCommandByte(commandFrameTemp, 5, true);
            switchTouched = false;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.switch1 && event.getAction() == MotionEvent.ACTION_DOWN) {
            switchTouched = true;
        }
        // Returning false lets the switch still handle the touch and toggle as usual.
        return false;
    }


    @Override
    public void a(com.github.mikephil.charting.d.h e, int dataSetIndex, com.github.mikephil.charting.h.d h) {
        //NOT USED
    }

    @Override
    public void c() {
        //NOT USED
    }

    /**
     * Receives the dragged chart entry and subtracts 600 for the frame, so a chart value of 450
     * writes -150 to positions 3–4 and shows -15.0 in the gain field; it writes into commandFrame
     * itself, so later moves and the release send the newest position.
     */
    @Override
    public void a(com.github.mikephil.charting.d.h entry, int dataSetIndex, MotionEvent me) {
        short gain = (short) (int) entry.e();
        ByteUtils.writeBits(commandFrame, 3, 4, gain - 600);
        gainField.setText(String.valueOf(gain / 10.f - 60.f));

        if (me.getAction() == MotionEvent.ACTION_MOVE) {
            // Sends on the fourth move event, then on every third (moves 4, 7, 10), without
            // waiting for a reply, which keeps the controls usable during the drag.
            if (gainStepCount == 3) {
                sendCommandByte(commandFrame, 3, false);
                gainStepCount = 0;
            }
            // Nothing resets the counter on release, so a new drag continues the count from where
            // the last one stopped.
            gainStepCount++;
        } else if (me.getAction() == MotionEvent.ACTION_UP) {
            // With BLE the final value is sent at once; otherwise the controls are locked and
            // releaseTask sends it 700 ms later through sendGain.
            if (bleSupported)
                sendCommandByte(commandFrame, 3, true);
            else {
                setControlsEnabled(false);
                handler.postDelayed(releaseTask, 700);
            }
        }

    }

    /**
     * Full send of the kept frame's gain, which locks the controls until the next reply; called
     * from ToneReleaseTask.
     */
    final void sendGain() {
        sendCommandByte(commandFrame, 3, true);
    }

    public void applyFrame(byte[] result) {
        short toneValue = (short) ByteUtils.readBits(result, 1, 2);
        short gainValue = (short) ByteUtils.readBits(result, 3, 4);
        short gainValueAnt = (short) ByteUtils.readBits(commandFrame, 3, 4);

        toneField.setText(String.valueOf(toneValue));
        gainField.setText(String.valueOf(gainValue / 10.f));

        // Cleared before the setChecked calls below so they do not count as a user toggle and send
        // a frame.
        switchTouched = false;

        // With the tone off, dragging is disabled and setChartGain gets -600, which it stores as
        // 600 + -600 = 0.
        if (result[5] == 0x00) {
            switchView.setChecked(false);
            if (chart != null) {
                chart.setDragEnabled(false);
                setChartGain(-600);
            }
        } else {
            switchView.setChecked(true);
            if (chart != null) {
                chart.setDragEnabled(true);
                setChartGain(gainValue);
                // Compared before commandFrame is replaced below, so this runs only when the
                // switch byte differs from the previous frame.
                if (result[5] != commandFrame[5]) {
                    chart.b(1000);
                }
            }
        }
        setControlsEnabled(true);

        // Adopts the reply array itself as the kept frame, so later copies and drag writes start
        // from the device's values.
        commandFrame = result; //save the state of the frame when phone is updated with a value
    }

    public void onFrameReceived(byte[] result) {
        applyFrame(result);
    }

    @Override
    public void sendCommandByte(byte[] commandFrame, int byteIndex, boolean allocNewFrame) {
        // Full sends lock the controls and start polling for the reply that applyFrame handles;
        // drag-move sends pass false and leave the controls usable.
        if (allocNewFrame) {
            setControlsEnabled(false);
            startPolling();
        }
        super.sendCommandByte(commandFrame, byteIndex, allocNewFrame);
    }

    private void setControlsEnabled(boolean enable) {
        // Read-only mode overrides any request, so the controls stay disabled there.
        if (ReadOnlyMode.enabled) enable = false;
        controlsEnabled = enable;
        gainField.setTouch(enable);
        toneField.setTouch(enable);
        switchView.setTouch(enable);
        if (chart != null) chart.setTouchEnabled(enable);
    }

    private void setupChart() {
        chart.setOnChartValueSelectedListener(this);
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");

        chart.setHighlightEnabled(true);
        chart.setTouchEnabled(true);
        // Dragging starts off; applyFrame turns it on only while the reply reports the tone as on.
        chart.setDragEnabled(false); //change the bar by mouving
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false); //leave only the bar chosen highlighted
        chart.setPinchZoom(false);

        if (highContrast) chart.setBackgroundColor(Color.WHITE);
        else chart.setBackgroundColor(Color.BLACK);

        chart.a(true, new int[]{5});

        populateChartData();


        chart.getLegend().d(false);

        com.github.mikephil.charting.c.j xAxis = chart.getXAxis();
        xAxis.a(1.f);
        xAxis.a(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.transparent)); // grid line color
        xAxis.a(false);
        xAxis.b(true);
        xAxis.b(1);
        xAxis.a(com.github.mikephil.charting.c.k.BOTTOM);

        com.github.mikephil.charting.c.l leftAxis = chart.getAxisLeft();
        leftAxis.a(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.transparent));
        leftAxis.a(1.f);
        leftAxis.c(600.f);
        leftAxis.a(true);
        leftAxis.b(true);
        leftAxis.b(0.f);

        com.github.mikephil.charting.c.l rightAxis = chart.getAxisRight();
        rightAxis.b(true);
    }


    private void populateChartData() {
        //        populate labels
        ArrayList<String> labels = new ArrayList<>();
        // Eleven labels, "0" through "10".
        for (int i = 0; i < 11; i++) {
            labels.add(String.valueOf(i));
        }
//         populate data
        ArrayList<com.github.mikephil.charting.d.h> valsY = new ArrayList<>();
        valsY.add(new com.github.mikephil.charting.d.h(0, 0, false));
        valsY.add(new com.github.mikephil.charting.d.h(0, 4, false));
        valsY.add(new com.github.mikephil.charting.d.h(0, 5, true));
        valsY.add(new com.github.mikephil.charting.d.h(0, 6, false));
        valsY.add(new com.github.mikephil.charting.d.h(0, 10, false));
        highlightIndex = 5;

        com.github.mikephil.charting.d.j set1 = new com.github.mikephil.charting.d.j(valsY, "DataSet 1");
        set1.a(com.github.mikephil.charting.c.m.LEFT);

        set1.d(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.mainColorRed));
        set1.d(2.f);
        set1.j(0x41);
        set1.d(false);
        set1.b(false);
        set1.i(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.transparentColorPrimaryDark));
        set1.a(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.transparent)); //bar highlight color
        set1.c(true);
        set1.e(true);
        set1.g(true);
        set1.b(0.2f);

        ArrayList<com.github.mikephil.charting.d.j> dataSets = new ArrayList<>();
        dataSets.add(set1);

        com.github.mikephil.charting.d.i data = new com.github.mikephil.charting.d.i(labels, dataSets);
        data.c(Color.WHITE);
        data.a(9.f);

        chart.setData(data);
        chart.invalidate();
    }

    /**
     * Takes a gain in tenths, from -600 to 0, and stores 600 + value in the entry found by
     * highlightIndex; with no chart data it does nothing.
     */
    public void setChartGain(int value) {
        com.github.mikephil.charting.d.i data = (com.github.mikephil.charting.d.i) chart.getData();

        if (data != null) {
            com.github.mikephil.charting.d.j set = (com.github.mikephil.charting.d.j) data.b(0);
            com.github.mikephil.charting.d.h entry = set.c(highlightIndex);

            // The check compares the entry's value with the unshifted gain, and a gain of 0 always
            // passes it.
            if (entry != null && (entry.e() != value || value == 0)) {
                entry.b(600.f + value);
                chart.invalidate();
            }
        }
    }
}
