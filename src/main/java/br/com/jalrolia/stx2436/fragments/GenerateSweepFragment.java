/*
 * Edits a 9-byte sweep frame holding initial and end frequency, gain and speed, through text
 * fields, plus and minus buttons and a line chart whose raised section can be dragged to set the
 * gain. Text entries are written into a copy of the frame and sent through sendCommandByte; a send
 * with polling locks the controls until a frame comes back through applyFrame or setFrame, which
 * refreshes the fields and chart, unlocks the controls and replaces the stored frame. onCreateView
 * must run before onStart, which sends the frame to module 19 and starts polling. Without BLE,
 * releasing the chart waits 700 ms through a Handler that runs a ChartReleaseTask, which calls
 * sendGain. In demo or read-only mode the frame comes from PreferenceStore, and demo mode saves it
 * again in onStop.
 */
package br.com.jalrolia.stx2436.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MyEditText;
import br.com.jalrolia.stx2436.utils.PreferenceStore;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

public class GenerateSweepFragment extends BaseFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, com.github.mikephil.charting.f.d {
    /**
     * Byte layout used throughout: bytes 1–2 initial frequency, 3–4 end frequency, 5–6 gain in
     * tenths (-600 to 0), 7 speed (0 to 2), 8 the start flag; applyFrame replaces this array with
     * each received frame.
     */
    private byte frame[] = new byte[9];

    /**
     * Created in onStart only when BLE is not supported, which is the only case where the chart
     * release posts to it.
     */
    private Handler handler;
    private LineChart chart;
    private MyEditText initialInput,endInput, gainInput,speedInput;
    private TextView sweepLabel;
    private Button startButton;
    /**
     * Set to 7 in fillChartData, the x position of the second raised entry.
     */
    private int highlightIndex;
    /**
     * Counts chart move events between throttled gain sends; see the drag handler below.
     */
    private int dragCount = 0;

    /**
     * Posted to handler 700 ms after a non-BLE chart release, and created in onStart under the
     * same condition as handler.
     */
    private ChartReleaseTask releaseTask;

    /**
     * A public no-argument constructor is needed so Android can recreate the fragment; use
     * newInstance to supply the BLE argument.
     */
    public GenerateSweepFragment() {
    }


    public static GenerateSweepFragment newInstance(boolean isBle) {

        GenerateSweepFragment fragment = new GenerateSweepFragment();
        Bundle args = new Bundle();
        // onCreate reads this same key back, so both strings must stay identical.
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", isBle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments bundle set by newInstance; when the flag is missing it defaults
        // to false.
        bleSupported = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_generate_sweep, container, false);

        Button button;

