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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MyEditText;
import br.com.jalrolia.stx2436.utils.MySpinner;
import br.com.jalrolia.stx2436.utils.MySwitchCompat;
import br.com.jalrolia.stx2436.utils.PreferenceStore;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

/**
 * Limiter screen for one of four channels; edits are copied into a temporary frame and sent, and
 * the UI shows the device's answer through applyFrame.
 */
public class LimiterFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener,
        com.github.mikephil.charting.f.d {

    /**
     * Seven-byte limiter frame: byte 1 threshold, bytes 2-3 attack, bytes 4-5 release, byte 6 auto
     * flag.
     */
    private byte[] frame = new byte[7];
    /**
     * Set on a touch of the auto switch so that only user toggles, not setChecked calls, send a
     * command.
     */
    private boolean autoPending;
    /**
     * Set on a touch of the spinner so that programmatic selections do not send a request.
     */
    private boolean channelPending;
    /**
     * Counts chart drag events so that only every third move sends a frame.
     */
    private int refreshCounter = 0;
    /**
     * Channel whose frame is held in demo or read only mode; it is saved under this index before
     * another channel is loaded.
     */
    int channelIndex;
    // module address of each limiter channel
    private SparseArray channelIcons;
    // references to the compose layout
    private Button thresMinusButton;
    private Button thresPlusButton;
    private Button attackMinusButton;
    private Button attackPlusButton;
    private Button releaseMinusButton;
    private Button releasePlusButton;
    private MyEditText thresEdit;
    private MyEditText attackEdit;
    private MyEditText releaseEdit;
    private MySwitchCompat autoSwitch;
    private MySpinner channelSpinner;
    private ImageView actionImage;
    private LineChart chart;
    /**
     * Single-byte bitmask with one bit per channel, sent and replaced by the action poll.
     */
    byte actionState[];
    // send a refresh frame after the slider is released
    private RefreshTask refreshTask;
    /**
     * Created in onStart; onStop uses it without a null check, so onStop must not run before onStart.
     */
    Handler handler;
    private Runnable pollTask;
    // format the values from chart y axis
    private com.github.mikephil.charting.h.j axisFormatter;

    public LimiterFragment() {
        channelIcons = new SparseArray<>(4);
        actionState = new byte[1];
        pollTask = new PollTask(this);
        axisFormatter = new ChartValueFormatter(this);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bleSupported indicates that the device support BLE series
     * @return A new instance of fragment LimiterFragment.
     */
    public static LimiterFragment newInstance(boolean bleSupported) {
        LimiterFragment fragment = new LimiterFragment();
        Bundle args = new Bundle();
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", bleSupported);
        // Arguments must be set before the fragment is attached; onCreate reads the BLE flag back
        // from them.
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
        // inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_limiter, container, false);
        thresMinusButton = (Button) view.findViewById(R.id.buttonThresMinus);
        thresMinusButton.setOnClickListener(this);
        thresPlusButton = (Button) view.findViewById(R.id.buttonThresPlus);
        thresPlusButton.setOnClickListener(this);
        attackMinusButton = (Button) view.findViewById(R.id.buttonAttackMinus);
        attackMinusButton.setOnClickListener(this);
        attackPlusButton = (Button) view.findViewById(R.id.buttonAttackPlus);
        attackPlusButton.setOnClickListener(this);
        releaseMinusButton = (Button) view.findViewById(R.id.buttonReleaseMinus);
        releaseMinusButton.setOnClickListener(this);
        releasePlusButton = (Button) view.findViewById(R.id.buttonReleasePlus);
        releasePlusButton.setOnClickListener(this);
        // initialize the Edit text of the selected limiter channel
        thresEdit = (MyEditText) view.findViewById(R.id.txtThres);
        thresEdit.setOnEditorActionListener(this);
        attackEdit = (MyEditText) view.findViewById(R.id.txtAttack);
        attackEdit.setOnEditorActionListener(this);
        releaseEdit = (MyEditText) view.findViewById(R.id.txtRelease);
        releaseEdit.setOnEditorActionListener(this);
        actionImage = (ImageView) view.findViewById(R.id.imgLimiterAction);
        autoSwitch = (MySwitchCompat) view.findViewById(R.id.switchAuto);
        autoSwitch.setOnCheckedChangeListener(this);
        autoSwitch.setOnTouchListener(this);
        // create an array adapter containing the names of the channels
        channelSpinner = (MySpinner) view.findViewById(R.id.spinnerChannel);
        // Stored names take priority, but demo and read only modes below replace them with the
        // defaults.
        SharedPreferences prefs = getActivity().getSharedPreferences("sp_main_app",
                Context.MODE_PRIVATE);
        // read the channel names stored in the preferences
        String channel1 = prefs.getString("sp_channel_1",
                getString(R.string.default_name_channel_0));
        String channel2 = prefs.getString("sp_channel_2",
                getString(R.string.default_name_channel_1));
        String channel3 = prefs.getString("sp_channel_3",
                getString(R.string.default_name_channel_2));
        String channel4 = prefs.getString("sp_channel_4",
                getString(R.string.default_name_channel_3));
        // recover the channel selected in spinner when the fragment was paused
        int selectChannelSp = prefs.getInt("sp_limiter_channel", 0);
        // if demo mode or read only mode is enabled
        if (DemoMode.enabled || ReadOnlyMode.enabled) {
            channel1 = getString(R.string.default_name_channel_0);
            channel2 = getString(R.string.default_name_channel_1);
            channel3 = getString(R.string.default_name_channel_2);
            channel4 = getString(R.string.default_name_channel_3);
            // In demo or read only mode the frame comes from the preferences saved for this
            // channel, not from the device.
            frame = PreferenceStore.loadLimiter(getActivity(), selectChannelSp);
            channelIndex = selectChannelSp;
        }
        String limiterChannels[] = {channel1, channel2, channel3, channel4};
        ArrayAdapter spinnerAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, limiterChannels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // set and retrieve the last channel selected when this fragment was paused
        channelSpinner.setAdapter(spinnerAdapter);
        // The false argument skips the selection animation; channelPending is still false, so no
        // request is sent.
        channelSpinner.setSelection(selectChannelSp, false);
        channelSpinner.setOnTouchListener(this);
        channelSpinner.setOnItemSelectedListener(this);
        // initialize the module address of each channel
        channelIcons.put(0, 0x0C);
        channelIcons.put(1, 0x0D);
        channelIcons.put(2, 0x0E);
        channelIcons.put(3, 0x0F);
        // initialize the chart
        chart = (LineChart) view.findViewById(R.id.chartLimiter);
        if(chart != null){
            setupChart();
        }
        // capture the channel address to send the frame
        moduleAddress = (Integer) channelIcons.get(selectChannelSp);
        // Controls stay locked until the first frame arrives and applyFrame unlocks them.
        setControlsTouchable(false);
        // if the high contrast is enabled
        if (highContrast) {
            // change the primary text colors to black
            TextView lblChannel = (TextView) view.findViewById(R.id.lblChannel);
            TextView lblLimiter = (TextView) view.findViewById(R.id.lblLimiter);
            TextView lblThres = (TextView) view.findViewById(R.id.lblThreshold);
            TextView lblAttack = (TextView) view.findViewById(R.id.lblAttack);
            TextView lblRelease = (TextView) view.findViewById(R.id.lblRelease);
            TextView lblAuto = (TextView) view.findViewById(R.id.lblAuto);
            // update the TextView references
            lblChannel.setTextColor(Color.BLACK);
            lblLimiter.setTextColor(Color.BLACK);
            lblThres.setTextColor(Color.BLACK);
            lblAttack.setTextColor(Color.BLACK);
            lblRelease.setTextColor(Color.BLACK);
            lblAuto.setTextColor(Color.BLACK);
            thresEdit.setTextColor(Color.BLACK);
            attackEdit.setTextColor(Color.BLACK);
            releaseEdit.setTextColor(Color.BLACK);
            actionImage.setImageResource(R.drawable.seekbar_thumb_gray);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // if the device does not support BLE create a task to refresh the limiter frame
        if (!bleSupported) {
            // Only non-BLE devices resend the threshold after a delay, so only they need the task.
            if (refreshTask == null) {
                refreshTask = new RefreshTask(this);
            }
        }
        // instantiate the handler
        if (handler == null) {
            handler = new Handler();
        }
        // request the limiter frame of the selected channel
        sendPayload(moduleAddress, frame);
        // poll the limiter action state unless demo mode or read only mode is enabled
        if (!DemoMode.enabled && !ReadOnlyMode.enabled) {
            // The poll reposts itself every 700 ms until onStop removes it.
            handler.post(pollTask);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // store in preference the last channel selected by user
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_main_app",
                Context.MODE_PRIVATE).edit();
        editor.putInt("sp_limiter_channel", channelSpinner.getSelectedItemPosition());
        // commit writes synchronously, so the channel is stored before the fragment goes away.
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel callback when fragment is stopped
        handler.removeCallbacks(pollTask);
        // save the frame content to shared preferences of selected on spinner
        if (DemoMode.enabled) {
            // Only demo mode keeps its edits; read only mode never changes the frame.
            PreferenceStore.saveLimiter(getActivity(), frame, channelSpinner.getSelectedItemPosition());
        }
    }

    @Override
    public void onClick(View v) {
        if (controlsEnabled) {
            // get a copy of frame in local variable
            byte[] tempBuffer = new byte[7];
            int index = 0;
            for (byte b : frame) {
                tempBuffer[index] = b;
                index++;
            }
            // step the selected value by one within its limit
            switch (v.getId()) {
                case R.id.buttonThresMinus:
                    // The stored threshold is positive tenths of negative dB, so the minus button
                    // raises it. With 240 as the cap the lowest setting is -24.0 dB.
                    incrementWordIfBelow(tempBuffer, 1, 1, (short) 240);
                    break;
                case R.id.buttonThresPlus:
                    // The plus button lowers the stored value toward 0, which is 0 dB.
                    decrementWordIfAbove(tempBuffer, 1, 1, (short) 0);
                    break;
                case R.id.buttonAttackMinus:
                    // Attack is in tenths of a unit, from 1 (0.1) up to 1000 (100.0).
                    decrementWordIfAbove(tempBuffer, 2, 3, (short) 1);
                    break;
                case R.id.buttonAttackPlus:
                    incrementWordIfBelow(tempBuffer, 2, 3, (short) 1000);
                    break;
                case R.id.buttonReleaseMinus:
                    decrementWordIfAbove(tempBuffer, 4, 5, (short) 0);
                    break;
                case R.id.buttonReleasePlus:
                    // Release is a whole number from 0 up to 1600.
                    incrementWordIfBelow(tempBuffer, 4, 5, (short) 1600);
                    break;
            }
        }
    }

    /**
     * Listener to monitor the state of ime keyboard
     *
     * @param v       source textView
     * @param actAct  the code indicating what action should be taken
     * @param keyEvent the KeyEvent object that triggered this
     * @return true if the listener wants to intercept the key, false to let
     * it continue to be processed normally.
     */
    @Override
    public boolean onEditorAction(TextView v, int actAct, KeyEvent keyEvent) {
        byte[] tempBuffer = new byte[7];
        int index = 0;
        // An array so the switch cases can set the flag. A true result keeps the keyboard open
        // after a rejected entry.
        boolean[] controlFlags = {false};
        // get a copy of frame in local variable
        for (byte b : frame) {
            tempBuffer[index] = b;
            index++;
        }
        // verify if user hit done button
        if (actAct == EditorInfo.IME_ACTION_DONE) {
            switch (v.getId()) {
                case R.id.txtAttack:
                    int convertedAttack;
                    try {
                        // Times 10 and truncated: "12.34" gives 123. Empty or non-numeric text
                        // shows a toast.
                        convertedAttack = (int) (Float.parseFloat(v.getText().toString()) * 10);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        controlFlags[0] = true;
                        break;
                    }
                    // verify and limit the values from 0.1 to 100.0
                    if (isAttackValid(convertedAttack)) {
                        ByteUtils.writeBits(tempBuffer, 2, 3, convertedAttack);
                        sendCommandByte(tempBuffer, 2, true);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_attack), Toast.LENGTH_SHORT).show();
                        controlFlags[0] = true;
                    }
                    break;
                case R.id.txtRelease:
                    int convertedRelease;
                    try {
                        convertedRelease = Integer.parseInt(v.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        controlFlags[0] = true;
                        break;
                    }
                    // verify and limit the values from 0 to 1600
                    if (isReleaseValid(convertedRelease)) {
                        ByteUtils.writeBits(tempBuffer, 4, 5, convertedRelease);
                        sendCommandByte(tempBuffer, 4, true);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_release), Toast.LENGTH_SHORT).show();
                        controlFlags[0] = true;
                    }
                    break;
                case R.id.txtThres:
                    int convertedThres;
                    try {
                        // Entered as negative dB: "-6.5" gives 65. A positive entry gives a
                        // negative value and is rejected.
                        convertedThres = (int) (Float.parseFloat(v.getText().toString()) * -10);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.edit_text_empty), Toast.LENGTH_SHORT).show();
                        controlFlags[0] = true;
                        break;
                    }
                    // verify and limit the values from 0 to -24
                    if (isThresholdValid(convertedThres)) {
                        ByteUtils.writeBits(tempBuffer, 1, 1, convertedThres);
                        sendCommandByte(tempBuffer, 1, true);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.warning_thres), Toast.LENGTH_SHORT).show();
                        controlFlags[0] = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return controlFlags[0];
    }

    /**
     * Auxiliary method to check if the value is within limit
     *
     * @param convertedAttack the attack value returned from TextView
     * @return true if the value is between 1 and 1000
     */
    private boolean isAttackValid(int convertedAttack) {
        return (convertedAttack >= 1 && convertedAttack <= 1000);
    }

    /**
     * Auxiliary method to check if the value is within limit
     *
     * @param convertedRelease the release value returned from TextView
     * @return true if the value is between 0 and 1600
     */
    private boolean isReleaseValid(int convertedRelease) {
        return (convertedRelease >= 0 && convertedRelease <= 1600);
    }

    /**
     * Auxiliary method to check if the value is within limit
     *
     * @param convertedThres the threshold value returned from TextView
     * @return true if the value is between 0 and 240 (0 to -24.0)
     */
    private boolean isThresholdValid(int convertedThres) {
        // In tenths of a dB below zero: 240 means -24.0 dB.
        return (convertedThres >= 0 && convertedThres <= 240);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // the channel selected is updated when the user touches on spinner
        if (channelPending) {
            // get the module address of the selected channel
            moduleAddress = (Integer) channelIcons.get(position);
            // store the frame if demo mode or read only mode is enabled
            if (DemoMode.enabled || ReadOnlyMode.enabled) {
                // load the limiter values from shared preferences based on the selected position of spinner
                PreferenceStore.saveLimiter(getActivity(), frame, channelIndex);
                frame = PreferenceStore.loadLimiter(getActivity(), position);
                channelIndex = position;
            }
            switch (position) {
                case 0:
                    sendPayload(12, frame);
                    break;
                case 1:
                    sendPayload(13, frame);
                    break;
                case 2:
                    sendPayload(14, frame);
                    break;
                case 3:
                    sendPayload(15, frame);
                    break;
            }
            // Cleared so later programmatic selections do not send again.
            channelPending = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // mark that the user touched the spinner or the switch
        switch (v.getId()) {
            case R.id.spinnerChannel:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    channelPending = true;
                }
                break;
            case R.id.switchAuto:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    autoPending = true;
                }
                break;
        }
        // Returns false so the spinner and switch still handle the touch.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ((buttonView.getId() == R.id.switchAuto)) {
            // send the new position of switch to device
            if (autoPending) {
                // get a copy of frame in local variable
                byte[] tempBuffer = new byte[7];
                int index = 0;
                for (byte b : frame) {
                    tempBuffer[index] = b;
                    index++;
                }
                if (isChecked) {
                    // Flag byte: 1 is auto, 0 is manual.
                    tempBuffer[6] = 0x01;
                    // keep the previous switch state until the device answers
                    autoSwitch.setChecked(false);
                } else {
                    tempBuffer[6] = 0x00;
                    // keep the previous switch state until the device answers
                    autoSwitch.setChecked(true);
                }
                sendCommandByte(tempBuffer, 6, true);
                autoPending = false;
            }
        }
    }

    @Override
    public void a(com.github.mikephil.charting.d.h e, int dataSetIndex, com.github.mikephil.charting.h.d h) {

    }

    @Override
    public void c() {

    }

    @Override
    public void a(com.github.mikephil.charting.d.h entry, int dataIndex, MotionEvent event) {
        // update the threshold directly on frame array
        frame[1] = (byte) (int) -entry.e();
        thresEdit.setText(String.valueOf(entry.e() / 10f));
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // send a new frame each three events
            if (refreshCounter == 3) {
                // During a drag, updateScreen is false so the controls stay touchable.
                sendCommandByte(frame, 1, false);
                refreshCounter = 0;
            }
            refreshCounter++;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // send the threshold now if BLE is supported, otherwise after a delay
            if (bleSupported) {
                sendCommandByte(frame, 1, true);
            } else {
                setControlsTouchable(false);
                // Controls stay locked until the delayed resend gets its answer.
                handler.postDelayed(refreshTask, 700);
            }
        }
    }

    /**
     * This method is used to resend the frame to limiter after a while when the
     * threshold slider is released
     */
    final void resendFrame() {
        sendCommandByte(frame, 1, true);
    }

    /**
     * Change the status of the controls to touch enable or not
     *
     * @param b the new state of touch enabled
     */
    private void setControlsTouchable(boolean b) {
        // Read only mode overrides this below, but the spinner stays usable so other channels can
        // still be viewed.
        controlsEnabled = b;
        channelSpinner.setTouch(b);
        attackEdit.setTouch(b);
        releaseEdit.setTouch(b);
        thresEdit.setTouch(b);
        autoSwitch.setTouch(b);
        if(chart != null){
            chart.setTouchEnabled(b);
        }
        // update the variables if read only mode is enable
        if (ReadOnlyMode.enabled) {
            controlsEnabled = false;
            attackEdit.setTouch(false);
            releaseEdit.setTouch(false);
            thresEdit.setTouch(false);
            autoSwitch.setTouch(false);
            if(chart != null) {
                chart.setTouchEnabled(false);
            }
        }
    }

    /**
     * This method will be called when a response frame arrives, thus the ui will
     * be updated with the new values. If auto mode is enabled, attack and release show
     * "Auto" and their controls are disabled, otherwise show the values sent by frame
     *
     * @param frame the new frame containing the values sent from device
     */
    public void applyFrame(byte[] frame) {
        int ivThres = ByteUtils.readBits(frame, 1, 1);
        int ivAttack = ByteUtils.readBits(frame, 2, 3);
        int ivRelease = ByteUtils.readBits(frame, 4, 5);
        // The threshold is shown as negative dB: 65 shows as -6.5.
        short sThres = (short) ivThres;
        short sAttack = (short) ivAttack;
        short sRelease = (short) ivRelease;
        // avoid showing a negative zero threshold
        if (sThres == 0) {
            thresEdit.setText(String.valueOf(sThres / 10f));
        } else {
            thresEdit.setText(String.valueOf(sThres / -10f));
        }
        // Cleared before setChecked so a device update does not send a command.
        autoPending = false;
        if (frame[6] == 0x00) {
            autoSwitch.setChecked(false);
            attackEdit.setText(String.valueOf(sAttack / 10f));
            releaseEdit.setText(String.valueOf(sRelease));
            // enable all controls when the device is manually configured
            attackMinusButton.setEnabled(true);
            releaseMinusButton.setEnabled(true);
            attackPlusButton.setEnabled(true);
            releasePlusButton.setEnabled(true);
            attackEdit.setEnabled(true);
            releaseEdit.setEnabled(true);
        } else {
            autoSwitch.setChecked(true);
            attackEdit.setText("Auto");
            releaseEdit.setText("Auto");
            // disable all controls when the device is auto configured
            attackMinusButton.setEnabled(false);
            releaseMinusButton.setEnabled(false);
            attackPlusButton.setEnabled(false);
            releasePlusButton.setEnabled(false);
            attackEdit.setEnabled(false);
            releaseEdit.setEnabled(false);
        }
        // update the chart only if the threshold value has changed or demo or read only mode is enabled
        if (chart != null) {
            // Compared with the old frame before it is replaced; this must run before the
            // assignment below.
            if (frame[1] != this.frame[1] || DemoMode.enabled || ReadOnlyMode.enabled) {
                shiftChartEntries(sThres);
            }
        }
        setControlsTouchable(true);
        // copy the frame reference
        this.frame = frame;
    }

    public void updateActionIcon(byte[] actionState) {
        // get the position of the current channel
        int address = channelSpinner.getSelectedItemPosition();
        // bitwise the current state with response frame
        if ((1 << address & actionState[0]) > 0) {
            // set the action image icon to true if is necessary
            actionImage.setImageResource(R.drawable.limiter_action_true);
        } else {
            // set the action image icon to false ... gray if high contrast is enabled
            if (highContrast) {
                actionImage.setImageResource(R.drawable.seekbar_thumb_gray);
            } else {
                actionImage.setImageResource(R.drawable.seekbar_thumb);
            }
        }
        // if fragment controls are not touchable then request the frame from limiter
        if (!controlsEnabled) {
            // While locked, the frame is requested again on each poll so a lost reply does not
            // leave the screen stuck.
            sendPayload(moduleAddress, frame);
        }
        // save the last action state
        this.actionState = actionState;
    }

    /**
     * Update the ui with a frame received from the limiter
     *
     * @param frame the limiter frame
     */
    public void receiveFrame(byte[] frame) {
        applyFrame(frame);
    }

    /**
     * Send a frame to device based on limiter channel selected
     *
     * @param frame        payload of message to be sent
     * @param value        index of the changed value in the frame
     * @param updateScreen if set to true change the touch status to not touchable
     */
    @Override
    public void sendCommandByte(byte[] frame, int value, boolean updateScreen) {
        if (updateScreen) {
            // disable the ui touch until the response arrives
            setControlsTouchable(false);
        }
        super.sendCommandByte(frame, value, updateScreen);
    }

    private void setupChart(){
        chart.setOnChartValueSelectedListener(this);
        // no description text
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        // enable touch gestures
        chart.setHighlightEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);
        // Indexes 238 and 239 are the central, draggable points; shiftChartEntries moves them.
        chart.a(true, new int[]{238, 239});
        // disable scale on axis
        chart.setPinchZoom(false);
        if (highContrast) {
            chart.setBackgroundColor(Color.WHITE);
        } else {
            chart.setBackgroundColor(Color.BLACK);
        }
        setupChartData();
        // disable the legend
        chart.getLegend().d(false);
        com.github.mikephil.charting.c.j xAxis;
        xAxis = chart.getXAxis();
        xAxis.a(ByteUtils.axisFont);
        xAxis.a(ContextCompat.getColor(getActivity(),android.R.color.transparent));
        xAxis.a(false);
        xAxis.b(true);
        xAxis.b(1);
        xAxis.a(com.github.mikephil.charting.c.k.BOTTOM);
        com.github.mikephil.charting.c.l yAxis = chart.getAxisLeft();
        yAxis.a(ContextCompat.getColor(getActivity(),R.color.grandsonColorRed));
        yAxis.a(ByteUtils.axisFont);
        yAxis.c(0f);
        yAxis.a(true);
        yAxis.b(true);
        yAxis.f(false);
        // The y axis spans -240 to 0, in tenths of dB below zero.
        yAxis.b(-240f);
        yAxis.a(axisFormatter);
        com.github.mikephil.charting.c.l yAxis2 = chart.getAxisRight();
        yAxis2.b(true);
    }

    /**
     * This method will initialize the chart with is default values
     */
    private void setupChartData(){
        ArrayList<String> intervals = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.d.h> entries = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.d.h> entries2 = new ArrayList<>();
        // Labels 0 to 239 give 240 x positions to match the threshold range.
        for (int i = 0; i < 240; i++) {
            intervals.add(String.valueOf(i));
        }
        entries.add(new com.github.mikephil.charting.d.h(-240f, 0, false, false));
        // The entry at 238 is marked draggable; its y value follows the threshold.
        entries.add(new com.github.mikephil.charting.d.h(0f, 238, true, true));
        entries.add(new com.github.mikephil.charting.d.h(0f, 239, false, false));
        entries2.add(new com.github.mikephil.charting.d.h(-240f, 0, false, false));
        entries2.add(new com.github.mikephil.charting.d.h(0f, 239, false, false));
        com.github.mikephil.charting.d.j dataSet = new com.github.mikephil.charting.d.j(entries, "DataSet 1");
        dataSet.a(com.github.mikephil.charting.c.m.LEFT);
        dataSet.a(10f, 10f, 1f);
        dataSet.d(ContextCompat.getColor(getActivity(),R.color.mainColorRed));
        dataSet.d(3f);
        dataSet.d(false);
        dataSet.b(false);
        dataSet.a(ContextCompat.getColor(getActivity(),android.R.color.transparent));
        dataSet.c(true);
        dataSet.e(false);
        dataSet.g(false);
        com.github.mikephil.charting.d.j dataSet2 = new com.github.mikephil.charting.d.j(entries2, "DataSet 2");
        dataSet2.a(com.github.mikephil.charting.c.m.LEFT);
        dataSet2.d(ContextCompat.getColor(getActivity(),android.R.color.darker_gray));
        dataSet2.d(1f);
        dataSet2.d(false);
        dataSet2.b(false);
        dataSet2.c(false);
        dataSet2.e(false);
        dataSet2.g(false);
        ArrayList<com.github.mikephil.charting.d.j> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        dataSets.add(dataSet2);
        com.github.mikephil.charting.d.i data = new com.github.mikephil.charting.d.i(intervals, dataSets);
        data.c(Color.WHITE);
        data.a(ByteUtils.axisFont); // add custom style of text
        // set data
        chart.setData(data);
        chart.invalidate();
    }

    public void shiftChartEntries(short threshold) {
        com.github.mikephil.charting.d.i data = (com.github.mikephil.charting.d.i) chart.getData();
        if(data == null){
            return;
        }
        com.github.mikephil.charting.d.j set = (com.github.mikephil.charting.d.j) data.b(0);
        int[] indexes = chart.getIndexCentral();
        int count = 0;
        for (int index : indexes) {
            // Entries that are missing are skipped, but count still moves so it stays in step with
            // the index.
            com.github.mikephil.charting.d.h entry = set.c(index);
            if (entry != null) {
                entry.b((float) -threshold);
                if (entry.g()) {
                    short newIndex;
                    // move the draggable entry to the index matching the threshold
                    if(threshold > 237){
                        newIndex = 1;
                    } else {
                        // Example: with an x max of 239 and threshold 65, the index is 173.
                        newIndex = (short) (chart.getXChartMax() - threshold - 1);
                    }
                    entry.b(newIndex);
                    indexes[count] = newIndex;
                }
            }
            count++;
        }
        chart.setIndexCentral(indexes);
        chart.invalidate();
    }
}
