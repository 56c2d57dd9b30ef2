package br.com.jalrolia.stx2436.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

/**
 * Battery screen on module 20: while it shows, PeriodicChartTask asks for the reading every 700 ms;
 * each reply (word at bytes 0-1, volts x 100) is shown as the current value and added to the chart.
 */
public class BatteryFragment extends BaseFragment {
    /**
     * Readings kept on the chart; older ones scroll off.
     */
    private static final int MAX_READINGS = 60;

    /**
     * Index 20 in PayloadSizes is the battery characteristic; its frame size there is 1, the
     * one-byte frame requestReading sends.
     */
    final int address = 20;
    Handler handler;
    private Runnable pollTask = new PeriodicChartTask(this);
    private com.github.mikephil.charting.h.j axisFormatter = new LiveValueFormatter(this);

    private TextView valueText;
    private LineChart chart;
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<com.github.mikephil.charting.d.h> readings = new ArrayList<>();
    private int readingCount = 0;

    public static BatteryFragment newInstance(boolean bleSupported) {
        BatteryFragment frag = new BatteryFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads, letter for letter, or bleSupported silently
        // falls back to false.
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", bleSupported);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled by newInstance, so the fragment must be created through
        // it; otherwise this throws.
        bleSupported = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_battery, container, false);
        valueText = (TextView) rootView.findViewById(R.id.txtBatteryValue);
        chart = (LineChart) rootView.findViewById(R.id.chartBattery);
        // The base class's moduleAddress must hold 20 before any request goes out.
        moduleAddress = address;
        // Runs after the chart is found and reads highContrast, so both must be set before this
        // call.
        setupChart();

        if (highContrast) {
            ((TextView) rootView.findViewById(R.id.lblBattery)).setTextColor(Color.BLACK);
            valueText.setTextColor(Color.BLACK);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is still resumed, so polling starts only for the visible screen.
        if (!isHidden()) startRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRequests();
    }

    /**
     * Another screen opened over this one hides it without pausing it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, polling restarts only if resumed; starting while paused would leave it
        // running, since onPause has already passed.
        if (hidden) stopRequests();
        else if (isResumed()) startRequests();
    }

    private void startRequests() {
        // No device answers in demo or view mode, as on the home screen.
        if (DemoMode.enabled || ReadOnlyMode.enabled) return;
        // Made lazily on the first start; lifecycle calls run on the main thread, so the Handler
        // posts there.
        if (handler == null) handler = new Handler();
        // Removing first keeps a single task queued when onResume and onHiddenChanged both start
        // polling; otherwise the rate would double.
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
    }

    private void stopRequests() {
        // The handler is still null if polling never started, for example in demo or view mode.
        if (handler != null) handler.removeCallbacks(pollTask);
    }

    /**
     * Asks the device for the reading on the given module, as the home screen does: a one-byte
     * frame whose reply carries the reading.
     */
    void requestReading(int address, boolean withReply) {
        moduleAddress = address;
        // The zero-filled one-byte frame matches PayloadSizes.sizes[20] = 1.
        sendBytes(new byte[1], withReply);
    }

    public void updateBatteryLevel(byte[] payload) {
        // The word is divided by 100, so 1380 reads as 13.8 V.
        float battery = ByteUtils.readBits(payload, 0, 1) / 100f;
        // Float formatting keeps one decimal for round values: 1200 shows "12.0 V".
        valueText.setText(String.valueOf(battery) + " V");

        // An equality check is enough because each call adds exactly one entry after trimming, so
        // the size never passes 60.
        if (readings.size() == MAX_READINGS) {
            readings.remove(0);
            labels.remove(0);
            for (com.github.mikephil.charting.d.h entry : readings) {
                entry.b(entry.xIndex - 1);
            }
        }
        // The count keeps rising after trimming, so after 61 readings the labels run 2 to 61.
        readingCount++;
        labels.add(String.valueOf(readingCount));
        // The x index is the new entry's position, 0 to 59, and stays in step with labels.
        readings.add(new com.github.mikephil.charting.d.h(battery, readings.size(), false));
        chart.invalidate();
    }

    private void setupChart() {
        chart.setDescription("");
        chart.setNoDataTextDescription("");
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);
        if (highContrast) chart.setBackgroundColor(Color.WHITE);
        else chart.setBackgroundColor(Color.BLACK);
        chart.getLegend().d(false);

        com.github.mikephil.charting.c.j xAxis = chart.getXAxis();
        xAxis.a(false);
        xAxis.b(false);
        xAxis.a(com.github.mikephil.charting.c.k.BOTTOM);

        com.github.mikephil.charting.c.l leftAxis = chart.getAxisLeft();
        leftAxis.a(highContrast ? Color.BLACK : Color.WHITE);
        // Whole volts on the axis; a car battery stays well inside 0..20 V.
        leftAxis.a(axisFormatter);
        leftAxis.b(0.f);
        leftAxis.c(20.f);

        chart.getAxisRight().b(false);

        com.github.mikephil.charting.d.j set = new com.github.mikephil.charting.d.j(readings, "Battery");
        set.a(com.github.mikephil.charting.c.m.LEFT);
        // getActivity() is set here because setupChart is only called from onCreateView.
        set.d(ContextCompat.getColor(getActivity(), R.color.mainColorRed));
        set.d(2.f);
        set.b(false);
        set.d(false);

        ArrayList<com.github.mikephil.charting.d.j> dataSets = new ArrayList<>();
        dataSets.add(set);
        chart.setData(new com.github.mikephil.charting.d.i(labels, dataSets));
        chart.invalidate();
    }
}
