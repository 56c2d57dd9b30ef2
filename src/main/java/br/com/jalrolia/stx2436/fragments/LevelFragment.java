/*
 * Shows and edits five audio levels, a master percentage and four output gains in dB, and hands
 * each change to the inherited command methods. The seven-byte settings array is the shared state:
 * setSettings (or applySettings) loads incoming values into the seek bars and labels and unlocks
 * the controls, while seek bar touches, fine-tune buttons and on/off buttons write into it, or
 * into a copy, and call sendCommandByte. Every immediate send locks the controls and starts
 * polling, so input stays locked until the next setSettings call. Without BLE, a released seek bar
 * is sent 700 ms later by a SeekBarUpdater posted on a Handler; with BLE it is sent at once.
 */
package br.com.jalrolia.stx2436.fragments;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;
import br.com.jalrolia.stx2436.utils.PreferenceStore;
import br.com.jalrolia.stx2436.utils.VerticalSeekBar;

/**
 * Acts as its own click, seek-bar-change and touch listener for every control, so each callback
 * switches on the view id to find which of the five levels it concerns.
 */
public class LevelFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    // --- Botões de liga/desliga de cada nivel ----
    // [0] --> master
    // [1..4] --> Saida 1 .. Saida 4
    private ImageButton         levelButtons[] = new ImageButton[5];
    /**
     * seekBars, nameViews and valueViews use the same indexing as levelButtons, but the label ids
     * run txtOut0 to txtOut3 for indices 1 to 4, while the seek bar ids run seekBarOut1 to
     * seekBarOut4.
     */
    private VerticalSeekBar     seekBars[] = new VerticalSeekBar[5];
    private TextView            nameViews[] = new TextView[5];
    private TextView            valueViews[] = new TextView[5];

    /**
     * Both are created in onStart only when BLE is unsupported, and only the non-BLE branch of
     * onTouch uses them.
     */
    private SeekBarUpdater      updater;
    private Handler             handler;
    /**
     * Gate for sendSeekBarValue. Touch events set it, and each send and setSettings clear it, so
     * setProgress calls made by code send nothing back.
     */
    private boolean	            seekBarTouched;

    // Configuração inicial
    private byte[]              settings = new byte[7];	
	
    /**
     * Optional fine-tune buttons. Only one of them is tested for null, so the layout is expected
     * to hold all ten or none. Each OutN pair steps seekBars[N+1] and writes settings[N+2].
     */
    private Button minusMasterButton;
    private Button plusMasterButton;
    private Button minusOut0Button;
    private Button plusOut0Button;
    private Button minusOut1Button;
    private Button plusOut1Button;
    private Button minusOut2Button;
    private Button plusOut2Button;
    private Button minusOut3Button;
    private Button plusOut3Button;
    
	/**
	 * Counts onProgressChanged calls between throttled sends.
	 */
	private int changeCount = 0;

    /**
     * onCreate reads the BLE flag from the arguments Bundle, and getArguments returns null when
     * none were set, so instances must come from here.
     */
    public static LevelFragment newInstance(boolean bleStatus) {
        LevelFragment fragment = new LevelFragment();
        Bundle args = new Bundle();
        // The same key is read back in onCreate(Bundle), so both strings must match.
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", bleStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        bleSupported = args.getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(br.com.jalrolia.stx2436.R.layout.fragment_level, container, false);
        
        // These indices fix the mapping used everywhere else: bit i of settings[6] and the value i
        // passed to toggleLevel both refer to levelButtons[i].
        levelButtons[0] = (ImageButton) view.findViewById(br.com.jalrolia.stx2436.R.id.btnLevelMaster);
        levelButtons[1] = (ImageButton) view.findViewById(br.com.jalrolia.stx2436.R.id.btnLevelOut1);
        levelButtons[2] = (ImageButton) view.findViewById(br.com.jalrolia.stx2436.R.id.btnLevelOut2);
        levelButtons[3] = (ImageButton) view.findViewById(br.com.jalrolia.stx2436.R.id.btnLevelOut3);
        levelButtons[4] = (ImageButton) view.findViewById(br.com.jalrolia.stx2436.R.id.btnLevelOut4);

        levelButtons[0].setOnClickListener(this);
        levelButtons[1].setOnClickListener(this);
        levelButtons[2].setOnClickListener(this);
        levelButtons[3].setOnClickListener(this);
        levelButtons[4].setOnClickListener(this);

        // Controles deslizantes
        seekBars[0] = (VerticalSeekBar) view.findViewById(br.com.jalrolia.stx2436.R.id.seekBarMaster);
        seekBars[1] = (VerticalSeekBar) view.findViewById(br.com.jalrolia.stx2436.R.id.seekBarOut1);
        seekBars[2] = (VerticalSeekBar) view.findViewById(br.com.jalrolia.stx2436.R.id.seekBarOut2);
        seekBars[3] = (VerticalSeekBar) view.findViewById(br.com.jalrolia.stx2436.R.id.seekBarOut3);
        seekBars[4] = (VerticalSeekBar) view.findViewById(br.com.jalrolia.stx2436.R.id.seekBarOut4);

        // Each bar gets both listeners: onTouch records user interaction and handles release, and
        // onProgressChanged sends throttled updates while dragging.
        seekBars[0].setOnSeekBarChangeListener(this);
        seekBars[0].setOnTouchListener(this);
        seekBars[1].setOnSeekBarChangeListener(this);
        seekBars[1].setOnTouchListener(this);
        seekBars[2].setOnSeekBarChangeListener(this);
        seekBars[2].setOnTouchListener(this);
        seekBars[3].setOnSeekBarChangeListener(this);
        seekBars[3].setOnTouchListener(this);
        seekBars[4].setOnSeekBarChangeListener(this);
        seekBars[4].setOnTouchListener(this);

        // Nome de cada nivel
        nameViews[0] = (TextView) view.findViewById(br.com.jalrolia.stx2436.R.id.txtMaster);
        nameViews[1] = (TextView) view.findViewById(br.com.jalrolia.stx2436.R.id.txtOut0);
        nameViews[2] = (TextView) view.findViewById(br.com.jalrolia.stx2436.R.id.txtOut1);
        nameViews[3] = (TextView) view.findViewById(br.com.jalrolia.stx2436.R.id.txtOut2);
        nameViews[4] = (TextView) view.findViewById(br.com.jalrolia.stx2436.R.id.txtOut3);

        // Valor exibido de cada nivel
        valueViews[0] = (TextView) view.findViewById(br.com.jalrolia.stx2436.R.id.txtMasterValue);
        valueViews[1] = (TextView) view.findViewById(br.com.jalrolia.stx2436.R.id.txtOut0Value);
        valueViews[2] = (TextView) view.findViewById(br.com.jalrolia.stx2436.R.id.txtOut1Value);
        valueViews[3] = (TextView) view.findViewById(br.com.jalrolia.stx2436.R.id.txtOut2Value);
        valueViews[4] = (TextView) view.findViewById(br.com.jalrolia.stx2436.R.id.txtOut3Value);

        // Tapping a level's name or value label chooses which fine-tune pair is shown.
        nameViews[0].setOnClickListener(this);
        nameViews[1].setOnClickListener(this);
        nameViews[2].setOnClickListener(this);
        nameViews[3].setOnClickListener(this);
        nameViews[4].setOnClickListener(this);

        valueViews[0].setOnClickListener(this);
        valueViews[1].setOnClickListener(this);
        valueViews[2].setOnClickListener(this);
        valueViews[3].setOnClickListener(this);
        valueViews[4].setOnClickListener(this);

        // Carrega os nomes salvos para cada canal
        SharedPreferences prefs = getActivity().getSharedPreferences("sp_main_app", Activity.MODE_PRIVATE);
        String name0 = prefs.getString("sp_channel_1", getString(br.com.jalrolia.stx2436.R.string.default_name_channel_0));
        String name1 = prefs.getString("sp_channel_2", getString(br.com.jalrolia.stx2436.R.string.default_name_channel_1));
        String name2 = prefs.getString("sp_channel_3", getString(br.com.jalrolia.stx2436.R.string.default_name_channel_2));
        String name3 = prefs.getString("sp_channel_4", getString(br.com.jalrolia.stx2436.R.string.default_name_channel_3));
        if (DemoMode.enabled || ReadOnlyMode.enabled) {
            // Nesses modos usa os nomes padrao e os valores salvos no aparelho
            name0 = getString(br.com.jalrolia.stx2436.R.string.default_name_channel_0);
            name1 = getString(br.com.jalrolia.stx2436.R.string.default_name_channel_1);
            name2 = getString(br.com.jalrolia.stx2436.R.string.default_name_channel_2);
            name3 = getString(br.com.jalrolia.stx2436.R.string.default_name_channel_3);
            // In these modes settings is replaced by the locally stored volume array, which
            // onStart then passes to sendPayload.
            settings = PreferenceStore.loadVolume(getActivity());
        }
        nameViews[1].setText(name0);
        nameViews[2].setText(name1);
        nameViews[3].setText(name2);
        nameViews[4].setText(name3);

        // Modulo responsavel pelos niveis
        moduleAddress = 11;
        // Controls stay locked until setSettings delivers values.
        setTouchEnabled(false);

        // Alto contraste
        if (highContrast) {
            // High contrast only swaps colours and drawables here; updateLevelButtons later picks
            // the matching black on/off icons.
            LinearLayout relative = (LinearLayout) view.findViewById(br.com.jalrolia.stx2436.R.id.linearLayoutBaixo);
            relative.setBackgroundColor(Color.LTGRAY);
            for (int i = 0; i < 5; i++) {
                levelButtons[i].setImageResource(br.com.jalrolia.stx2436.R.drawable.level_on_preto);
                seekBars[i].setThumb(ContextCompat.getDrawable(getActivity(), br.com.jalrolia.stx2436.R.drawable.seekbar_thumb_black));
                nameViews[i].setTextColor(Color.BLACK);
                valueViews[i].setTextColor(Color.BLACK);
            }
        }

        // Ajustes finos
        minusMasterButton = (Button) view.findViewById(br.com.jalrolia.stx2436.R.id.buttonMinusMaster);
        plusMasterButton = (Button) view.findViewById(br.com.jalrolia.stx2436.R.id.buttonPlusMaster);

        minusOut0Button = (Button) view.findViewById(br.com.jalrolia.stx2436.R.id.buttonMinusOut0);
        plusOut0Button = (Button) view.findViewById(br.com.jalrolia.stx2436.R.id.buttonPlusOut0);

        minusOut1Button = (Button) view.findViewById(br.com.jalrolia.stx2436.R.id.buttonMinusOut1);
        plusOut1Button = (Button) view.findViewById(br.com.jalrolia.stx2436.R.id.buttonPlusOut1);

        minusOut2Button = (Button) view.findViewById(br.com.jalrolia.stx2436.R.id.buttonMinusOut2);
        plusOut2Button = (Button) view.findViewById(br.com.jalrolia.stx2436.R.id.buttonPlusOut2);

        minusOut3Button = (Button) view.findViewById(br.com.jalrolia.stx2436.R.id.buttonMinusOut3);
        plusOut3Button = (Button) view.findViewById(br.com.jalrolia.stx2436.R.id.buttonPlusOut3);

        // Layouts without fine-tune buttons return null for all ten from findViewById, so testing
        // this one decides for the whole set.
        if (minusMasterButton != null) {

          minusMasterButton.setOnClickListener(this);
          plusMasterButton.setOnClickListener(this);

          minusOut0Button.setOnClickListener(this);
          plusOut0Button.setOnClickListener(this);

          minusOut1Button.setOnClickListener(this);
          plusOut1Button.setOnClickListener(this);

          minusOut2Button.setOnClickListener(this);
          plusOut2Button.setOnClickListener(this);

          minusOut3Button.setOnClickListener(this);
          plusOut3Button.setOnClickListener(this);
       }

        return view;
    }
    
    /**
     * Each time the fragment starts, the current settings are passed to sendPayload and polling
     * starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!bleSupported) {
            if (updater == null) {
                updater = new SeekBarUpdater(this);
            }
            if (handler == null) {
                handler = new Handler();
            }
        }
        sendPayload(moduleAddress, settings);
        startPolling();
    }

    /**
     * Only demo mode writes settings back, so read-only mode loads stored values in onCreateView
     * but never changes them.
     */
    @Override
    public void onStop() {
        super.onStop();
        releaseHandler();
        if (DemoMode.enabled) {
            PreferenceStore.saveVolume(getActivity(), settings);
        }
    }

    @Override
    public void onClick(View v) {
        // This switch runs whatever controlsEnabled is, so labels can still select the visible
        // fine-tune pair while input is locked.
        switch (v.getId()) {
            case br.com.jalrolia.stx2436.R.id.txtMaster:
            case br.com.jalrolia.stx2436.R.id.txtMasterValue:
                updateButtonVisibility(br.com.jalrolia.stx2436.R.id.txtMaster);
                break;
            case br.com.jalrolia.stx2436.R.id.txtOut0:
            case br.com.jalrolia.stx2436.R.id.txtOut0Value:
                updateButtonVisibility(br.com.jalrolia.stx2436.R.id.txtOut0);
                break;
            case br.com.jalrolia.stx2436.R.id.txtOut1:
            case br.com.jalrolia.stx2436.R.id.txtOut1Value:
                updateButtonVisibility(br.com.jalrolia.stx2436.R.id.txtOut1);
                break;
            case br.com.jalrolia.stx2436.R.id.txtOut2:
            case br.com.jalrolia.stx2436.R.id.txtOut2Value:
                updateButtonVisibility(br.com.jalrolia.stx2436.R.id.txtOut2);
                break;
            case br.com.jalrolia.stx2436.R.id.txtOut3:
            case br.com.jalrolia.stx2436.R.id.txtOut3Value:
                updateButtonVisibility(br.com.jalrolia.stx2436.R.id.txtOut3);
                break;
        }
        // Everything below changes device values, so it is ignored while controls are locked after
        // a send or in read-only mode.
        if (!controlsEnabled) {
            return;
        } else {
            switch (v.getId()) {
                case br.com.jalrolia.stx2436.R.id.btnLevelMaster:
                    toggleLevel(0);
                    break;
                case br.com.jalrolia.stx2436.R.id.btnLevelOut1:
                    toggleLevel(1);
                    break;
                case br.com.jalrolia.stx2436.R.id.btnLevelOut2:
                    toggleLevel(2);
                    break;
                case br.com.jalrolia.stx2436.R.id.btnLevelOut3:
                    toggleLevel(3);
                    break;
                case br.com.jalrolia.stx2436.R.id.btnLevelOut4:
                    toggleLevel(4);
                    break;
                // Output steps work in dB. Progress minus 45 is the current gain, which is stepped
                // by one and kept within -45 to 15. Example: progress 59 is 14 dB, and plus gives
                // 15, which is sent; at progress 60, plus gives 16 and nothing is sent. The seek
                // bar itself is not moved here.
                case br.com.jalrolia.stx2436.R.id.buttonMinusOut0: {
                    byte tmp = (byte) (seekBars[1].getProgress() - 45);
                    tmp--;
                    if (tmp >= -45) {
                        settings[2] = tmp;
                        // The immediate send locks the controls, so further taps are ignored until
                        // setSettings refreshes the bar, and the next tap steps from that
                        // refreshed position.
                        sendCommandByte(settings, 2, true);
                    }
                    break;
                }
                case br.com.jalrolia.stx2436.R.id.buttonPlusOut0: {
                    byte tmp = (byte) (seekBars[1].getProgress() - 45);
                    tmp++;
                    if (tmp <= 15) {
                        settings[2] = tmp;
                        sendCommandByte(settings, 2, true);
                    }
                    break;
                }
                case br.com.jalrolia.stx2436.R.id.buttonMinusOut1: {
                    byte tmp = (byte) (seekBars[2].getProgress() - 45);
                    tmp--;
                    if (tmp >= -45) {
                        settings[3] = tmp;
                        sendCommandByte(settings, 3, true);
                    }
                    break;
                }
                case br.com.jalrolia.stx2436.R.id.buttonPlusOut1: {
                    byte tmp = (byte) (seekBars[2].getProgress() - 45);
                    tmp++;
                    if (tmp <= 15) {
                        settings[3] = tmp;
                        sendCommandByte(settings, 3, true);
                    }
                    break;
                }
                case br.com.jalrolia.stx2436.R.id.buttonMinusOut2: {
                    byte tmp = (byte) (seekBars[3].getProgress() - 45);
                    tmp--;
                    if (tmp >= -45) {
                        settings[4] = tmp;
                        sendCommandByte(settings, 4, true);
                    }
                    break;
                }
                case br.com.jalrolia.stx2436.R.id.buttonPlusOut2: {
                    byte tmp = (byte) (seekBars[3].getProgress() - 45);
                    tmp++;
                    if (tmp <= 15) {
                        settings[4] = tmp;
                        sendCommandByte(settings, 4, true);
                    }
                    break;
                }
                case br.com.jalrolia.stx2436.R.id.buttonMinusOut3: {
                    byte tmp = (byte) (seekBars[4].getProgress() - 45);
                    tmp--;
                    if (tmp >= -45) {
                        settings[5] = tmp;
                        sendCommandByte(settings, 5, true);
                    }
                    break;
                }
                case br.com.jalrolia.stx2436.R.id.buttonPlusOut3: {
                    byte tmp = (byte) (seekBars[4].getProgress() - 45);
                    tmp++;
                    if (tmp <= 15) {
                        settings[5] = tmp;
                        sendCommandByte(settings, 5, true);
                    }
                    break;
                }
                // Master steps in percent with no offset, kept within 0 to 100. Example: at
                // progress 0, minus gives -1, which is dropped.
                case br.com.jalrolia.stx2436.R.id.buttonMinusMaster: {
                    byte tmp = (byte) seekBars[0].getProgress();
                    tmp--;
                    if (tmp >= 0) {
                        settings[1] = tmp;
                        sendCommandByte(settings, 1, true);
                    }
                    break;
                }
                case br.com.jalrolia.stx2436.R.id.buttonPlusMaster: {
                    byte tmp = (byte) seekBars[0].getProgress();
                    tmp++;
                    if (tmp <= 100) {
                        settings[1] = tmp;
                        sendCommandByte(settings, 1, true);
                    }
                    break;
                }
            }
        }
    }
	
	/**
	 * Throttles drag updates. changeCount starts at 0, so the first send happens on the fourth
	 * call (counts 1, 2 and 3, then equal to 3), and after that on every third call, because the
	 * reset to 0 is followed by the increment to 1. These sends are not immediate, so the controls
	 * stay unlocked during the drag.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Envia somente a cada poucas mudancas
		if (changeCount == 3) {
			sendSeekBarValue(seekBar, false);
			changeCount = 0;
		}
		changeCount++;
	}

	/**
	 * Maps the seek bar id to its settings slot, writes the value in place and sends only that
	 * index. Master progress is stored unchanged, while outputs are shifted by -45, so progress 30
	 * is stored as -15. SeekBarUpdater also calls this after the release delay.
	 */
	public void sendSeekBarValue(SeekBar seekBar, boolean immediately) {
		if (!seekBarTouched) {
			return;
		}
		
		switch(seekBar.getId()) {
	    case br.com.jalrolia.stx2436.R.id.seekBarMaster:
	        settings[1] = (byte) seekBar.getProgress();
	        sendCommandByte(settings, 1, immediately);
	        break;
	    case br.com.jalrolia.stx2436.R.id.seekBarOut1:
	        settings[2] = (byte) (seekBar.getProgress() - 45);
	        sendCommandByte(settings, 2, immediately);
	        break;
	    case br.com.jalrolia.stx2436.R.id.seekBarOut2:
	        settings[3] = (byte) (seekBar.getProgress() - 45);
	        sendCommandByte(settings, 3, immediately);
	        break;
	    case br.com.jalrolia.stx2436.R.id.seekBarOut3:
	        settings[4] = (byte) (seekBar.getProgress() - 45);
	        sendCommandByte(settings, 4, immediately);
	        break;
	    case br.com.jalrolia.stx2436.R.id.seekBarOut4:
	        settings[5] = (byte) (seekBar.getProgress() - 45);
	        sendCommandByte(settings, 5, immediately);
	        break;
		}
		seekBarTouched = false;
	}
	
    /**
     * Always returns false, so the seek bar still processes the event and moves itself. This
     * listener only records the touch, refreshes the label and schedules the send. Events are
     * ignored entirely while the bar's touch flag is off.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int id = v.getId();
        VerticalSeekBar seekBar = (VerticalSeekBar)v;

        if (!seekBar.getTouch()) {
            return false;
        }

        switch (id) {
            case br.com.jalrolia.stx2436.R.id.seekBarMaster:
            case br.com.jalrolia.stx2436.R.id.seekBarOut1:
            case br.com.jalrolia.stx2436.R.id.seekBarOut2:
            case br.com.jalrolia.stx2436.R.id.seekBarOut3:
            case br.com.jalrolia.stx2436.R.id.seekBarOut4:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        seekBarTouched = true;
                        updateValueText(id, seekBar.getProgress());
                        if (plusMasterButton != null) {
                          updateButtonVisibility(id);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Setting the flag again on release makes sure the final position is sent,
                        // even if a throttled send has just cleared it.
                        seekBarTouched = true;
                        updateValueText(id, seekBar.getProgress());
                        // With BLE the value goes out at once, and sendCommandByte locks the
                        // controls. Otherwise the controls are locked now and updater sends the
                        // value 700 ms later; seekBarTouched stays true so that the delayed call
                        // passes its check.
                        if (bleSupported) {
                            sendSeekBarValue(seekBar, true);
                        } else {
                            updater.setSeekBar(seekBar);
                            handler.postDelayed(updater, 700);
                            setTouchEnabled(false);
                        }
                        if (plusMasterButton != null) {
                          updateButtonVisibility(id);
                        }
                        break;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Master progress is shown as a percent. Output progress minus 45 is shown in dB, so 30
     * becomes -15 dB. Ids other than the five seek bars are ignored.
     */
    public void updateValueText(int id, int progress) {
        switch (id) {
            case br.com.jalrolia.stx2436.R.id.seekBarMaster:
                valueViews[0].setText("" + progress + " %");
                break;
            case br.com.jalrolia.stx2436.R.id.seekBarOut1:
                valueViews[1].setText("" + (progress - 45) + " dB");
                break;
            case br.com.jalrolia.stx2436.R.id.seekBarOut2:
                valueViews[2].setText("" + (progress - 45) + " dB");
                break;
            case br.com.jalrolia.stx2436.R.id.seekBarOut3:
                valueViews[3].setText("" + (progress - 45) + " dB");
                break;
            case br.com.jalrolia.stx2436.R.id.seekBarOut4:
                valueViews[4].setText("" + (progress - 45) + " dB");
                break;
        }
    }
    
    /**
     * Shows the fine-tune pair of exactly one level and hides the other four. The id may be that
     * level's name label, value label or seek bar; an unknown id hides all pairs.
     */
    private void updateButtonVisibility(int id) {
      
        int vis0 = View.INVISIBLE;
        int vis1 = View.INVISIBLE;
        int vis2 = View.INVISIBLE;
        int vis3 = View.INVISIBLE;
        int vis4 = View.INVISIBLE;
    
    
        switch (id) {
            
            case br.com.jalrolia.stx2436.R.id.txtMaster:
            case br.com.jalrolia.stx2436.R.id.txtMasterValue:
            case br.com.jalrolia.stx2436.R.id.seekBarMaster:
              vis0 = View.VISIBLE;
              break;
            case br.com.jalrolia.stx2436.R.id.txtOut0:
            case br.com.jalrolia.stx2436.R.id.txtOut0Value:
            case br.com.jalrolia.stx2436.R.id.seekBarOut1:
              vis1 = View.VISIBLE;
              break;
            case br.com.jalrolia.stx2436.R.id.txtOut1:
            case br.com.jalrolia.stx2436.R.id.txtOut1Value:
            case br.com.jalrolia.stx2436.R.id.seekBarOut2:
              vis2 = View.VISIBLE;
              break;
            case br.com.jalrolia.stx2436.R.id.txtOut2:
            case br.com.jalrolia.stx2436.R.id.txtOut2Value:
            case br.com.jalrolia.stx2436.R.id.seekBarOut3:
              vis3 = View.VISIBLE;
              break;
            case br.com.jalrolia.stx2436.R.id.txtOut3:
            case br.com.jalrolia.stx2436.R.id.txtOut3Value:
            case br.com.jalrolia.stx2436.R.id.seekBarOut4:
              vis4 = View.VISIBLE;
              break;
        }
      
        if (minusMasterButton != null) {
            minusMasterButton.setVisibility(vis0);
            plusMasterButton.setVisibility(vis0);
      
            minusOut0Button.setVisibility(vis1);
            plusOut0Button.setVisibility(vis1);
      
            minusOut1Button.setVisibility(vis2);
            plusOut1Button.setVisibility(vis2);
      
            minusOut2Button.setVisibility(vis3);
            plusOut2Button.setVisibility(vis3);
      
            minusOut3Button.setVisibility(vis4);
            plusOut3Button.setVisibility(vis4);
        }
    }
    
	/**
	 * Left empty because onTouch tracks touch state.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
  	/**
  	 * Read-only mode overrides any request to enable. controlsEnabled gates button actions in
  	 * onClick, and onTouch checks the per-bar flag through getTouch.
  	 */
  	private void setTouchEnabled(boolean enabled) {
  
        if (ReadOnlyMode.enabled) {
          enabled = false;
        }
        this.controlsEnabled = enabled;
  	    seekBars[0].setTouch(enabled);
        seekBars[1].setTouch(enabled);
    	seekBars[2].setTouch(enabled);
    	seekBars[3].setTouch(enabled);
    	seekBars[4].setTouch(enabled);
  	}

	/**
	 * Only this method unlocks the controls, and it keeps the array by reference. Layout: [1]
	 * master percent from 0 to 100, [2] to [5] output gains in dB (seek bar progress minus 45),
	 * [6] on/off bits for the five levels; index 0 is not read here. Example: a values[2] of -10
	 * puts seekBars[1] at 35 and shows -10 dB.
	 */
	public void setSettings(byte values[]) {
		int i = 0;

		settings = values;
		
		// Habilita o controle
		setTouchEnabled(true);

		// Status dos botoes de entrada
		updateLevelButtons();

		// Cleared before setProgress so that the onProgressChanged calls this triggers send
		// nothing.
		seekBarTouched = false;
		seekBars[0].setProgress(values[i+1]);
		seekBars[1].setProgress(values[i+2] + 45);
		seekBars[2].setProgress(values[i+3] + 45);
		seekBars[3].setProgress(values[i+4] + 45);
		seekBars[4].setProgress(values[i+5] + 45);

		valueViews[0].setText("" + values[i+1] + " %");
		valueViews[1].setText("" + values[i+2] + " dB");
		valueViews[2].setText("" + values[i+3] + " dB");
        valueViews[3].setText("" + values[i+4] + " dB");
        valueViews[4].setText("" + values[i+5] + " dB");
   }

    /**
     * Same effect as setSettings, including keeping the array by reference.
     */
    public void applySettings(byte[] payload) {
        setSettings(payload);
    }
	
	/**
	 * Bit i of settings[6] drives level i: a set bit gives the on icon and an enabled seek bar, a
	 * clear bit the off icon and a disabled bar. Example: 0b00101 turns on the master and
	 * levelButtons[2] and disables the other three.
	 */
	public void updateLevelButtons() {
		
		int bit;
		
        for (int i = 0; i < 5; i++) {
            bit = settings[6] >> i & 0x01;
            if (bit > 0) {
                if (highContrast) {
                    levelButtons[i].setImageResource(br.com.jalrolia.stx2436.R.drawable.level_on_preto);
                } else {
                	levelButtons[i].setImageResource(br.com.jalrolia.stx2436.R.drawable.level_on);
                }
                seekBars[i].setEnabled(true);
            } else {
                if (highContrast) {
                    levelButtons[i].setImageResource(br.com.jalrolia.stx2436.R.drawable.level_off_preto);
                } else {
                	levelButtons[i].setImageResource(br.com.jalrolia.stx2436.R.drawable.level_off);
                }
                seekBars[i].setEnabled(false);
            }
        }
    }
    
    /**
     * Flips bit number command of byte 6 in a copy and sends that copy immediately: XOR clears a
     * set bit and OR sets a clear one. settings keeps the old bit, so the icon changes only when
     * setSettings next runs. Example: byte 6 of 0b00011 with command 1 sends 0b00001.
     */
    @SuppressWarnings("hiding")
    public void toggleLevel(int command) {
  
        int mask = 1 << command;
  
        byte[] cmdByte = new byte[7];
  
        System.arraycopy(settings, 0, cmdByte, 0, settings.length);

        if ((settings[6] & mask) > 0) {
            cmdByte[6] ^= mask;
        } else {
            cmdByte[6] |= mask;
        }
        sendCommandByte(cmdByte, 6, true);
    }

	/**
	 * Immediate sends lock the controls and start polling before delegating; throttled drag sends
	 * skip both, so dragging can continue.
	 */
	@Override
	public void sendCommandByte(byte[] payload, int index, boolean immediately) {

		if (immediately) {
			// Desabilita o controle
		    setTouchEnabled(false);
			startPolling();
		}
		
		super.sendCommandByte(payload, index, immediately);
	}
}
