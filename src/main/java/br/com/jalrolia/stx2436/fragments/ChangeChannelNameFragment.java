/*
 * Lets the user rename four channels and writes the names to the device one after another.
 * onCreateView loads the current names from the "sp_main_app" preferences, falling back to
 * resource defaults, and shows them as hints. A save or reset click settles the four names and
 * then, outside demo and read-only modes, writes channel 1 at address 25. onWriteStep sends the
 * next channel at addresses 26, 27 and 28, waiting 700 ms on the view's handler when BLE is
 * supported, and at 28 checks the success count before reporting. The handler is created with the
 * view and dropped in onDestroyView.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MyEditText;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

public class ChangeChannelNameFragment extends BaseFragment implements View.OnClickListener {

    private String channelName1;
    private String channelName2;
    private String channelName3;
    private String channelName4;
    private int successCount;
    private Handler handler;
    private MyEditText channelNameField1;
    private MyEditText channelNameField2;
    private MyEditText channelNameField3;
    private MyEditText channelNameField4;

    /**
     * Puts the BLE flag in the arguments bundle so it survives recreation; onCreate reads it back
     * with the same key string, so the two must stay identical.
     */
    public static ChangeChannelNameFragment newInstance(boolean bleSupport) {
        ChangeChannelNameFragment f = new ChangeChannelNameFragment();
        Bundle args = new Bundle();
        args.putBoolean ("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", bleSupport);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle is dereferenced directly, so the fragment must be built through
        // newInstance; a missing key yields false.
        bleSupported = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_channel_name, container, false);

        // Field numbers run 1 to 4 while layout ids run 0 to 3, so field N maps to id N-1.
        channelNameField1 = (MyEditText) view.findViewById(R.id.edtChannelName0);
        channelNameField2 = (MyEditText) view.findViewById(R.id.edtChannelName1);
        channelNameField3 = (MyEditText) view.findViewById(R.id.edtChannelName2);
        channelNameField4 = (MyEditText) view.findViewById(R.id.edtChannelName3);

        SharedPreferences sharedPref = getActivity().getSharedPreferences("sp_main_app",
                Context.MODE_PRIVATE);

        // Keys sp_channel_1 to sp_channel_4 hold the names; a key never stored yields the matching
        // default string.
        channelName1 = sharedPref.getString("sp_channel_1", getString(R.string.default_name_channel_0));
        channelName2 = sharedPref.getString("sp_channel_2", getString(R.string.default_name_channel_1));
        channelName3 = sharedPref.getString("sp_channel_3", getString(R.string.default_name_channel_2));
        channelName4 = sharedPref.getString("sp_channel_4", getString(R.string.default_name_channel_3));

        // Names go in as hints and the text stays empty, so on save a blank field means the name
        // is kept.
        channelNameField1.setHint(channelName1);
        channelNameField2.setHint(channelName2);
        channelNameField3.setHint(channelName3);
        channelNameField4.setHint(channelName4);

        Button button = (Button) view.findViewById(R.id.btnSaveChannelName);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.btnDefaultChannelName);
        button.setOnClickListener(this);

        // APPLY HIGH CONTRAST acording settings (if enabled)
        if (highContrast) {
            TextView label = (TextView) view.findViewById(R.id.txtLabel);
            TextView label0 = (TextView) view.findViewById(R.id.txtChannel0);
            TextView label1 = (TextView) view.findViewById(R.id.txtChannel1);
            TextView label2 = (TextView) view.findViewById(R.id.txtChannel2);
            TextView label3 = (TextView) view.findViewById(R.id.txtChannel3);

            label.setTextColor(Color.BLACK);
            label0.setTextColor(Color.BLACK);
            label1.setTextColor(Color.BLACK);
            label2.setTextColor(Color.BLACK);
            label3.setTextColor(Color.BLACK);
        }

        // The counter is reset and the handler created together with the view; the BLE branch of
        // onWriteStep posts to this handler.
        successCount = 0;
        handler = new Handler();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler = null;
    }

    @Override
    public void onClick(View v) {
        // Save: a blank field keeps the current name and any typed text replaces it, e.g. fields
        // "", "Bass", "", "" change only channel 2.
        if (v.getId() == R.id.btnSaveChannelName) {
            String text1 = channelNameField1.getText().toString();
            String text2 = channelNameField2.getText().toString();
            String text3 = channelNameField3.getText().toString();
            String text4 = channelNameField4.getText().toString();

            if (!text1.equals("")) channelName1 = channelNameField1.getText().toString();
            if (!text2.equals("")) channelName2 = channelNameField2.getText().toString();
            if (!text3.equals("")) channelName3 = channelNameField3.getText().toString();
            if (!text4.equals("")) channelName4 = channelNameField4.getText().toString();

        } else if (v.getId() == R.id.btnDefaultChannelName) {
            // Reset: restore the resource defaults, clear typed text and show the defaults as
            // hints; the write below then sends these defaults.
            channelName1 = getString(R.string.default_name_channel_0);
            channelName2 = getString(R.string.default_name_channel_1);
            channelName3 = getString(R.string.default_name_channel_2);
            channelName4 = getString(R.string.default_name_channel_3);

            channelNameField1.setText("");
            channelNameField2.setText("");
            channelNameField3.setText("");
            channelNameField4.setText("");

            channelNameField1.setHint(channelName1);
            channelNameField2.setHint(channelName2);
            channelNameField3.setHint(channelName3);
            channelNameField4.setHint(channelName4);
        }

        // Both buttons reach this point; in demo or read-only mode only a toast is shown and
        // nothing is sent, although the names held here have already changed.
        if (DemoMode.enabled) Toast.makeText(getActivity(), getString(R.string.change_device_demo), Toast.LENGTH_SHORT).show();
        else if (ReadOnlyMode.enabled) Toast.makeText(getActivity(), getString(R.string.change_device_view), Toast.LENGTH_SHORT).show();
        else {
            // Starts the chain with channel 1 at address 25; zeroing successCount keeps a previous
            // partial run from affecting the final check.
            byte[] data = padToNineBytes(channelName1.getBytes());
            moduleAddress = 25;
            successCount = 0;
            sendBytes(data, true);
        }
    }

    /**
     * Builds a 9-byte zero-terminated buffer. At most 8 bytes of the name are copied and the rest
     * stay 0, e.g. "Sub" gives S,u,b,0,0,0,0,0,0 and a 12-byte name keeps its first 8 bytes.
     * Lengths count bytes in the platform default charset, so a non-ASCII character takes more
     * than one.
     */
    private byte[] padToNineBytes(byte[] b) {
        byte[] padded = new byte[9];

        int bytesNumber = b.length;

        if (bytesNumber > 8) {
            for (int i = 0; i < 8; ++i) {
                padded[i] = b[i];
            }
            padded[8] = 0x00;
        } else {
            for (int i = 0; i < bytesNumber; ++i) {
                padded[i] = b[i];
            }
            // With bytesNumber at most 8 the terminator index is at most 8 and stays in range; a
            // new array is already zero-filled, so this only makes the end explicit.
            padded[bytesNumber] = 0x00;
        }

        return padded;
    }

    /**
     * Passes straight to BaseFragment; the delayed write tasks call this method on their owner.
     */
    @Override
    public void sendBytes(byte[] payload, boolean wait) {
        super.sendBytes(payload, wait);
    }

    /**
     * step is the address just written. Each step counts a success and queues the next channel;
     * with BLE the next write waits 700 ms on handler.
     */
    public void onWriteStep(int step) {
        // Chain is 25 to 26 to 27 to 28; any other step matches no case and is ignored.
        switch (step) {
            case 25:
                successCount++;
                byte[] data = padToNineBytes(channelName2.getBytes());
                // Updated before the send, as onClick sets 25 before the first write.
                moduleAddress = 26;
                // handler lives as long as the view; steps reach this screen only while it shows.
                if (bleSupported) handler.postDelayed(new FirstChannelWriteTask(this, data), 700L);
                else sendBytes(data, true);
                break;
            case 26:
                successCount++;
                data = padToNineBytes(channelName3.getBytes());
                moduleAddress = 27;
                if (bleSupported) handler.postDelayed(new SecondChannelWriteTask(this, data), 700L);
                else sendBytes(data, true);
                break;
            case 27:
                successCount++;
                data = padToNineBytes(channelName4.getBytes());
                moduleAddress = 28;
                if (bleSupported) handler.postDelayed(new ThirdChannelWriteTask(this, data), 700L);
                else sendBytes(data, true);
                break;
            case 28:
                // Three steps counted plus the final one gives 4. Each save starts the count anew.
                if (4 == (successCount + 1)) {
                    // Success: hints now show the names just written, and the counter is cleared
                    // for the next save.
                    Toast.makeText(getActivity(), getString(R.string.change_channel_sucess), Toast.LENGTH_SHORT).show();
                    channelNameField1.setHint(channelName1);
                    channelNameField2.setHint(channelName2);
                    channelNameField3.setHint(channelName3);
                    channelNameField4.setHint(channelName4);
                    successCount = 0;
                } else {
                    // Reached when step 28 arrives but the three earlier steps were not all
                    // counted since the last reset.
                    Toast.makeText(getActivity(), getString(R.string.change_channel_error), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
