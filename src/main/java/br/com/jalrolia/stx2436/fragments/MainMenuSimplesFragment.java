/*
 * Drives a simplified main screen for a device: equalizer preset selection, on/off buttons for the
 * master and four channels, a volume slider, four limiter indicators and battery readings. User
 * input edits one of two byte frames, status or bytesEqualizador, and sends it through sendFrame
 * or sendChannelFrame, which set moduleAddress and, when locked, disable touch and start polling
 * until a reply arrives. Reply payloads come in through the public update methods, which redraw
 * the views and re-enable touch. In demo or read-only mode the state is loaded from
 * PreferenceStore instead of the device, and saveState writes it back in demo mode. refreshStatus
 * starts the battery and limiter loop run by StatusPoller, and onStop or saveState cancels it.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MySeekBar;
import br.com.jalrolia.stx2436.utils.PreferenceStore;
import br.com.jalrolia.stx2436.utils.ProductVariant;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

/**
 * One instance serves as the listener for the preset and channel buttons, the preset popup and the
 * volume slider.
 */
public class MainMenuSimplesFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    private Button btnPreset;
    /**
     * Maps preset indices 0–12 to arrays of 15 gains, filled by registerPresets.
     */
    private SparseArray presetMap = new SparseArray<>(13);
    /**
     * Its entries stay null until onCreateView fills them for variant 1 or refreshMenuLimited
     * zeroes them.
     */
    private Float customGains[] = new Float[15];
    /**
     * 17-byte equalizer frame: byte 0 is cleared before sending, byte 1 holds the preset index,
     * and bytes 2–16 hold the 15 gains cast to byte.
     */
    private byte bytesEqualizador[] = new byte[17];
    /**
     * Index 0 is the master button and 1–4 are the channels; index i follows bit i of status[6].
     */
    private ImageButton buttons[] = new ImageButton[5];
    private MySeekBar seekBarVolume;
    /**
     * 7-byte volume frame: status[1] is the volume percent shown on the slider, and status[6] is
     * the bit mask of enabled outputs.
     */
    private byte status[] = new byte[7];
    private TextView txtValorVolume;
    /**
     * Entry i follows bit i of byte 0 of a limiter payload.
     */
    private ImageView limiters[] = new ImageView[4];
    private TextView txtValorBateria;
    private TextView txtValorBateriaMin;
    private TextView txtValorBateriaMax;
    /**
     * Running extremes of the battery voltage; onResume resets them to 20.0 and 0.0 so the first
     * reading replaces both.
     */
    private Float minBateria;
    private Float maxBateria;
    /**
     * Counts user drag events so that only some of them are sent.
     */
    private int seekCounter = 0;
    /**
     * Shared with StatusPoller, which cycles it from 0 to 4 to choose the frame for each tick.
     */
    int pollCount;
    /**
     * Created in refreshStatus and null before then, which is why onStop and saveState check it.
     */
    Handler handler;
    /**
     * A single Runnable instance, so removeCallbacks(runBateria) cancels any tick it has queued.
     */
    private Runnable runBateria = new StatusPoller(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_menu_simples, container, false);

        // Every label on this screen uses this asset font.
        Typeface fontRed = Typeface.createFromAsset(getActivity().getAssets(), "LiquidCrystal.otf");
        TextView labelCanal0 = (TextView) root.findViewById(R.id.labelCanal0);
        labelCanal0.setTypeface(fontRed);
        TextView labelCanal1 = (TextView) root.findViewById(R.id.labelCanal1);
        labelCanal1.setTypeface(fontRed);
        TextView labelCanal2 = (TextView) root.findViewById(R.id.labelCanal2);
        labelCanal2.setTypeface(fontRed);
        TextView labelCanal3 = (TextView) root.findViewById(R.id.labelCanal3);
        labelCanal3.setTypeface(fontRed);
        
        TextView limiterCanal0 = (TextView) root.findViewById(R.id.labelLimiterCanal0);
        limiterCanal0.setTypeface(fontRed);
        TextView limiterCanal1 = (TextView) root.findViewById(R.id.labelLimiterCanal1);
        limiterCanal1.setTypeface(fontRed);
        TextView limiterCanal2 = (TextView) root.findViewById(R.id.labelLimiterCanal2);
        limiterCanal2.setTypeface(fontRed);
        TextView limiterCanal3 = (TextView) root.findViewById(R.id.labelLimiterCanal3);
        limiterCanal3.setTypeface(fontRed);

        btnPreset = (Button) root.findViewById(R.id.btnPreset);
        btnPreset.setTypeface(fontRed);
        btnPreset.setOnClickListener(this);

        buttons[0] = (ImageButton) root.findViewById(R.id.btnVolumeGeral);
        buttons[1] = (ImageButton) root.findViewById(R.id.btnVolumeCanal0);
        buttons[2] = (ImageButton) root.findViewById(R.id.btnVolumeCanal1);
        buttons[3] = (ImageButton) root.findViewById(R.id.btnVolumeCanal2);
        buttons[4] = (ImageButton) root.findViewById(R.id.btnVolumeCanal3);
        
        buttons[0].setOnClickListener(this);
        buttons[1].setOnClickListener(this);
        buttons[2].setOnClickListener(this);
        buttons[3].setOnClickListener(this);
        buttons[4].setOnClickListener(this);

        seekBarVolume = (MySeekBar) root.findViewById(R.id.seekBarVolumeGeral);
        txtValorVolume = (TextView) root.findViewById(R.id.lblValorVolumeGeral);

        seekBarVolume.setOnSeekBarChangeListener(this);

        txtValorBateria = (TextView) root.findViewById(R.id.txtValorBateria);
        txtValorBateriaMin = (TextView) root.findViewById(R.id.txtValorBateriaMinimo);
        txtValorBateriaMax = (TextView) root.findViewById(R.id.txtValorBateriaMaximo);
        
        limiters[0] = (ImageView) root.findViewById(R.id.limiterCanal0);
        limiters[1] = (ImageView) root.findViewById(R.id.limiterCanal1);
        limiters[2] = (ImageView) root.findViewById(R.id.limiterCanal2);
        limiters[3] = (ImageView) root.findViewById(R.id.limiterCanal3);

        txtValorBateria.setTypeface(fontRed);
        txtValorBateriaMin.setTypeface(fontRed);
        txtValorBateriaMax.setTypeface(fontRed);
        
        TextView txtBateria = (TextView) root.findViewById(R.id.lblValorBateriaAtual);
        txtBateria.setTypeface(fontRed);
        TextView txtBateriaMin = (TextView) root.findViewById(R.id.lblValorBateriaMinimo);
        txtBateriaMin.setTypeface(fontRed);
        TextView txtBateriaMax = (TextView) root.findViewById(R.id.lblValorBateriaMaximo);
        txtBateriaMax.setTypeface(fontRed);
        // The black colours and dark drawables set here are also chosen later by
        // updateChannelIcons and updateLimiterIcons, so redraws keep the same contrast.
        if(highContrast){
            labelCanal0.setTextColor(Color.BLACK);
            labelCanal1.setTextColor(Color.BLACK);
            labelCanal2.setTextColor(Color.BLACK);
            labelCanal3.setTextColor(Color.BLACK);
            buttons[0].setImageResource(R.drawable.level_on_preto);
            buttons[1].setImageResource(R.drawable.level_on_preto);
            buttons[2].setImageResource(R.drawable.level_on_preto);
            buttons[3].setImageResource(R.drawable.level_on_preto);
            buttons[4].setImageResource(R.drawable.level_on_preto);

            txtValorVolume.setTextColor(Color.BLACK);

            limiterCanal0.setTextColor(Color.BLACK);
            limiterCanal1.setTextColor(Color.BLACK);
            limiterCanal2.setTextColor(Color.BLACK);
            limiterCanal3.setTextColor(Color.BLACK);
            limiters[0].setImageResource(R.drawable.seekbar_thumb_gray);
            limiters[1].setImageResource(R.drawable.seekbar_thumb_gray);
            limiters[2].setImageResource(R.drawable.seekbar_thumb_gray);
            limiters[3].setImageResource(R.drawable.seekbar_thumb_gray);

            txtBateria.setTextColor(Color.BLACK);
            txtBateriaMax.setTextColor(Color.BLACK);
            txtBateriaMin.setTextColor(Color.BLACK);

            ((TextView) root.findViewById(R.id.txtTituloEqualizador)).setTextColor(Color.BLACK);
            ((TextView) root.findViewById(R.id.txtTituloVolume)).setTextColor(Color.BLACK);
            ((TextView) root.findViewById(R.id.txtTituloLimiter)).setTextColor(Color.BLACK);
            ((TextView) root.findViewById(R.id.txtTituloBateria)).setTextColor(Color.BLACK);
        }

        // This must run after every view is bound, because refreshMenuLimited writes to btnPreset, the
        // battery labels and seekBarVolume.
        if(DemoMode.enabled || ReadOnlyMode.enabled)
            refreshMenuLimited();
        else if(ProductVariant.variant == 1)
        {
            // For variant 1, the custom gains come from keys sp_graph_equalizer_preset0 to
            // sp_graph_equalizer_preset14, each defaulting to 0.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE);

            for (int i = 0; i < 15; i++) {
                customGains[i] = sharedPreferences.getFloat("sp_graph_equalizer_preset" + i, 0.0f);
            }
        }

        // Preset 12 maps to the customGains array itself, so element writes made above or in
        // refreshMenuLimited are seen through the map.
        registerPresets();

        return root;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // On each resume outside demo and read-only mode, an all-zero 17-byte payload goes to
        // address 0 with touch locked.
        if(!DemoMode.enabled && !ReadOnlyMode.enabled) {
            // Starting at 3 makes the second poller tick already take the pollCount == 4 branch.
            pollCount = 3;
            sendCommand(new byte[17], 0);
            maxBateria = Float.valueOf(0.0f);
            minBateria = Float.valueOf(20.0f);
            
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        // Only the queued poller ticks are removed; the handler is kept, so a later refreshStatus
        // can post runBateria again.
        super.onStop();
        if(handler != null) {
            handler.removeCallbacks(runBateria);
        }
    }


    /**
     * Does the same steps as sendCommand(new byte[17], 0): address 0, touch locked, payload sent,
     * polling started.
     */
    public void refreshMenu(){
        moduleAddress = 0;
        setTouchEnabled(false);
        sendPayload(moduleAddress, new byte[17]);
        startPolling();
    }

    /**
     * Polling stops in both cases; only demo mode persists the equalizer and volume frames, which
     * refreshMenuLimited reads back.
     */
    public void saveState() {
        if(handler != null)
            handler.removeCallbacks(runBateria);

        if(DemoMode.enabled) {
            PreferenceStore.saveGraphEq(getActivity(), bytesEqualizador);
            PreferenceStore.saveVolume(getActivity(), status);
        }
    }

    /**
     * Fills the screen from stored frames and fixed battery text instead of device replies.
     */
    public void refreshMenuLimited() {
        bytesEqualizador = PreferenceStore.loadGraphEq(getActivity());
                
        String presetName = presetName(bytesEqualizador[1]);
        btnPreset.setText(presetName);
        
        txtValorBateria.setText("14,0 V");
        txtValorBateriaMin.setText("13,2 V");
        txtValorBateriaMax.setText("14,3 V");
        
        status = PreferenceStore.loadVolume(getActivity());

        updateChannelIcons(status);
        // The stored volume byte is used as the slider progress with no scaling.
        seekBarVolume.setProgress(status[1]);
        txtValorVolume.setText(status[1] + " %");
        
        // Read-only mode shows the state but keeps every control locked, while demo mode leaves
        // them usable.
        if(ReadOnlyMode.enabled)
            setTouchEnabled(false);
        else
            setTouchEnabled(true);
        
        // Zeroing makes the custom preset copy 15 gains of 0 into the frame in limited mode.
        for (int i = 0; i < 15; i++) {
            customGains[i] = Float.valueOf(0);
        }
    }

    @Override
    public void onClick(View v) {
        // controlsEnabled is false while a locked command awaits its reply, so taps are dropped
        // until then.
        if(!controlsEnabled)
            return;
        // The master button toggles bit 0 and channel buttons 0–3 toggle bits 1–4 of status[6].
        switch(v.getId()) {
            case R.id.btnPreset:
                showPresetMenu(v);
                break;
            case R.id.btnVolumeGeral:
                toggleChannel(0);
                break;
            case R.id.btnVolumeCanal0:
                toggleChannel(1);
                break;
            case R.id.btnVolumeCanal1:
                toggleChannel(2);
                break;
            case R.id.btnVolumeCanal2:
                toggleChannel(3);
                break;
            case R.id.btnVolumeCanal3:
                toggleChannel(4);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Programmatic setProgress calls from refreshes report fromUser false, so they are never
        // echoed back. The counter sends the first frame on the 4th drag event and then on every
        // 3rd (events 4, 7, 10, …), unlocked so dragging stays possible.
        if (fromUser) {
            if(seekCounter == 3) {
                status[1] = (byte) seekBar.getProgress();
                txtValorVolume.setText(progress + " %");
                sendChannelFrame(status, false, 11, 1);
                seekCounter = 0;
            }
            seekCounter++;
        }
        
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final value on release is sent locked, so touch stays off until a reply re-enables
        // it.
        status[1] = (byte) seekBar.getProgress();
        sendChannelFrame(status, true, 11, 1);
    }
    
    public void showPresetMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_eq_grafico_preset, popup.getMenu());
        popup.show();
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int preset;
        // Custom gains are kept on the device only for variants above 1.
        boolean allowCustom = ProductVariant.variant > 1;
        switch(item.getItemId()) {
            case R.id.action_preset_flat: preset = 0; break;
            case R.id.action_preset_loudness: preset = 1; break;
            case R.id.action_preset_bass: preset = 2; break;
            case R.id.action_preset_mid: preset = 3; break;
            case R.id.action_preset_treble: preset = 4; break;
            case R.id.action_preset_powerful: preset = 5; break;
            case R.id.action_preset_electronic: preset = 6; break;
            case R.id.action_preset_rock: preset = 7; break;
            case R.id.action_preset_hiphop: preset = 8; break;
            case R.id.action_preset_vocal: preset = 9; break;
            case R.id.action_preset_pop: preset = 10; break;
            case R.id.action_preset_pancadao: preset = 11; break;
            case R.id.action_preset_custom: preset = 12; break;
            default: return false;
        }

        // Same as preset != 12 || !allowCustom: gains are copied for every preset except custom on
        // models above 1. For preset 12 the copy reads customGains, whose entries are filled only
        // for model 1 or by refreshMenuLimited.
        if((preset != 12 && allowCustom) || !allowCustom){
            Float presetGains[] = (Float[]) presetMap.get(preset);
            // i walks gains 0–14 while j walks frame bytes 2–16; the cast truncates toward zero,
            // so a gain of -4.7f becomes byte -4.
            for (int i = 0, j = 2; i < 15; i++, j++) {
                bytesEqualizador[j] = (byte) presetGains[i].floatValue();
            }
        }
        
        // The preset index is written through ByteUtils.writeBits at index 1, the byte presetName
        // decodes when the reply comes back.
        bytesEqualizador[0] = 0;
        ByteUtils.writeBits(bytesEqualizador, 1, 1, preset);
        sendFrame(bytesEqualizador, true, 0);
        return true;
    }
    
    public void toggleChannel(int channel) {
        // Either branch flips the channel's bit; for channel 2 the mask is 4, and status[6]
        // 0b00101 becomes 0b00001. The frame is then sent locked with 6 as the index argument.
        int mask = (1 << channel);
        if((status[6] & (mask)) > 0)
            status[6] = (byte) (status[6] ^ (mask));
        else
            status[6] = (byte) (status[6] | (mask));
        sendChannelFrame(status, true, 11, 6);
    }
    
    /**
     * controlsEnabled gates onClick, and setTouch gates the slider.
     */
    private void setTouchEnabled(boolean enabled) {
        controlsEnabled = enabled;
        seekBarVolume.setTouch(enabled);
    }

    /**
     * Shows the preset named in byte 1 of the reply and unlocks the controls.
     */
    public void updatePreset(byte payload[]) {
        String presetName = presetName(payload[1]);
        btnPreset.setText(presetName);
        setTouchEnabled(true);
    }

    /**
     * Other lengths are ignored; a 17-byte payload updates the preset label and then requests
     * address 11 with the current status frame, which keeps touch locked.
     */
    public void applyStatus(byte payload[]) {
        if(payload.length == 17) {
            String presetName = presetName(payload[1]);
            btnPreset.setText(presetName);
            sendCommand(status, 11);
        }
    }
    
    private void registerPresets() {
        presetMap.put(0, EqualizerFragment.FLAT_GAINS);
        presetMap.put(1, EqualizerFragment.PRESET_1);
        presetMap.put(2, EqualizerFragment.PRESET_2);
        presetMap.put(3, EqualizerFragment.PRESET_3);
        presetMap.put(4, EqualizerFragment.PRESET_4);
        presetMap.put(5, EqualizerFragment.PRESET_5);
        presetMap.put(6, EqualizerFragment.PRESET_6);
        presetMap.put(7, EqualizerFragment.PRESET_7);
        presetMap.put(8, EqualizerFragment.PRESET_8);
        presetMap.put(9, EqualizerFragment.PRESET_9);
        presetMap.put(10, EqualizerFragment.PRESET_10);
        presetMap.put(11, EqualizerFragment.PRESET_11);
        // The array itself is stored, not a copy of its values.
        presetMap.put(12, customGains);
    }
    
    /**
     * Returns null for any value outside 0–12, and getString needs the fragment to be attached.
     */
    private String presetName(byte value) {
        String presetName = null;
        switch(value) {
            case 0: presetName = getString(R.string.preset_flat); break;
            case 1: presetName = getString(R.string.preset_loudness); break;
            case 2: presetName = getString(R.string.preset_bass); break;
            case 3: presetName = getString(R.string.preset_mid); break;
            case 4: presetName = getString(R.string.preset_treble); break;
            case 5: presetName = getString(R.string.preset_powerful); break;
            case 6: presetName = getString(R.string.preset_electronic); break;
            case 7: presetName = getString(R.string.preset_rock); break;
            case 8: presetName = getString(R.string.preset_hiphop); break;
            case 9: presetName = getString(R.string.preset_vocal); break;
            case 10: presetName = getString(R.string.preset_pop); break;
            case 11: presetName = getString(R.string.preset_pancadao_sem_acento); break;
            case 12: presetName = getString(R.string.preset_custom); break;
        }
        return presetName;
    }

    /**
     * The payload array becomes status by reference, so later edits from toggleChannel or the
     * slider write into the caller's array. Outside demo and read-only mode it also starts the
     * poller, creating the handler the first time.
     */
    public void refreshStatus(byte payload[]) {
        status = payload;
        updateChannelIcons(status);
        seekBarVolume.setProgress(status[1]);
        txtValorVolume.setText(status[1] + " %");
        setTouchEnabled(true);

        if(!DemoMode.enabled && !ReadOnlyMode.enabled) {
            if(handler == null)
                handler = new Handler();
            handler.post(runBateria);
        }
    }

    /**
     * Same redraw as refreshStatus but without starting the poller.
     */
    public void updateStatus(byte payload[]) {
        status = payload;
        updateChannelIcons(status);
        seekBarVolume.setProgress(status[1]);
        txtValorVolume.setText(status[1] + " %");
        setTouchEnabled(true);
    }
    
    
    public void updateChannelIcons(byte payload[]) {
        for(int i = 0; i < 5; i++) {
            // >> binds tighter than &, so this is (payload[6] >> i) & 1; sign extension does not
            // reach bits 0–4.
            int mask = payload[6] >> i & 1;
            if(mask > 0) {
                if(highContrast)
                    buttons[i].setImageResource(R.drawable.level_on_preto);
                else
                    buttons[i].setImageResource(R.drawable.level_on);
            }
            else {
                if(highContrast)
                    buttons[i].setImageResource(R.drawable.level_off_preto);
                else 
                    buttons[i].setImageResource(R.drawable.level_off);
            }
        }
    }

    public void updateLimiterIcons(byte payload[]) {
        // A set bit shows the active drawable in either contrast mode; only the idle drawable
        // depends on highContrast.
        int bits = payload[0];
        for(int i = 0; i < 4; i++) {
            int mask = bits >> i & 1;
            if(mask > 0)
                limiters[i].setImageResource(R.drawable.limiter_action_true);
            else if(highContrast)
                limiters[i].setImageResource(R.drawable.seekbar_thumb_gray);
            else
                limiters[i].setImageResource(R.drawable.seekbar_thumb);
        }
    }

    public void updateBatteryLevel(byte payload[]) {
        // The raw reading is in hundredths of a volt, so 1380 displays as "13.8 V"; min and max
        // cover every reading since the last onResume.
        float battery = ByteUtils.readBits(payload, 0, 1)/100f;
        txtValorBateria.setText(String.valueOf(battery) + " V");
        if(battery < minBateria)
            minBateria = battery;
        if(battery > maxBateria)
            maxBateria = battery;
        txtValorBateriaMin.setText(minBateria + " V");
        txtValorBateriaMax.setText(maxBateria + " V");
    }
    
    /**
     * With lock set, touch is disabled and polling starts before the bytes go out to the address
     * given by message.
     */
    public void sendFrame(byte packet[], boolean lock, int message) {
        if(lock) {
            setTouchEnabled(false);
            startPolling();
        }
        
        this.moduleAddress = message;
        super.sendBytes(packet, lock);
    }
    
    /**
     * Same locking as sendFrame, but it passes the frame and an index to sendCommandByte.
     */
    public void sendChannelFrame(byte packet[], boolean lock, int message, int channel) {
        if(lock) {
            setTouchEnabled(false);
            startPolling();
        }
        
        this.moduleAddress = message;
        super.sendCommandByte(packet, channel, lock);
    }

    /**
     * Unlike sendFrame, it never changes controlsEnabled or starts polling, even when lock is
     * true.
     */
    public void sendRaw(byte packet[], boolean lock, int message) {
        this.moduleAddress = message;
        super.sendBytes(packet, lock);
    }

    /**
     * Package-private so StatusPoller can call it; touch is always disabled until a reply
     * re-enables it.
     */
    void sendCommand(byte[] payload, int message) {
        this.moduleAddress = message;
        setTouchEnabled(false);
        sendPayload(this.moduleAddress, payload);
        startPolling();
    }

    /**
     * Resends the all-zero state request only when a command still holds the controls locked and
     * demo mode is off.
     */
    public void resendIfIdle() {
        if(DemoMode.enabled || controlsEnabled)
            return;

        sendCommand(new byte[17], 0);
    }
}
