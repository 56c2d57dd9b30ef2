/*
 * Backs a list of Bluetooth devices for DeviceScanFragment. It keeps the devices and their
 * connected flags in two parallel lists. Each row shows the device name, or the unknown-device
 * string when the name is missing, its address, and an icon picked from the flag and
 * owner.bleSupported.
 */
package br.com.jalrolia.stx2436.fragments;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;

import java.util.ArrayList;

class DeviceListAdapter extends BaseAdapter {

    final DeviceScanFragment owner;

    /**
     * The lists are raw, so reads need casts. Both lists must keep the same size and order: every
     * add appends to both and clear empties both.
     */
    private ArrayList devices;
    // connected flag of each device, by position
    private ArrayList connectedFlags;

    private LayoutInflater inflater;

    public DeviceListAdapter(DeviceScanFragment dscan) {
        super();
        owner = dscan;
        devices = new ArrayList();
        connectedFlags = new ArrayList();
        // The inflater is taken when the adapter is built, so the owner must be attached to an
        // activity by then.
        inflater = owner.getActivity().getLayoutInflater();
    }

    public void addDevice(BluetoothDevice device) {
        // contains uses BluetoothDevice.equals, which compares addresses, so a device reported
        // twice is listed once.
        if (!devices.contains(device)) {
            devices.add(device);
            connectedFlags.add(false); // default not connected
        }
    }

    public void addDeviceWithState(BluetoothDevice device, boolean connected) {
        // An existing entry is not touched, so a second call with a different state does not
        // change that device's flag.
        if (!devices.contains(device)) {
            devices.add(device);
            connectedFlags.add(connected);
        }
    }

    public BluetoothDevice getDevice(int position) {
        // position must be below getCount, or the list throws IndexOutOfBoundsException.
        return (BluetoothDevice) devices.get(position);
    }

    public boolean isDeviceConnected(int position) {
        return (boolean) connectedFlags.get(position);
    }

    public void clear() {
        devices.clear();
        connectedFlags.clear();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when rows before it are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_device, null);
            holder = new DeviceViewHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.device_address);
            holder.nameView = (TextView) convertView.findViewById(R.id.device_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.device_connected);

            // The off icon is set when a view is first inflated.
            if (owner.bleSupported)
                holder.iconView.setImageResource(R.drawable.icon_bt_off_red_black);

            // The holder is stored on the row, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder)convertView.getTag();
        }

        BluetoothDevice device = (BluetoothDevice)devices.get(position);
        String name = device.getName();

        // A null or empty name falls back to the unknown_device string.
        if (name != null && name.length() > 0) {
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText(R.string.unknown_device);
        }

        holder.addressView.setText(device.getAddress());
        // Both states set their icon, so a reused view never keeps the one it last showed.
        if ((boolean) connectedFlags.get(position)) {
            if (owner.bleSupported)
                holder.iconView.setImageResource(R.drawable.icon_bt_on_black);
            else
                holder.iconView.setImageResource(R.drawable.icon_bt_on);
        } else if (owner.bleSupported)
            holder.iconView.setImageResource(R.drawable.icon_bt_off_red_black);
        else
            holder.iconView.setImageResource(R.drawable.icon_bt_off);
        return convertView;
    }
}
