/*
 * Base for the module screens. It takes the host activity as its DataCallback, keeps the module
 * address that each subclass sets, and sends every outgoing message through that callback. In demo
 * or read-only mode, sends become local callbacks (onPayloadSent, onPayloadReceived) instead of
 * device commands, and notifications are dropped. The step helpers change one level value inside a
 * byte buffer within bounds, then send the whole buffer with the password flag. Polling posts
 * refreshTask after a delay on a Handler made on first use; subclasses call startPolling in
 * onStart and releaseHandler in onStop.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

@SuppressWarnings("WeakerAccess")
public class BaseFragment extends android.support.v4.app.Fragment {

    /**
     * Device address used by every send; subclasses assign it in onCreateView, so it stays 0 until
     * a view has been built.
     */
    protected int moduleAddress;
    /**
     * Host activity, set in onAttach and cleared in onDetach; each send checks it for null, so
     * calls made while detached do nothing.
     */
    protected DataCallback listener;
    protected boolean bleSupported;
    /**
     * Subclasses read it in their click handlers to ignore taps; this class never changes it.
     */
    protected boolean controlsEnabled;
    /**
     * Loaded in onCreate, so it is ready when subclasses build their views in onCreateView.
     */
    protected boolean highContrast;

    /**
     * Created on the first startPolling call, bound to the calling thread's Looper.
     */
    private Handler handler;
    /**
     * Posted by startPolling; releaseHandler clears it together with the handler.
     */
    private Runnable refreshTask = new KeepAliveTask(this);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reads the app-wide default preferences, not the private "sp_main_app" file the
        // subclasses use for channel names.
        SharedPreferences defaultSharedPreferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key gives false, which means normal colours.
        highContrast = defaultSharedPreferences.getBoolean(getResources().getString(R.string.ps_key_high_contrast), false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive data, rather than on the first send.
        if (context instanceof DataCallback) {
            listener = (DataCallback) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement DataCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }

    protected void sendState(boolean state) {
        if (listener != null) {
            // Unlike the send helpers, which redirect in these modes, a notification change here
            // is simply dropped.
            if (!ReadOnlyMode.enabled && !DemoMode.enabled) {
                listener.setNotification(moduleAddress, state);
            }
        }
    }

    protected void sendPayload(int index, byte[] payload) {

        // The module address is used, the index argument is ignored
        if (listener != null) {
            // In demo or read-only mode the payload is echoed back as if received; otherwise only
            // the module's data is requested.
            if (ReadOnlyMode.enabled || DemoMode.enabled) {
                listener.onPayloadReceived(moduleAddress, payload);
            } else {
                listener.requestData(moduleAddress);
            }
        }
    }


    /**
     * Overwrites payload[0] with index cast to byte, so the caller's array changes and only the
     * low 8 bits survive (300 becomes 44). In demo or read-only mode the buffer goes to
     * onPayloadSent instead of sendCommand.
     */
    protected void sendCommandByte(byte[] payload, int index, boolean withPassword) {

        if (listener != null) {
            payload[0] = (byte) index;
            if (ReadOnlyMode.enabled || DemoMode.enabled) {
                listener.onPayloadSent(moduleAddress, payload, withPassword);
            } else {
                listener.sendCommand(moduleAddress, payload, withPassword);
            }
        }
    }

    /**
     * Same routing as sendCommandByte but leaves the payload untouched, for buffers whose first
     * byte holds data rather than an index.
     */
    protected void sendBytes(byte[] payload, boolean withPassword) {

        if (listener != null) {
            if (ReadOnlyMode.enabled || DemoMode.enabled) {
                listener.onPayloadSent(moduleAddress, payload, withPassword);
            } else {
                listener.sendCommand(moduleAddress, payload, withPassword);
            }
        }
    }

    protected void incrementByteIfBelow(byte[] levelSetBytes, int i, byte threshold) {
        // Read as a signed byte, so stored values above 127 compare as negative.
        int level = levelSetBytes[i];
        // Example: byte 9 with threshold 10 becomes 10 and is sent; at 10 nothing changes or is
        // sent. sendCommandByte then also writes i into byte 0.
        if (level < threshold) {
            level++;
            levelSetBytes[i] = (byte) level;
            sendCommandByte(levelSetBytes, i, true);
        }
    }

    protected void incrementWordIfBelow(byte[] levelSetBytes, int i, int j, short threshold) {

        // The cast keeps the low 16 bits of whatever readBits returns for the range i..j.
        short level = (short) ByteUtils.readBits(levelSetBytes, i, j);
        if (level < threshold) {
            level++;
            ByteUtils.writeBits(levelSetBytes, i, j, level);
            sendCommandByte(levelSetBytes, i, true);
        }
    }

    protected void incrementWordPairIfBelow(byte[] levelSetBytes, int i, int j, int k, int l, int threshold) {

        // The first value may not rise above the second one
        short firstLevel = (short) ByteUtils.readBits(levelSetBytes, i, j);
        short secondLevel = (short) ByteUtils.readBits(levelSetBytes, k, l);
        // Together the two checks keep firstLevel from passing secondLevel. First 4, second 5,
        // threshold 10 gives 5; the next call sends nothing.
        if (firstLevel < threshold && firstLevel < secondLevel) {
            firstLevel++;
            ByteUtils.writeBits(levelSetBytes, i, j, firstLevel);
            sendCommandByte(levelSetBytes, i, true);
        }
    }

    protected void decrementByteIfAbove(byte[] levelSetBytes, int i, byte threshold) {
        int level = levelSetBytes[i];
        // Mirror of incrementByteIfBelow: byte 3 with threshold 0 becomes 2 and is sent.
        if (level > threshold) {
            level--;
            levelSetBytes[i] = (byte) level;
            sendCommandByte(levelSetBytes, i, true);
        }
    }

    protected void decrementWordIfAbove(byte[] levelSetBytes, int i, int j, short threshold) {

        short level = (short) ByteUtils.readBits(levelSetBytes, i, j);
        if (level > threshold) {
            level--;
            ByteUtils.writeBits(levelSetBytes, i, j, level);
            sendCommandByte(levelSetBytes, i, true);
        }
    }

    protected void decrementWordPairIfAbove(byte[] levelSetBytes, int i, int j, int k, int l, int threshold) {

        // The first value may not fall below the second one
        short firstLevel = (short) ByteUtils.readBits(levelSetBytes, i, j);
        short secondLevel = (short) ByteUtils.readBits(levelSetBytes, k, l);
        // First 6, second 5, threshold 0 gives 5; the next call stops because 5 is not above 5.
        if (firstLevel > threshold && firstLevel > secondLevel) {
            firstLevel--;
            ByteUtils.writeBits(levelSetBytes, i, j, firstLevel);
            sendCommandByte(levelSetBytes, i, true);
        }

    }

    public void startPolling() {
        // Creating it here lets polling start again after releaseHandler has cleared the handler.
        if (handler == null) {
            handler = new Handler();
        }
        // No refresh is scheduled in demo or read-only mode
        if (!DemoMode.enabled && !ReadOnlyMode.enabled) {
            // Each call posts one delayed run of refreshTask; subclasses call this on start and
            // after each password-protected send.
            handler.postDelayed(refreshTask, 2000);
        }
    }

    /**
     * Called from the subclasses' onStop.
     */
    public void releaseHandler() {
        handler = null;
        refreshTask = null;
    }
}