        button = (Button) view.findViewById(R.id.buttonInitialMinus);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.buttonInitialPlus);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.buttonEndMinus);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.buttonEndPlus);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.buttonGainMinus);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.buttonGainPlus);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.buttonSpeedMinus);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.buttonSpeedPlus);
        button.setOnClickListener(this);

        startButton = (Button) view.findViewById(R.id.buttonStart);
        startButton.setOnClickListener(this);

        initialInput = (MyEditText) view.findViewById(R.id.txtInitial);
        initialInput.setOnEditorActionListener(this);

        endInput = (MyEditText) view.findViewById(R.id.txtEnd);
        endInput.setOnEditorActionListener(this);

        gainInput = (MyEditText) view.findViewById(R.id.txtGain);
        gainInput.setOnEditorActionListener(this);

        speedInput = (MyEditText) view.findViewById(R.id.txtSpeed);
        speedInput.setOnEditorActionListener(this);

        sweepLabel = (TextView) view.findViewById(R.id.txtSweep);

        chart = (LineChart) view.findViewById(R.id.chartGenerateSweep);

        // Every later chart access checks for null, so layouts without the chart still work with
        // the text fields and buttons.
        if (chart != null)
            setupChart();

        // The address must be set before onStart() sends the frame. Controls stay locked until the first
        // frame arrives in applyFrame.
        moduleAddress = 19;
        setControlsEnabled(false);

        if (DemoMode.enabled || ReadOnlyMode.enabled) {
            // Replaces the zeroed default frame with the saved one, so the fields and chart start
            // from the last demo state; only demo mode writes it back, in onStop.
            frame = PreferenceStore.loadSweep(getActivity());
        }

        // High-contrast mode turns the labels and inputs black, matching the white chart
        // background chosen in setupChart.
        if (highContrast) {
            TextView lblInitial = (TextView) view.findViewById(R.id.lblInitial);
            TextView lblEnd = (TextView) view.findViewById(R.id.lblEnd);
            TextView lblGain = (TextView) view.findViewById(R.id.lblGain);
            TextView lblSpeed = (TextView) view.findViewById(R.id.lblSpeed);

            lblInitial.setTextColor(Color.BLACK);
            lblEnd.setTextColor(Color.BLACK);
            lblGain.setTextColor(Color.BLACK);
            lblSpeed.setTextColor(Color.BLACK);
            initialInput.setTextColor(Color.BLACK);
            endInput.setTextColor(Color.BLACK);
            speedInput.setTextColor(Color.BLACK);
            gainInput.setTextColor(Color.BLACK);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Handler and release task are only needed for the delayed gain send after a chart
        // release without BLE; the null checks reuse them across repeated starts.
        if (!bleSupported) {
            if (releaseTask == null) {
                releaseTask = new ChartReleaseTask(this);
            }
            if (handler == null) {
                handler = new Handler();
            }
        }
        // Sends the whole current frame to the address set in onCreateView, then starts polling so
        // a device frame reaches applyFrame and unlocks the controls.
        sendPayload(moduleAddress, frame);
        startPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Called before saving, so releasing the handler is not skipped in demo mode.
        releaseHandler();

        if (DemoMode.enabled) {
            PreferenceStore.saveSweep(getActivity(), frame);
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while a send is waiting for its reply frame, since controlsEnabled
        // stays false until applyFrame runs.
        if(controlsEnabled) {

            // Edits below work on a copy of the current frame.
            byte[] frameCopy = new byte[9];
            for (int i = 0; i < frame.length; i++) {
                frameCopy[i] = frame[i];
            }

            switch (view.getId()) {
                default:
                    return;
                case R.id.buttonInitialMinus:
                    // The button limits match the isValid ranges: initial not below 10, end not
                    // above 22000, gain -600 to 0 tenths, speed 0 to 2.
                    decrementWordIfAbove(frameCopy, 1, 2, (short) 10);
                    break;
                case R.id.buttonInitialPlus:
                    // The pair helpers also receive the other frequency's byte positions, 3–4 here
                    // and 1–2 for the end decrement below.
                    incrementWordPairIfBelow(frame, 1, 2, 3, 4, 22000);
                    break;
                case R.id.buttonEndMinus:
                    decrementWordPairIfAbove(frame, 3, 4, 1, 2, 10);
                    break;
                case R.id.buttonEndPlus:
                    incrementWordIfBelow(frameCopy, 3, 4, (short) 22000);
                    break;
                case R.id.buttonGainMinus:
                    decrementWordIfAbove(frameCopy, 5, 6, (short) -600);
                    break;
                case R.id.buttonGainPlus:
                    incrementWordIfBelow(frameCopy, 5, 6, (short) 0);
                    break;
                case R.id.buttonSpeedMinus:
                    decrementWordIfAbove(frameCopy, 7, 7, (short) 0);
                    break;
                case R.id.buttonSpeedPlus:
                    incrementWordIfBelow(frameCopy, 7, 7, (short) 2);
                    break;
                case R.id.buttonStart:
                    // The start flag is set on the stored frame itself; applyFrame later compares
                    // byte 8 of the stored frame with the received one to end the blinking
                    // display.
                    frame[8] = 1;
                    // Sending with polling locks the controls through the sendCommandByte override
                    // until a reply frame arrives.
                    sendCommandByte(frame, 8, true);
                    setControlsEnabled(false);
                    sweepLabel.setVisibility(View.VISIBLE);
                    // The label fades from transparent to opaque over 300 ms and reverses forever;
                    // only applyFrame clears it, when byte 8 changes.
                    Animation blink = new AlphaAnimation(0.0F, 1.0F);
                    blink.setDuration(300L);
                    blink.setStartOffset(20L);
                    blink.setRepeatMode(Animation.REVERSE);
                    blink.setRepeatCount(Animation.INFINITE);
                    sweepLabel.startAnimation(blink);
                    startButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Entries are written into this copy, so the stored frame keeps the last state the device
        // reported until applyFrame replaces it.
        byte[] frameCopy = new byte[9];
        for (int i = 0; i < frame.length; i++) {
            frameCopy[i] = frame[i];
        }

        // Returning true keeps the keyboard open after an invalid
        // entry, and returning false lets it close after a send.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            switch (textView.getId()) {
                default:
                    return false;
                case R.id.txtInitial:
                    int initial;

                    try {
                        initial = Integer.parseInt(textView.getText().toString());
                    }
                    catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    // Parsed input must lie in 10–22000 and must not exceed the end field; for
                    // example, initial 500 with end 1000 writes 500 into bytes 1–2 and sends from
                    // index 1, while initial 1200 with end 1000 shows a warning. Equal values are
                    // accepted.
                    if (isValidFrequency(initial)) {
                        String tmp = endInput.getText().toString();
                        // An empty or non-numeric other field is rejected here.
                        int end;
                        try {
                            end = Integer.parseInt(tmp);
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), getString(R.string.edit_text_sweep_end), Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        if (initial <= end) {
                            ByteUtils.writeBits(frameCopy, 1, 2, initial);
                            sendCommandByte(frameCopy, 1, true);
                            return false;
                        } else {

                            Toast.makeText(getActivity().getApplicationContext(),
                                    getActivity().getText(R.string.warning_initial),
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }

                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_tone),
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }

                case R.id.txtEnd:
                    int end2;
                    try {
                        end2 = Integer.parseInt(textView.getText().toString());
                    }
                    catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    // Mirrors the initial case: the end must lie in 10–22000 and not be below the
                    // initial field, and it is written to bytes 3–4.
                    if (isValidFrequency(end2)) {
                        String tmp = initialInput.getText().toString();
                        int initial2;
                        try {
                            initial2 = Integer.parseInt(tmp);
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), getString(R.string.edit_text_sweep_initial), Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        if (end2 >= initial2) {
                            ByteUtils.writeBits(frameCopy, 3, 4, end2);
                            sendCommandByte(frameCopy, 3, true);
                            return false;
                        } else {

                            Toast.makeText(getActivity().getApplicationContext(),
                                    getActivity().getText(R.string.warning_end),
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_tone),
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }

                case R.id.txtGain:

                    float val;

                    try {
                        val = Float.parseFloat(textView.getText().toString());
                    }
                    catch (NumberFormatException e3) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    // The frame stores gain in tenths, and the cast truncates toward zero: "-12.5"
                    // gives -125, "-12.55" gives -125, and "-60" gives -600, the lowest value
                    // accepted.
                    int gain = (int) (val * 10);
                    if (isValidGain(gain)) {
                        ByteUtils.writeBits(frameCopy, 5, 6, gain);
                        sendCommandByte(frameCopy, 5, true);
                        return false;
                    }
                    else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_gain),
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }
                case R.id.txtSpeed:

                    try {
                        // The int declared in the gain case is still in scope within the switch
                        // and holds the speed here.
                        gain = Integer.parseInt(textView.getText().toString());
                    }
                    catch (NumberFormatException e4) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    if (isValidSpeed(gain)) {
                        // Speed uses a single byte, so the start and end positions are both 7.
                        ByteUtils.writeBits(frameCopy, 7, 7, gain);
                        sendCommandByte(frameCopy, 7, true);
                        return false;
                    }
                    else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_speed),
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }
            }
        }
        return false;
    }

    private boolean isValidFrequency(int value) {
        // Frequency range, inclusive at both ends: 10 to 22000.
        return value >= 10 && value <= 22000;
    }

    private boolean isValidGain(int value) {
        // Gain in tenths, so -600 to 0 covers -60.0 to 0.0 as typed in the gain field.
        return value >= -600 && value <= 0;
    }

    private boolean isValidSpeed(int value) {
        // Speed takes only the values 0, 1 or 2.
        return value >= 0 && value <= 2;
    }

    @Override
    public void a(com.github.mikephil.charting.d.h entry, int dataSetIndex, com.github.mikephil.charting.h.d h) {

    }

    @Override
    public void c() {

    }

    @Override
    public void a(com.github.mikephil.charting.d.h entry, int dataSetIndex, MotionEvent event) {
        // The chart value runs 0–600 and maps to gain as value minus 600; for example, 400 writes
        // -200 to bytes 5–6 and the field shows 400 / 10 - 60 = -20.0.
        short gain = (short) entry.e();
        ByteUtils.writeBits(frame, 5, 6, gain - 600);
        gainInput.setText(String.valueOf(gain / 10f - 60));

        // Move events are throttled: the count goes 1, 2, 3, then the fourth move sends without
        // polling and restarts the count at 1, so later sends come on every third move.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragCount == 3) {
                sendCommandByte(frame, 5, false);
                dragCount = 0;
            }
            dragCount++;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // With BLE the final gain is sent at once with polling; otherwise the controls lock
            // and the same send runs 700 ms later through releaseTask and sendGain.
            if (bleSupported) {
                sendCommandByte(frame, 5, true);
            }
            else {
                setControlsEnabled(false);
                handler.postDelayed(releaseTask, 700);
            }
        }

    }

    /**
     * Run by ChartReleaseTask; it sends the stored frame, which the drag handler has already
     * updated, from index 5 with polling.
     */
    final void sendGain() {
        sendCommandByte(frame, 5, true);
    }


    public void applyFrame(byte[] byteArray) {
        // New values are read from the received array and previous ones from the stored frame
        // before the stored frame is replaced at the end, since the comparisons below need both.
        short initial = (short) ByteUtils.readBits(byteArray, 1, 2);
        short end = (short) ByteUtils.readBits(byteArray, 3, 4);
        short gain = (short) ByteUtils.readBits(byteArray, 5, 6);

        short previousGain = (short) ByteUtils.readBits(frame, 5, 6);
        short previousInitial = (short) ByteUtils.readBits(frame, 1, 2);
        short previousEnd = (short) ByteUtils.readBits(frame, 3, 4);

        short speed = (short) ByteUtils.readBits(byteArray, 7, 7);
        byte on_off = byteArray[8];

        byte previousOnOff = frame[8];

        initialInput.setText(String.valueOf(initial));
        endInput.setText(String.valueOf(end));
        speedInput.setText(String.valueOf(speed));
        // Gain arrives in tenths, so -125 is shown as -12.5.
        gainInput.setText(String.valueOf(gain / 10f));

        // The chart is only redrawn when the gain or a frequency changed against the stored frame,
        // so polling does not reset a point that is being dragged. In demo or read-only mode it is
        // always redrawn.
        if (chart != null && (gain != previousGain || initial != previousInitial || end != previousEnd
                || (DemoMode.enabled || ReadOnlyMode.enabled))) {
            updateChart(gain, initial, end);
        }

        // A change in byte 8 means the sweep state changed, so the blinking label is removed and
        // the start button comes back.
        if (previousOnOff != on_off)
        {
            sweepLabel.clearAnimation();
            sweepLabel.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        }

        // Every received frame unlocks the controls, which pair with the lock in sendCommandByte,
        // and the received array itself becomes the stored frame.
        setControlsEnabled(true);
        frame = byteArray;
    }

    public void setFrame(byte[] byteArray)
    {
        applyFrame(byteArray);
    }

    @Override
    public void sendCommandByte(byte[] byteArray, int index, boolean polling) {
        // Controls lock before polling starts, so clicks and edits are blocked until applyFrame
        // handles the reply.
        if (polling) {
            setControlsEnabled(false);
            startPolling();
        }
        super.sendCommandByte(byteArray, index, polling);
    }

    private void setControlsEnabled(boolean state) {
        // Read-only mode overrides any request, so the inputs and chart stay locked even after a
        // frame arrives.
        if (ReadOnlyMode.enabled) {
            state = false;
        }
        endInput.setTouch(state);
        gainInput.setTouch(state);
        initialInput.setTouch(state);
        speedInput.setTouch(state);
        controlsEnabled = state;
        if (chart != null)
            chart.setTouchEnabled(state);
    }

    private void setupChart() {
        chart.setOnChartValueSelectedListener(this);
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setHighlightEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setPinchZoom(false);
        if (highContrast) {
            chart.setBackgroundColor(Color.WHITE);
        }
        else {
            chart.setBackgroundColor(Color.BLACK);
        }
        // The positions 2 and 7 match the x positions of the two raised entries added in
        // fillChartData.
        chart.a(true, new int[]{2, 7});

        fillChartData();

        chart.getLegend().d(false);

        com.github.mikephil.charting.c.j xAxis = chart.getXAxis();
        xAxis.c(false);
        xAxis.a(12f);
        xAxis.a(ContextCompat.getColor(getActivity(),R.color.grandsonColorRed));
        xAxis.a(false);
        xAxis.b(true);
        xAxis.b(1);
        xAxis.a(com.github.mikephil.charting.c.k.BOTTOM);

        com.github.mikephil.charting.c.l axisLeft = chart.getAxisLeft();
        axisLeft.a(ContextCompat.getColor(getActivity(),android.R.color.transparent));
        axisLeft.a(1.0f);
        // Together with the 600 + gain mapping in updateChart, the vertical scale runs from 0
        // (gain -600) to 600 (gain 0).
        axisLeft.c(600f);
        axisLeft.a(true);
        axisLeft.b(true);
        axisLeft.b(0f);

        com.github.mikephil.charting.c.l axisRight = chart.getAxisRight();
        axisRight.b(true);
        axisRight.c(false);
        axisRight.a(false);

    }

    private void fillChartData() {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Boolean> dashed = new ArrayList<>();

        // Ten x positions labelled 0 to 9; positions 1 and 8 are flagged dashed, and updateChart
        // later relabels them with the initial and end frequencies.
        for (int i = 0; i < 10; i++) {
            xVals.add(String.valueOf(i));
            if (i == 1 || i == 8) {
                dashed.add(true);
            }
            else {
                dashed.add(false);
            }
        }



        ArrayList<com.github.mikephil.charting.d.h> yVals1 = new ArrayList<>();
        // The curve is flat at 0 at the edges and raised to 200 between positions 2 and 7; on the
        // gain mapping 200 stands for -400 tenths until the first frame updates it.
        yVals1.add(new com.github.mikephil.charting.d.h(0.0F, 0, false));
        yVals1.add(new com.github.mikephil.charting.d.h(0.0F, 1, false));
        yVals1.add(new com.github.mikephil.charting.d.h(200.0F, 2, true));
        yVals1.add(new com.github.mikephil.charting.d.h(200.0F, 7, false));
        yVals1.add(new com.github.mikephil.charting.d.h(0.0F, 8, false));
        yVals1.add(new com.github.mikephil.charting.d.h(0.0F, 9, false));

        highlightIndex = 7;

        com.github.mikephil.charting.d.j set1 = new com.github.mikephil.charting.d.j(yVals1, "DataSet 1");
        set1.a(com.github.mikephil.charting.c.m.LEFT);
        set1.d(ContextCompat.getColor(getActivity(),R.color.mainColorRed));
        set1.d(2.0f);
        set1.j(65);
        set1.d(false);
        set1.b(false);
        set1.i(ContextCompat.getColor(getActivity(),R.color.transparentColorPrimaryDark));
        set1.a(ContextCompat.getColor(getActivity(),android.R.color.transparent));
        set1.c(true);
        set1.e(true);
        set1.g(true);
        set1.b(0.2f);

        ArrayList<com.github.mikephil.charting.d.j> dataSets = new ArrayList<>();
        dataSets.add(set1);


        com.github.mikephil.charting.d.i data = new com.github.mikephil.charting.d.i(xVals, dashed, dataSets);
        data.c(-1);
        data.a(9f);

        chart.setData(data);

        chart.invalidate();
    }

    public void updateChart(short gain, short initial, short end) {

        com.github.mikephil.charting.d.i data = chart.getData();
        // The value 600 + gain is passed to each non-null entry found at the chart's central
        // indices; for example, gain -150 gives 450.
        int[] centrals = chart.getIndexCentral();

        if (data != null) {
            com.github.mikephil.charting.d.j set = (com.github.mikephil.charting.d.j) data.b(0);

            for(int i: centrals) {
                com.github.mikephil.charting.d.h entry = set.c(i);
                if (entry != null) {
                    entry.b(600.0F + gain);
                }
            }

            // The initial and end frequencies are passed with positions 1 and 8, the dashed
            // positions set up in fillChartData.
            data.a(1, String.valueOf(initial));
            data.a(8, String.valueOf(end));
            chart.invalidate();
        }

    }
}
