/*
 * Holds one device row's name, address and icon views for reuse.
 */
package br.com.jalrolia.stx2436.fragments;

import android.widget.ImageView;
import android.widget.TextView;

class DeviceViewHolder {
    TextView nameView;
    TextView addressView;
    ImageView iconView;
}
