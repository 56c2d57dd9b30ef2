/*
 * A screen of four routing outputs for module 10, packed as two-bit fields at bits 0, 2, 4 and 6
 * of a one-byte state. Taps are ignored until updateRouting receives data. A tap then advances one
 * field 0 → 1 → 2 → 0 on a copy, sends the copy with the password, disables the controls and
 * restarts polling, so the reply returns through updateRouting. In demo or read-only mode the
 * channel names are the defaults and the state comes from PreferenceStore; demo mode saves it
 * again on stop, and read-only mode keeps the controls disabled.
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
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.PreferenceStore;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

public class RouterFragment extends BaseFragment implements View.OnClickListener {

    private Handler handler;
    private RouterEnableTask enableTask;

    /**
     * Last routing byte from the device or the store; updateRouting replaces it with the array it
     * receives.
     */
    private byte[] routingState = new byte[1];
    /**
     * Button n shows the two-bit field that starts at bit 2n.
     */
    private ImageButton[] routerButtons = new ImageButton[4];

    public RouterFragment() {}

    /**
     * The BLE flag is stored in the arguments bundle and read back in onCreate.
     */
    public static RouterFragment newInstance(boolean bleSupported) {
        RouterFragment fragment = new RouterFragment();
        Bundle args = new Bundle();
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", bleSupported);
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

        View rootView = inflater.inflate(R.layout.fragment_router, container, false);

        routerButtons[0] = (ImageButton) rootView.findViewById(R.id.buttonRouteOut0);
        routerButtons[0].setOnClickListener(this);
        routerButtons[1] = (ImageButton) rootView.findViewById(R.id.buttonRouteOut1);
        routerButtons[1].setOnClickListener(this);
        routerButtons[2] = (ImageButton) rootView.findViewById(R.id.buttonRouteOut2);
        routerButtons[2].setOnClickListener(this);
        routerButtons[3] = (ImageButton) rootView.findViewById(R.id.buttonRouteOut3);
        routerButtons[3].setOnClickListener(this);

        SharedPreferences preferences = getActivity().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE);

        TextView txtInput1 = (TextView) rootView.findViewById(R.id.txtRouterChannel1);
        TextView txtInput2 = (TextView) rootView.findViewById(R.id.txtRouterChannel2);
        TextView txtInput3 = (TextView) rootView.findViewById(R.id.txtRouterChannel3);
        TextView txtInput4 = (TextView) rootView.findViewById(R.id.txtRouterChannel4);

        String channel1Name;
        String channel2Name;
        String channel3Name;
        String channel4Name;

        // Custom names from "sp_main_app" apply only outside demo and read-only modes; those modes
        // also load the stored routing byte.
        if (DemoMode.enabled || ReadOnlyMode.enabled) {
            channel1Name = getString(R.string.default_name_channel_0);
            channel2Name = getString(R.string.default_name_channel_1);
            channel3Name = getString(R.string.default_name_channel_2);
            channel4Name = getString(R.string.default_name_channel_3);
            routingState = PreferenceStore.loadRouting(getActivity());
        } else {
            channel1Name = preferences.getString("sp_channel_1", getString(R.string.default_name_channel_0));
            channel2Name = preferences.getString("sp_channel_2", getString(R.string.default_name_channel_1));
            channel3Name = preferences.getString("sp_channel_3", getString(R.string.default_name_channel_2));
            channel4Name = preferences.getString("sp_channel_4", getString(R.string.default_name_channel_3));
        }

        txtInput1.setText(channel1Name);
        txtInput2.setText(channel2Name);
        txtInput3.setText(channel3Name);
        txtInput4.setText(channel4Name);

        // Module address used by every send from this screen.
        moduleAddress = 10;

        // Taps stay ignored until updateRouting runs.
        setControlsEnabled(false);

        // Every button starts with the dark plain icon; updateRouting later picks the icon for
        // each field.
        if (highContrast) {
            for (ImageButton routerBtn : routerButtons) {
                routerBtn.setImageResource(R.drawable.icon_router_preto);
            }
            txtInput1.setTextColor(Color.BLACK);
            txtInput2.setTextColor(Color.BLACK);
            txtInput3.setTextColor(Color.BLACK);
            txtInput4.setTextColor(Color.BLACK);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (! bleSupported) {
            if (enableTask == null) {
                enableTask = new RouterEnableTask(this);
            }

            if (handler == null) {
                handler = new Handler();
            }
        }
        // Outside demo and read-only mode this requests the module's data; in those modes it hands
        // routingState to onPayloadReceived.
        sendPayload(moduleAddress, routingState);
        startPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseHandler();
        // Only demo mode saves; read-only mode loads the state but never writes it back.
        if (DemoMode.enabled) {
            PreferenceStore.saveRouting(getActivity(), routingState);
        }
    }

    @Override
    public void onClick(View view) {

        int route = 0;

        if (! controlsEnabled) {
            return;
        }

        // Works on a copy, so routingState changes only when updateRouting receives the reply.
        byte[] routerState = new byte[1];
        int i = 0;
        for (byte v: routingState) {
            routerState[i] = v;
            i++;
        }

        // The value is the bit shift of the output's two-bit field, not its index: output 1 uses
        // bits 2 and 3.
        switch (view.getId()) {
            case R.id.buttonRouteOut0:
                route = 0;
                break;
            case R.id.buttonRouteOut1:
                route = 2;
                break;
            case R.id.buttonRouteOut2:
                route = 4;
                break;
            case R.id.buttonRouteOut3:
                route = 6;
                break;
            default:
                return;
        }

        // Field 0 of the copy is changed and sent through the overridden sendCommandByte.
        cycleRoute(routerState, 0, route);
    }

    public void updateRouting(byte[] payload) {

        // Each icon reflects one two-bit field. payload[0] = 0b00100100 puts output 1 at 1 (icon
        // b), output 2 at 2 (plain icon), and outputs 0 and 3 at 0 (icon a).
        setControlsEnabled(true);
        routerButtons[0].setImageResource(routeIcon(payload, 0, 0));
        routerButtons[1].setImageResource(routeIcon(payload, 0, 2));
        routerButtons[2].setImageResource(routeIcon(payload, 0, 4));
        routerButtons[3].setImageResource(routeIcon(payload, 0, 6));

        // Keeps the received array itself; onClick copies from it.
        routingState = payload;
    }

    public void applyRouting(byte[] payload) {
        updateRouting(payload);
    }

    public void setControlsEnabled(boolean enable) {
        controlsEnabled = enable;
        // Read-only mode always leaves the controls disabled.
        if (ReadOnlyMode.enabled) {
            controlsEnabled = false;
        }
    }

    @Override
    public void sendCommandByte(byte[] payload, int index, boolean withPassword) {

        if (withPassword) {
            setControlsEnabled(false);
            startPolling();
        }
        // Calls sendBytes instead of the base sendCommandByte, so index is never written into byte
        // 0 and the routing bits there are sent unchanged.
        super.sendBytes(payload, withPassword);
    }

    // Each output uses two bits; the value cycles 0 -> 1 -> 2 -> 0
    private void cycleRoute(byte[] payload, int position, int route_number) {

        // Example: route_number 4 with byte 0b00010000 gives route 1; bits 4 and 5 are cleared and
        // 2 << 4 sets 0b00100000.
        int route = 3 & (payload[position] >> route_number);
        int mask = 3 << route_number;
        switch (route) {
            case 0:
                payload[position] = (byte) ((payload[position] & (~mask)) | (1 << route_number));
                break;
            case 1:
                payload[position] = (byte) ((payload[position] & (~mask)) | (2 << route_number));
                break;
            // A field at 2 wraps back to 0.
            case 2:
                payload[position] = (byte) ((payload[position] & (~mask)) | (0 << route_number));
                break;
            // Value 3, which the cycle itself never produces, is also reset to 0.
            default:
                payload[position] = (byte) ((payload[position] & (~mask)) | (0 << route_number));
                break;
        }

        // Index 0 matches the byte that was changed; the override still leaves that byte as it is.
        sendCommandByte(payload, 0, true);
    }

    /**
     * Maps a two-bit field to its icon: 0 gives the a icon, 1 the b icon, and 2 or 3 the plain
     * router icon, each with a dark variant under high contrast.
     */
    private int routeIcon(byte[] payload, int position, int routeNumber) {
        int route = 3 & (payload[position] >> routeNumber);
        if (route == 0) {
            return highContrast ? R.drawable.icon_router_a_preto : R.drawable.icon_router_a;
        } else if (route == 1) {
            return highContrast ? R.drawable.icon_router_b_preto : R.drawable.icon_router_b;
        } else {
            return highContrast ? R.drawable.icon_router_preto : R.drawable.icon_router;
        }
    }
}
