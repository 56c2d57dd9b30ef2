/*
 * Takes the current password, a new password and its confirmation, checks them, and sends a
 * 12-byte frame to module address 21. Each frame starts as a copy of passBuffer. Byte 1 is set to
 * 2, the current password goes into bytes 2 to 5, the new password into bytes 6 to 9, both ranges
 * are passed through ByteUtils.scramble, and bytes 10 and 11 are cleared. handleResponse runs
 * scramble on the same ranges, reports success when byte 0 equals 3, and keeps the payload as the
 * new passBuffer, which is where the next frame starts.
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

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.ByteUtils;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.MyEditText;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

public class ChangePassFragment extends BaseFragment implements OnClickListener {

	private MyEditText currPassEdit, newPassEdit, confirmPassEdit;
	/**
	 * Starts as all zeros. After each response it becomes the response payload, and outgoing
	 * frames are copied from it.
	 */
	private byte[] passBuffer = new byte[12];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_change_pass, container,
				false);

		currPassEdit = (MyEditText) v.findViewById(R.id.edtPassCurr);
		newPassEdit = (MyEditText) v.findViewById(R.id.edtPassNew);
		confirmPassEdit = (MyEditText) v.findViewById(R.id.edtPassConfirmNew);

		Button sendPassBtn = (Button) v.findViewById(R.id.btnSendPass);
		sendPassBtn.setOnClickListener(this);
		moduleAddress = 21;


		// With the inputs and the button disabled, onClick cannot send anything; onResume shows a
		// toast saying why.
		if (DemoMode.enabled || ReadOnlyMode.enabled) {

			currPassEdit.setEnabled(false);
			newPassEdit.setEnabled(false);
			confirmPassEdit.setEnabled(false);
			sendPassBtn.setEnabled(false);
		}

		if (highContrast) {
			TextView currPassTV = (TextView) v.findViewById(R.id.txtPassCurr);
			TextView newPassTV = (TextView) v.findViewById(R.id.txtPassNew);
			TextView confirmPassTV = (TextView) v
					.findViewById(R.id.txtPassConfirmNew);

			currPassTV.setTextColor(Color.BLACK);
			newPassTV.setTextColor(Color.BLACK);
			confirmPassTV.setTextColor(Color.BLACK);

			currPassEdit.setTextColor(Color.BLACK);
			newPassEdit.setTextColor(Color.BLACK);
			confirmPassEdit.setTextColor(Color.BLACK);

		}

		return v;
	}

	@Override
	public void onResume() {

		super.onResume();

		if (DemoMode.enabled) {
			Toast.makeText(getActivity(), getString(R.string.change_pass_demo),
					Toast.LENGTH_SHORT).show();
		} else if (ReadOnlyMode.enabled) {
			Toast.makeText(getActivity(), getString(R.string.change_pass_view),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {

		// Envia senha
		if (v.getId() == R.id.btnSendPass) {
			// The copy lets the frame start from the last response, byte 0 included, without
			// changing the stored buffer.
			int j = 0;
			byte[] txBuffer = new byte[12];
			for (byte i : passBuffer) {
				txBuffer[j++] = i;
			}

			String currPassword = currPassEdit.getText().toString();
			String newPassword = newPassEdit.getText().toString();
			String confirmNewPassword = confirmPassEdit.getText().toString();

			// All three fields need at least 6 characters before their values are compared.
			if (currPassword.length() < 6 || newPassword.length() < 6
					|| confirmNewPassword.length() < 6) {
				Toast.makeText(getActivity().getApplicationContext(),
						getString(R.string.change_pass_warning_size),
						Toast.LENGTH_SHORT).show();
			} else {
				if (!confirmNewPassword.equals(newPassword)) {
					Toast.makeText(getActivity().getApplicationContext(),
							getString(R.string.change_pass_warning_value),
							Toast.LENGTH_SHORT).show();

				} else if (confirmNewPassword.equals(currPassword)) {

					Toast.makeText(getActivity().getApplicationContext(),
							getString(R.string.change_pass_equal), Toast.LENGTH_SHORT)
							.show();

				} else {

					txBuffer[1] = 2;

					// The password is read as a decimal integer; for example, "123456" becomes
					// 123456 and is written into bytes 2 to 5.
					int currPasswordInt = Integer.valueOf(currPassword);

					ByteUtils.writeBits(txBuffer, 2, 5, currPasswordInt);

					int newPasswordInt = Integer.valueOf(confirmNewPassword);

					ByteUtils.writeBits(txBuffer, 6, 9, newPasswordInt);
					// The ranges are scrambled in the order 6 to 9, then 2 to 5; handleResponse
					// uses the same order.
					ByteUtils.scramble(txBuffer, 6, 9);
					ByteUtils.scramble(txBuffer, 2, 5);

					// Clears bytes that may have been copied from the previous response.
					txBuffer[10] = 0;
					txBuffer[11] = 0;

					sendBytes(txBuffer, true);

				}

			}
		}

	}

	public void handleResponse(byte[] payload) {

		// Descriptografa senha
		ByteUtils.scramble(payload, 6, 9);
		ByteUtils.scramble(payload, 2, 5);
		// A status byte of 3 means success; any other value is reported as a failure.
		if (payload[0] == 3) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.change_pass_success), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.change_pass_failed), Toast.LENGTH_SHORT).show();
		}
		// The processed payload becomes the starting point for the next frame built in onClick.
		passBuffer = payload;
	}

}
