/*
 * Shows a 15-band graphic equalizer as a draggable line chart and keeps it in step with a 17-byte
 * frame. Byte 0 is the index of the changed byte, or 0 when a preset is applied. Byte 1 is the
 * preset slot, with 12 meaning custom. Bytes 2 to 16 hold one gain per band in tenths. User edits
 * (dragging a point, the +/- buttons of the tune panel, the flat button or a preset pick) write
 * into the frame or build a new one and pass it to sendBytes. Incoming frames reach receiveFrame,
 * which redraws the chart, syncs the preset spinner and flat button, re-enables the controls and
 * keeps the frame as the new state.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.MySpinner;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

public class EqualizerFragment extends BaseFragment
  implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, com.github.mikephil.charting.f.d
{
  /**
   * Each preset array holds 15 gains in tenths, one per band in chart order, and stays within the
   * ±120 limit the +/- buttons enforce.
   */
  public static final Float[] FLAT_GAINS;
  public static final Float[] PRESET_1;
  public static final Float[] PRESET_10;
  public static final Float[] PRESET_11;
  public static final Float[] PRESET_2;
  public static final Float[] PRESET_3;
  public static final Float[] PRESET_4;
  public static final Float[] PRESET_5;
  public static final Float[] PRESET_6;
  public static final Float[] PRESET_7;
  public static final Float[] PRESET_8;
  public static final Float[] PRESET_9;
  /**
   * Created only in onStart when BLE is not supported, so the delayed send on finger-up relies on
   * onStart having run.
   */
  private Handler handler;
  /**
   * Counts ACTION_MOVE events during a drag so that only some of them produce a send.
   */
  private int moveCount;
  private LinearLayout tuneLayout;
  private TextView gainText;
  private LineChart chart;
  private MySpinner presetSpinner;
  private MySpinner bandSpinner;
  /**
   * Set only by a real finger-down on a spinner and cleared before every programmatic
   * setSelection, so onItemSelected acts only on user picks.
   */
  private boolean spinnerTouched;
  /**
   * Slot of the preset last applied or received; 12 marks the custom curve and triggers saving it
   * before another preset replaces the chart.
   */
  private int currentPreset;
  private Button flatButton;
  private ApplyRunnable applyTask;
  /**
   * Keys 0 to 12 map preset slots to gain arrays, filled by fillPresetMap.
   */
  private SparseArray presetMap = new SparseArray(13);
  /**
   * Band whose gain the tune panel shows; set by a chart drag or a +/- press, not by the band
   * spinner.
   */
  private int selectedBand = 0;
  
  private com.github.mikephil.charting.h.j formatterLabel = new LabelFormatter(this);
  /**
   * Gains of custom slot 12; the same array object sits in presetMap, so saveCustomPreset's writes
   * show up there too.
   */
  private Float[] customGains = new Float[15];
  /**
   * Last frame sent or received; it is replaced wholesale by updateFromFrame and patched in place
   * by drags and +/- presses.
   */
  private byte[] frame = new byte[17];
  private LinearLayout mainLayout;
  
  public static EqualizerFragment newInstance(boolean supportBLE)
  {
    EqualizerFragment fragment = new EqualizerFragment();
    Bundle args = new Bundle();
    args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", supportBLE);
    fragment.setArguments(args);
    return fragment;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // The key must match the one written in newInstance; if it is absent, BLE support defaults to
    // false.
    this.bleSupported = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_graph_equalizer, container, false);
    
    this.chart = ((LineChart)view.findViewById(R.id.chart));
    setupChart();
    setHasOptionsMenu(true);
    

    this.presetSpinner = ((MySpinner)view.findViewById(R.id.spinnerPreset));
    ArrayAdapter<CharSequence> presetAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.presets_array, 17367043);
    presetAdapter.setDropDownViewResource(17367049);
    this.presetSpinner.setAdapter(presetAdapter);
    this.presetSpinner.setSelection(0, false);
    this.presetSpinner.setOnTouchListener(this);
    this.presetSpinner.setOnItemSelectedListener(this);
    
    this.bandSpinner = ((MySpinner)view.findViewById(R.id.spinnerBand));
    ArrayAdapter<CharSequence> bandAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.band_array, 17367043);
    bandAdapter.setDropDownViewResource(17367049);
    this.bandSpinner.setAdapter(bandAdapter);
    this.bandSpinner.setSelection(0, false);
    this.bandSpinner.setOnTouchListener(this);
    this.bandSpinner.setOnItemSelectedListener(this);
    
    this.mainLayout = ((LinearLayout)view.findViewById(R.id.linearLayoutMain));
    this.tuneLayout = ((LinearLayout)view.findViewById(R.id.linearLayoutTune));
    
    this.flatButton = ((Button)view.findViewById(R.id.buttonFlat));
    this.flatButton.setOnClickListener(this);
    this.flatButton.setVisibility(View.INVISIBLE);
    Button buttonTune = (Button)view.findViewById(R.id.buttonTune);
    Button buttonClose = (Button)view.findViewById(R.id.buttonClose);
    Button buttonMaisGain = (Button)view.findViewById(R.id.buttonMaisGain);
    Button buttonMinusGain = (Button)view.findViewById(R.id.buttonMinusGain);
    
    buttonTune.setOnClickListener(this);
    buttonClose.setOnClickListener(this);
    buttonMaisGain.setOnClickListener(this);
    buttonMinusGain.setOnClickListener(this);
    
    TextView txtBand = (TextView)view.findViewById(R.id.txtBand);
    this.gainText = ((TextView)view.findViewById(R.id.txtGain));
    // Demo and read-only modes zero the custom gains and take the starting frame from the
    // preference store. Variant 1 instead loads each custom gain from "sp_graph_equalizer_preset"
    // plus its band index. Other cases leave customGains unfilled here.
    if ((br.com.jalrolia.stx2436.utils.DemoMode.enabled) || (br.com.jalrolia.stx2436.utils.ReadOnlyMode.enabled)) {
      for (int i = 0; i < 15; i++) {
        this.customGains[i] = Float.valueOf(0.0F);
      }
      this.frame = br.com.jalrolia.stx2436.utils.PreferenceStore.loadGraphEq(getActivity());
    } else if (br.com.jalrolia.stx2436.utils.ProductVariant.variant == 1) {
      SharedPreferences prefs = getActivity().getSharedPreferences("sp_main_app", 0);
      for (int i = 0; i < 15; i++) {
        this.customGains[i] = Float.valueOf(prefs.getFloat("sp_graph_equalizer_preset" + i, 0.0F));
      }
    }
    if (this.highContrast)
    {
      TextView txtPreset = (TextView)view.findViewById(R.id.txtPreset);
      TextView txtChannel = (TextView)view.findViewById(R.id.txtChannel);
      TextView txtInput = (TextView)view.findViewById(R.id.txtInput);
      txtPreset.setTextColor(Color.BLACK);
      txtChannel.setTextColor(Color.BLACK);
      txtInput.setTextColor(Color.BLACK);
      
      txtBand.setTextColor(Color.BLACK);
      this.gainText.setTextColor(Color.BLACK);
      View v0;
      if ((v0 = view.findViewById(R.id.view0)) != null) {
        v0.setBackgroundColor(Color.BLACK);
      }
      View v1 = view.findViewById(R.id.view1);
      View v2 = view.findViewById(R.id.view2);
      View v3 = view.findViewById(R.id.view3);
      View v4 = view.findViewById(R.id.view4);
      v1.setBackgroundColor(Color.BLACK);
      v2.setBackgroundColor(Color.BLACK);
      v3.setBackgroundColor(Color.BLACK);
      v4.setBackgroundColor(Color.BLACK);
    }
    // Must run after customGains is filled, since slot 12 stores a reference to that array.
    fillPresetMap();
    this.moduleAddress = 0;
    // Controls stay locked until the first frame comes back through updateFromFrame.
    setControlsEnabled(false);
    
    return view;
  }
  
  public void onStart()
  {
    super.onStart();
    // The non-BLE path needs the handler and the task for the 700 ms delayed send on finger-up;
    // BLE sends at once and never touches them.
    if (!this.bleSupported)
    {
      if (this.applyTask == null) {
        this.applyTask = new ApplyRunnable(this);
      }
      if (this.handler == null) {
        this.handler = new Handler();
      }
    }
    // Sends the held frame as payload 0, then starts polling so that a reply can refresh the
    // chart.
    sendPayload(0, this.frame);
    startPolling();
  }
  
  public void onResume()
  {
    super.onResume();
  }
  
  public void onPause()
  {
    super.onPause();
    // Leaving while slot 12 is selected on variant 1 saves the chart curve, so custom edits
    // survive.
    if ((br.com.jalrolia.stx2436.utils.ProductVariant.variant == 1) && (this.presetSpinner.getSelectedItemPosition() == 12)) {
      saveCustomPreset();
    }
  }
  
  public void onStop()
  {
    super.onStop();
    releaseHandler();
    // In demo mode the frame is written back to the preference store that onCreateView loaded it
    // from.
    if (br.com.jalrolia.stx2436.utils.DemoMode.enabled) {
      br.com.jalrolia.stx2436.utils.PreferenceStore.saveGraphEq(getActivity(), this.frame);
    }
  }
  
  /**
   * Copies the 15 chart values into shared preferences under "sp_graph_equalizer_preset" plus the
   * index and into customGains. It does nothing in demo mode. If the chart has no data, the commit
   * runs with no changes. commit writes synchronously.
   */
  public void saveCustomPreset()
  {
    if (!br.com.jalrolia.stx2436.utils.DemoMode.enabled)
    {
      SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("sp_main_app", 0);
      SharedPreferences.Editor editor = prefs.edit();
      com.github.mikephil.charting.d.i chartData = (com.github.mikephil.charting.d.i)this.chart.getData();
      if (chartData != null)
      {
        com.github.mikephil.charting.d.j dataSet = (com.github.mikephil.charting.d.j)chartData.b(0);
        
        for (int i = 0; i < 15; i++)
        {
          com.github.mikephil.charting.d.h entry = dataSet.c(i);
          if (entry != null)
          {
            Float customPreset = Float.valueOf(entry.e());
            editor.putFloat("sp_graph_equalizer_preset" + i, customPreset.floatValue());
            this.customGains[i] = customPreset;
          }
        }
      }
      editor.commit();
    }
  }
  
  /**
   * Swaps the main layout for the tune panel and shows the selected band's gain in units. For
   * example, a stored 35 appears as "3.5".
   */
  private void openBandTune()
  {
    this.mainLayout.setVisibility(View.GONE);
    this.tuneLayout.setVisibility(View.VISIBLE);
    
    com.github.mikephil.charting.d.j dataSet = (com.github.mikephil.charting.d.j)((com.github.mikephil.charting.d.i)this.chart.getData()).b(0);
    com.github.mikephil.charting.d.h entryNudge = dataSet.c(this.selectedBand);
    Float gNudge = Float.valueOf(entryNudge.e());
    
    // Clearing the flag first keeps the band spinner's programmatic selection from being handled
    // as a user pick.
    this.spinnerTouched = false;
    this.gainText.setText(String.valueOf(gNudge.floatValue() / 10.0F));
    this.bandSpinner.setSelection(this.selectedBand);
    ((com.github.mikephil.charting.d.i)this.chart.getData()).a(false);
    
    this.chart.invalidate();
  }
  
  private void refreshBandGain()
  {
    // 0 is View.VISIBLE, so the gain label is refreshed only while the tune panel is open.
    if (this.tuneLayout.getVisibility() == 0)
    {
      com.github.mikephil.charting.d.j dataSet = (com.github.mikephil.charting.d.j)((com.github.mikephil.charting.d.i)this.chart.getData()).b(0);
      com.github.mikephil.charting.d.h entry = dataSet.c(this.selectedBand);
      // The value is cast to a byte before dividing by ten, matching the byte range of the frame.
      int selected = (byte)(int)entry.e();
      
      this.spinnerTouched = false;
      this.gainText.setText(String.valueOf(selected / 10.0F));
      this.bandSpinner.setSelection(this.selectedBand);
    }
  }
  
  private void closeBandTune()
  {
    this.mainLayout.setVisibility(View.VISIBLE);
    this.tuneLayout.setVisibility(View.GONE);
    ((com.github.mikephil.charting.d.i)this.chart.getData()).a(true);
    
    this.chart.invalidate();
  }
  
  /**
   * ReadOnlyMode overrides any request, so the controls can never be enabled there. The
   * controlsEnabled flag this sets also gates every button in onClick.
   */
  public void setControlsEnabled(boolean enabled)
  {
    if (br.com.jalrolia.stx2436.utils.ReadOnlyMode.enabled) {
      enabled = false;
    }
    this.controlsEnabled = enabled;
    this.presetSpinner.setTouch(enabled);
    this.chart.setTouchEnabled(enabled);
  }
  
  private void setupChart()
  {
    this.chart.setOnChartValueSelectedListener(this);
    
    this.chart.setDescription("");
    this.chart.setNoDataTextDescription("You need to provide data for the chart.");
    
    this.chart.setHighlightEnabled(true);
    
    this.chart.setTouchEnabled(true);
    
    this.chart.setDragEnabled(true);
    // Dragging is kept for moving points while scaling and pinch zoom are off, so the 15-band
    // layout stays fixed.
    this.chart.setScaleEnabled(false);
    this.chart.setDrawGridBackground(false);
    this.chart.setHighlightPerDragEnabled(false);
    
    this.chart.setPinchZoom(false);
    
    populateChart();
    
    this.chart.getLegend().d(false);
    
    com.github.mikephil.charting.c.j xl = this.chart.getXAxis();
    xl.a(br.com.jalrolia.stx2436.utils.ByteUtils.axisFont);
    xl.a(false);
    xl.b(true);
    xl.b(1);
    xl.a(com.github.mikephil.charting.c.k.BOTTOM);
    
    com.github.mikephil.charting.c.l leftAxis = this.chart.getAxisLeft();
    leftAxis.a(ContextCompat.getColor(getActivity(), R.color.grandsonColorRed));
    leftAxis.a(br.com.jalrolia.stx2436.utils.ByteUtils.axisFont);
    // The ±120 passed to the left axis matches the gain range in tenths that the +/- buttons
    // enforce.
    leftAxis.c(120.0F);
    leftAxis.a(true);
    leftAxis.b(true);
    leftAxis.f(false);
    leftAxis.b(-120.0F);
    
    leftAxis.a(this.formatterLabel);
    
    this.chart.getAxisRight().b(true);
    
    if (this.highContrast)
    {
      this.chart.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
      xl.a(Color.BLACK);
    }
    else
    {
      this.chart.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));
      xl.a(-1);
    }
  }
  
  /**
   * Builds one data set with 15 entries at 0, each at the x index of its band label, so entry i
   * maps to frame byte i + 2.
   */
  private void populateChart()
  {
    ArrayList<String> xVals = new ArrayList();
    xVals.add("25");
    xVals.add("40");
    xVals.add("63");
    xVals.add("100");
    xVals.add("160");
    xVals.add("250");
    xVals.add("400");
    xVals.add("630");
    xVals.add("1k");
    xVals.add("1.6k");
    xVals.add("2.5k");
    xVals.add("4.0k");
    xVals.add("6.3k");
    xVals.add("10k");
    xVals.add("16k");
    
    ArrayList<com.github.mikephil.charting.d.h> yVals = new ArrayList();
    for (int i = 0; i < 15; i++) {
      yVals.add(new com.github.mikephil.charting.d.h(0.0F, i));
    }
    com.github.mikephil.charting.d.j set = new com.github.mikephil.charting.d.j(yVals, "DataSet 1");
    set.a(com.github.mikephil.charting.c.m.LEFT);
    
    set.d(ContextCompat.getColor(getActivity(), R.color.mainColorRed));
    set.h(ContextCompat.getColor(getActivity(), R.color.childrenColorRed));
    set.d(2.0F);
    set.c(br.com.jalrolia.stx2436.utils.ByteUtils.axisFont);
    set.j(65);
    set.i(ContextCompat.getColor(getActivity(), R.color.transparentColorPrimaryDark));
    set.a(ContextCompat.getColor(getActivity(), 17170445));
    
    set.c(true);
    set.f(false);
    set.e(true);
    set.g(true);
    set.b(0.2F);
    
    // The same LabelFormatter is used for the value labels and the left axis, so both show tenths
    // as units.
    set.a(this.formatterLabel);
    
    ArrayList<com.github.mikephil.charting.d.j> dataSets = new ArrayList();
    dataSets.add(set);
    
    com.github.mikephil.charting.d.i data = new com.github.mikephil.charting.d.i(xVals, dataSets);
    if (this.highContrast) {
      data.c(Color.BLACK);
    } else {
      data.c(-1);
    }
    data.a(br.com.jalrolia.stx2436.utils.ByteUtils.axisFont);
    
    this.chart.setData(data);
    this.chart.invalidate();
  }
  
  /**
   * Writes the gains in order into entries 0, 1, 2 and on, skipping any entry the set returns as
   * null. It leaves the redraw to the caller.
   */
  private void applyGains(Float[] gains)
  {
    com.github.mikephil.charting.d.i data = (com.github.mikephil.charting.d.i)this.chart.getData();
    if (data != null)
    {
      com.github.mikephil.charting.d.j set = (com.github.mikephil.charting.d.j)data.b(0);
      int i = 0;
      Float[] values = gains;
      int j = values.length;
      for (int i1 = 0; i1 < j; i1++)
      {
        Float g = values[i1];
        com.github.mikephil.charting.d.h entry = set.c(i++);
        if (entry != null) {
          entry.b(g.floatValue());
        }
      }
    }
  }
  
  public void a(com.github.mikephil.charting.d.h entry, int dataSetIndex, com.github.mikephil.charting.h.d highlight)
  {
   
  }
  
  public void c()
  {
 
  }
  
  /**
   * Handles a dragged chart point, using dataSetIndex as the band index. It marks byte 0 with the
   * changed position, sets slot 12 and stores the new gain in the band's byte. For example, band 3
   * at 40 sets frame[0] to 5, frame[1] to 12 and frame[5] to 40.
   */
  public void a(com.github.mikephil.charting.d.h entry, int dataSetIndex, MotionEvent e)
  {
    this.frame[0] = ((byte)(byte)(dataSetIndex + 2));
    this.frame[1] = 12;
    this.frame[(dataSetIndex + 2)] = ((byte)(byte)(int)entry.e());
    
    this.spinnerTouched = false;
    this.presetSpinner.setSelection(12, false);
    this.flatButton.setVisibility(View.VISIBLE);
    this.currentPreset = 12;
    // moveCount starts at 0 and is reset to 0 then raised to 1 at each send. So the first send
    // comes on the fourth move and later ones on every third. These sends skip polling, so the
    // controls stay live during the drag.
    if (e.getAction() == MotionEvent.ACTION_MOVE) {
      if (this.moveCount == 3)
      {
        sendBytes(this.frame, false);
        this.moveCount = 0;
        
        refreshBandGain();
      }
      this.moveCount += 1;
    } else if (e.getAction() == MotionEvent.ACTION_UP) {
      // On finger-up, BLE sends the frame and polls at once. Otherwise the controls are locked and
      // ApplyRunnable sends it 700 ms later through sendCurrentFrame.
      if (this.bleSupported)
      {
        sendBytes(this.frame, true);
      }
      else
      {
        setControlsEnabled(false);
        this.handler.postDelayed(this.applyTask, 700L);
      }
    }
    // Set last, so refreshBandGain during this drag still shows the band chosen before the drag.
    this.selectedBand = dataSetIndex;
  }
  
  final void sendCurrentFrame()
  {
    sendBytes(this.frame, true);
  }
  
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (this.spinnerTouched) {
      switch (((Spinner)parent).getId())
      {
      case R.id.spinnerPreset: 
        // applyPreset does not update the chart itself; the chart changes when the reply frame
        // reaches updateFromFrame.
        applyPreset(position);
        this.spinnerTouched = false;
        
        break;
      
      case R.id.spinnerBand: 
      {
        com.github.mikephil.charting.d.i data = (com.github.mikephil.charting.d.i)this.chart.getData();
        com.github.mikephil.charting.d.j set = (com.github.mikephil.charting.d.j)data.b(0);
        com.github.mikephil.charting.d.h entrySpinner = set.c(position);
        // Only the gain label follows the band spinner; selectedBand stays as it was until a +/-
        // press reads the spinner position.
        byte gSpinner = (byte)(int)entrySpinner.e();
        
        this.gainText.setText(String.valueOf(gSpinner / 10.0F));
        break;
      }
      default:
        break;
      }
    }
  }
  
  /**
   * Variant 1 saves the chart as the custom curve first when leaving slot 12, before a reply frame
   * overwrites it. The new frame has byte 0 as 0, byte 1 as the slot and bytes 2 to 16 as the
   * slot's gains cast to bytes. For example, PRESET_1's first 40.0 becomes 40, shown as 4.0. For
   * variant above 1 with slot 12, the gain bytes stay zero and only the slot is sent.
   */
  public void applyPreset(int selected)
  {
    if ((this.currentPreset == 12) && (br.com.jalrolia.stx2436.utils.ProductVariant.variant == 1)) {
      saveCustomPreset();
    }
    byte[] bytes = new byte[17];
    
    boolean savePreset = br.com.jalrolia.stx2436.utils.ProductVariant.variant > 1;
    if (((selected != 12) && (savePreset)) || (!savePreset))
    {
      Float[] gains = (Float[])this.presetMap.get(selected);
      int idx = 0;
      
      byte[] current = this.frame;
      int i = current.length;
      for (int j = 0; j < i; j++)
      {
        bytes[(idx++)] = current[j];
      }
      idx = 2;
      for (Float g : gains) {
        bytes[(idx++)] = ((byte)(byte)(int)g.floatValue());
      }
    }
    bytes[1] = ((byte)selected);
    bytes[0] = 0;
    
    sendBytes(bytes, true);
  }
  
  public void onNothingSelected(AdapterView<?> parent) {}
  
  public boolean onTouch(View view, MotionEvent event)
  {
    switch (view.getId())
    {
    case R.id.spinnerPreset: 
    case R.id.spinnerBand: 
      // Only a finger-down on a spinner whose touch is enabled marks a user pick. Returning false
      // lets the spinner still handle the touch itself.
      if ((((MySpinner)view).getTouch()) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
        this.spinnerTouched = true;
      }
      break;
    }
    return false;
  }
  
  public void onClick(View v) {
    if (!this.controlsEnabled) {
      return;
    }
    switch (v.getId())
    {
      case R.id.buttonClose:
        closeBandTune();
        break;
        
      case R.id.buttonMaisGain:
        // The label's units are turned back into tenths and stepped by one. For example, "3.5"
        // becomes 35 and then 36, which is accepted because it is at most 120; a value past 120
        // sends nothing.
        Float gainTextFloat = Float.parseFloat(this.gainText.getText().toString());
        int realBand = (byte)(byte)(gainTextFloat.floatValue() * 10.0F);
        realBand = (byte)(realBand + 1);
        int selectedMaisItem = this.bandSpinner.getSelectedItemPosition();
        if (realBand <= 120)
        {
          // The frame is patched as in a chart drag, using the band spinner's position as the
          // band. It is then sent with polling, so the controls stay locked until a reply arrives.
          this.frame[0] = ((byte)(byte)(selectedMaisItem + 2));
          this.frame[1] = 12;
          this.frame[(selectedMaisItem + 2)] = ((byte)realBand);
          
          this.spinnerTouched = false;
          this.presetSpinner.setSelection(12, false);
          this.flatButton.setVisibility(View.VISIBLE);
          this.currentPreset = 12;
          this.selectedBand = selectedMaisItem;
          setControlsEnabled(false);
          sendBytes(this.frame, true);
        }
        
        break;
      
      case R.id.buttonMinusGain:
        gainTextFloat = Float.parseFloat(this.gainText.getText().toString());
        realBand = (byte)(byte)(gainTextFloat.floatValue() * 10.0F);
        realBand = (byte)(realBand - 1);
        int selectedMinusItem = this.bandSpinner.getSelectedItemPosition();
        // This is the mirror of the plus button. For example, "-11.9" becomes -119 and then -120,
        // which is still accepted; one step lower is refused.
        if (realBand >= -120)
        {
          this.frame[0] = ((byte)(byte)(selectedMinusItem + 2));
          this.frame[1] = 12;
          this.frame[(selectedMinusItem + 2)] = ((byte)realBand);
          
          this.spinnerTouched = false;
          this.presetSpinner.setSelection(12, false);
          this.flatButton.setVisibility(View.VISIBLE);
          this.currentPreset = 12;
          this.selectedBand = selectedMinusItem;
          
          setControlsEnabled(false);
          sendBytes(this.frame, true);
        }
        break;
      case R.id.buttonFlat:
        // Flat is slot 0, whose gains are all zero.
        applyPreset(0);
        break;
      case R.id.buttonTune:
        openBandTune();
        break;
    }
  }
  
  /**
   * The incoming array must hold at least 17 bytes, since bytes 2 to 16 are read as the 15 gains.
   */
  public void updateFromFrame(byte[] frame) {
    Float[] gains = new Float[15];
    int idx = 2;
    for (int i = 0; i < 15; i++) {
      gains[i] = Float.valueOf(frame[(idx++)]);
    }
    applyGains(gains);
    // Slot 0 is flat, so the flat button is shown only when another preset is active.
    if (frame[1] == 0) {
      this.flatButton.setVisibility(View.INVISIBLE);
    } else {
      this.flatButton.setVisibility(View.VISIBLE);
    }
    // This compares against the frame held before this call. The field is replaced only at the
    // end, which is why the preset-change branch can still tell the slots apart.
    if ((frame[1] != this.frame[1]) && (Build.VERSION.SDK_INT >= 14))
    {
      this.chart.b(1500);
    }
    else
    {
      this.chart.invalidate();
    }
    // Clears the flag so that setting the preset spinner to the received slot is not handled as a
    // user pick that would send again.
    this.spinnerTouched = false;
    this.presetSpinner.setSelection(frame[1], false);
    this.currentPreset = frame[1];
    
    refreshBandGain();
    // Any reply frame unlocks the controls that a polling send locked.
    setControlsEnabled(true);
    // Keeps the caller's array itself, so later drags and +/- presses write into it directly.
    this.frame = frame;
  }
  
  public void receiveFrame(byte[] frame)
  {
    updateFromFrame(frame);
  }
  
  private void fillPresetMap()
  {
    this.presetMap.put(0, FLAT_GAINS);
    this.presetMap.put(1, PRESET_1);
    this.presetMap.put(2, PRESET_2);
    this.presetMap.put(3, PRESET_3);
    this.presetMap.put(4, PRESET_4);
    this.presetMap.put(5, PRESET_5);
    this.presetMap.put(6, PRESET_6);
    this.presetMap.put(7, PRESET_7);
    this.presetMap.put(8, PRESET_8);
    this.presetMap.put(9, PRESET_9);
    this.presetMap.put(10, PRESET_10);
    this.presetMap.put(11, PRESET_11);
    this.presetMap.put(12, this.customGains);
  }
  
  /**
   * A polling send locks the controls and starts polling before delegating, so they stay locked
   * until updateFromFrame re-enables them. Drag updates pass false and skip both steps.
   */
  public void sendBytes(byte[] bytes, boolean isQueryPolling)
  {
    if (isQueryPolling)
    {
      setControlsEnabled(false);
      startPolling();
    }
    super.sendBytes(bytes, isQueryPolling);
  }
  
  static
  {
    FLAT_GAINS = new Float[] { Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F) };
    PRESET_1 = new Float[] { Float.valueOf(40.0F), Float.valueOf(40.0F), Float.valueOf(30.0F), Float.valueOf(0.0F), Float.valueOf(-5.0F), Float.valueOf(-5.0F), Float.valueOf(-15.0F), Float.valueOf(-25.0F), Float.valueOf(-25.0F), Float.valueOf(-5.0F), Float.valueOf(-30.0F), Float.valueOf(-30.0F), Float.valueOf(0.0F), Float.valueOf(20.0F), Float.valueOf(40.0F) };
    PRESET_2 = new Float[] { Float.valueOf(30.0F), Float.valueOf(50.0F), Float.valueOf(60.0F), Float.valueOf(30.0F), Float.valueOf(-10.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F) };
    PRESET_3 = new Float[] { Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(20.0F), Float.valueOf(40.0F), Float.valueOf(40.0F), Float.valueOf(10.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F) };
    PRESET_4 = new Float[] { Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(10.0F), Float.valueOf(20.0F), Float.valueOf(40.0F), Float.valueOf(60.0F) };
    PRESET_5 = new Float[] { Float.valueOf(30.0F), Float.valueOf(30.0F), Float.valueOf(20.0F), Float.valueOf(20.0F), Float.valueOf(20.0F), Float.valueOf(20.0F), Float.valueOf(10.0F), Float.valueOf(10.0F), Float.valueOf(10.0F), Float.valueOf(20.0F), Float.valueOf(10.0F), Float.valueOf(10.0F), Float.valueOf(20.0F), Float.valueOf(20.0F), Float.valueOf(30.0F) };
    PRESET_6 = new Float[] { Float.valueOf(0.0F), Float.valueOf(20.0F), Float.valueOf(20.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(-20.0F), Float.valueOf(-30.0F), Float.valueOf(0.0F), Float.valueOf(20.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(10.0F), Float.valueOf(20.0F), Float.valueOf(30.0F) };
    PRESET_7 = new Float[] { Float.valueOf(0.0F), Float.valueOf(40.0F), Float.valueOf(30.0F), Float.valueOf(20.0F), Float.valueOf(10.0F), Float.valueOf(0.0F), Float.valueOf(-10.0F), Float.valueOf(-20.0F), Float.valueOf(-30.0F), Float.valueOf(-20.0F), Float.valueOf(-10.0F), Float.valueOf(0.0F), Float.valueOf(10.0F), Float.valueOf(20.0F), Float.valueOf(30.0F) };
    PRESET_8 = new Float[] { Float.valueOf(60.0F), Float.valueOf(40.0F), Float.valueOf(20.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(20.0F), Float.valueOf(-20.0F), Float.valueOf(-20.0F), Float.valueOf(-20.0F), Float.valueOf(-20.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(-20.0F), Float.valueOf(10.0F), Float.valueOf(20.0F) };
    PRESET_9 = new Float[] { Float.valueOf(-40.0F), Float.valueOf(-20.0F), Float.valueOf(-10.0F), Float.valueOf(-10.0F), Float.valueOf(-10.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(10.0F), Float.valueOf(10.0F), Float.valueOf(10.0F), Float.valueOf(20.0F), Float.valueOf(10.0F), Float.valueOf(10.0F), Float.valueOf(0.0F), Float.valueOf(-20.0F) };
    PRESET_10 = new Float[] { Float.valueOf(-20.0F), Float.valueOf(-10.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(10.0F), Float.valueOf(20.0F), Float.valueOf(20.0F), Float.valueOf(30.0F), Float.valueOf(20.0F), Float.valueOf(20.0F), Float.valueOf(10.0F), Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(-10.0F), Float.valueOf(-20.0F) };
    PRESET_11 = new Float[] { Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(10.0F), Float.valueOf(30.0F), Float.valueOf(0.0F), Float.valueOf(40.0F), Float.valueOf(20.0F), Float.valueOf(0.0F), Float.valueOf(30.0F), Float.valueOf(30.0F), Float.valueOf(30.0F), Float.valueOf(20.0F), Float.valueOf(50.0F), Float.valueOf(30.0F), Float.valueOf(30.0F) };
  }
}
