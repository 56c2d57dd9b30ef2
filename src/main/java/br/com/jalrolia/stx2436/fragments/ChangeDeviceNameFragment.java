/*
 * Shows the device's current name in a field the user cannot edit and sends either a typed new
 * name or a default name to the device. Everything goes through nameBuffer: byte 0 is never
 * written here and bytes 1 to 16 hold the name. onCreateView sets moduleAddress to 24, and onStart
 * then sends nameBuffer through sendPayload. In demo or read-only mode, nameBuffer already holds a
 * warning text when it is first sent. setCurrentName fills the current-name field from a received
 * payload, and showSuccess only shows a toast.
 */
package br.com.jalrolia.stx2436.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MyEditText;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

public class ChangeDeviceNameFragment extends BaseFragment implements OnClickListener {

	private MyEditText currNameEdit, newNameEdit;
	/**
	 * Holds 17 bytes: byte 0 plus 16 name bytes from index 1 on. For example, the name "TV" gives
	 * bytes 1 and 2 the values 'T' and 'V', and bytes 3 to 16 stay zero.
	 */
	private byte[] nameBuffer = new byte[17];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_change_device_name,
				container, false);

		currNameEdit = (MyEditText) v.findViewById(R.id.edtDeviceCurrName);
		currNameEdit.setTouch(false);

		newNameEdit = (MyEditText) v.findViewById(R.id.edtDeviceNewName);
		Button saveNewNameBtn = (Button) v
				.findViewById(R.id.btnSaveNewDeviceName);
		saveNewNameBtn.setOnClickListener(this);

		Button defaultNameBtn = (Button) v.findViewById(R.id.btnDefaultDeviceName);
		defaultNameBtn.setOnClickListener(this);


		if (DemoMode.enabled || ReadOnlyMode.enabled) {

			String warning;
			if (DemoMode.enabled) {
				warning = getString(R.string.change_device_mode_demo);
			} else {
				warning = getString(R.string.change_device_mode_view);
			}

			// String.getBytes uses the platform default charset, so a character outside ASCII can
			// take more than one buffer slot.
			byte[] warningBytes = warning.getBytes();
			for (int i = 0; i < warningBytes.length; i++) {
				nameBuffer[i + 1] = warningBytes[i];
			}
		}

		if (highContrast) {
			TextView nameLabelTV = (TextView) v.findViewById(R.id.txtLabel);
			TextView currNameLabelTV = (TextView) v
					.findViewById(R.id.txtDeviceCurrName);
			TextView newNameLabelTV = (TextView) v
					.findViewById(R.id.txtDeviceNewName);

			nameLabelTV.setTextColor(Color.BLACK);
			currNameLabelTV.setTextColor(Color.BLACK);
			newNameLabelTV.setTextColor(Color.BLACK);

			currNameEdit.setTextColor(Color.BLACK);
			newNameEdit.setTextColor(Color.BLACK);

		}

		// Set here so that the sendPayload call in onStart, which runs after onCreateView, uses
		// it.
		moduleAddress = 24;

		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Unless a demo or read-only warning was copied in, the buffer sent here holds only zero
		// bytes.
		sendPayload(moduleAddress,nameBuffer);
	}

	@Override
	public void onClick(View v) {
		// The mode checks come first, so neither button sends anything in demo or read-only mode.
		if (DemoMode.enabled) {
			Toast.makeText(getActivity(), getString(R.string.change_device_demo),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (ReadOnlyMode.enabled) {
			Toast.makeText(getActivity(), getString(R.string.change_device_view),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String name = null;

		if (v.getId() == R.id.btnSaveNewDeviceName) {
			if (newNameEdit.getText().toString().equals("")) {
				Toast.makeText(getActivity(), getString(R.string.change_device_warning_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}

			name = newNameEdit.getText().toString();
		}
		
		else if (v.getId() == R.id.btnDefaultDeviceName) {
			name = getString(R.string.change_device_default);
			// The default name is also shown in the new-name field, so the field matches what gets
			// sent.
			newNameEdit.setText(name);
		}

		// A name equal to the displayed current name is not resent; the user only sees a warning.
		if (name.equals(currNameEdit.getText().toString())) {
			Toast.makeText(getActivity(), getString(R.string.change_device_warning_equal),
					Toast.LENGTH_SHORT).show();
		} else {
			byte[] nameBytes = name.getBytes();
			// Bytes 1 to the end are cleared first, so a shorter name leaves nothing behind.
			// Without this, sending "TV" after "KITCHEN" would keep "CHEN" in bytes 3 to 6.
			Arrays.fill(nameBuffer, 1, nameBuffer.length, (byte) 0);
			for (int i = 0; i < nameBytes.length; i++) {
				nameBuffer[i + 1] = nameBytes[i];
			}
			sendBytes(nameBuffer, true);
		}

	}

	// Recebe o nome atual do aparelho
	public void setCurrentName(byte[] payload) {
		// Byte 0 of the payload is skipped, and the remaining bytes fill a 16-byte array.
		// String.trim then removes trailing zero bytes, so a zero-padded "TV" shows as "TV".
		byte[] nameBytes = new byte[16];
		for (int i = 1; i < payload.length; i++) {
			nameBytes[i - 1] = payload[i];
		}

		String name = new String(nameBytes).trim();
		currNameEdit.setText(name);
	}

	/**
	 * The payload is not read; getting this call is enough to report success.
	 */
	public void showSuccess(byte[] payload) {
		Toast.makeText(getActivity(), getString(R.string.change_device_sucess), Toast.LENGTH_SHORT)
				.show();
	}
	
	 @Override
	    public void sendBytes(byte[] payload, boolean writeEnable) {
		 super.sendBytes(payload, writeEnable);
	    }

	
}
