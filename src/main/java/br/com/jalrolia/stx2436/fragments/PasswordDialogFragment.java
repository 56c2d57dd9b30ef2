/*
 * A dialog that reads a numeric password, packs it into a 12-byte command buffer and hands it to
 * the host activity. onStart reads the preferred version from MainActivity into mode. sendPassword
 * forwards the buffer to command index 0x15 only when that mode is 0; otherwise confirming just
 * closes the dialog. Empty or unparsable input shows a toast and leaves the dialog open, while
 * cancel shows a toast and closes it.
 */
package br.com.jalrolia.stx2436.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.utils.ByteUtils;

public class PasswordDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    private EditText passwordInput;
    private PasswordDialogListener listener;

    /**
     * Reused across confirms, so bytes set by an earlier confirm stay unless they are overwritten.
     */
    private byte[] passwordBytes = new byte[3 * 4];
    private boolean passwordSet = false;
    /**
     * Set in onStart, which runs before the user can tap a button.
     */
    private int mode;

    public PasswordDialogFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_password, container);

        passwordInput = (EditText) view.findViewById(R.id.txt_your_name);

        Button confirmBtn = (Button) view.findViewById(R.id.buttonConfirm);
        confirmBtn.setOnClickListener(this);

        Button cancelBtn = (Button) view.findViewById(R.id.buttonCancel);
        cancelBtn.setOnClickListener(this);

        // Removes the title bar so only the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mode = ((MainActivity) getActivity()).getPreferredVersion();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host cannot take commands.
        if (activity instanceof PasswordDialogListener) {
            listener = (PasswordDialogListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement PasswordDialogListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonConfirm:
                // Empty text is rejected before parsing, since Integer.valueOf("") would throw.
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.edit_text_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The field takes digits only; a number past the int range shows a toast and
                // keeps the dialog open.
                int password;
                try {
                    password = Integer.valueOf(passwordInput.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), R.string.password_too_long, Toast.LENGTH_SHORT).show();
                    break;
                }
                // ByteUtils.writeBits places the parsed int using arguments 2 and 5; byte 1 is
                // then set to 1.
                ByteUtils.writeBits(passwordBytes, 2, 5, password);
                passwordBytes[1] = 1;
                sendPassword(passwordBytes);
                dismiss();
                break;

            case R.id.buttonCancel:
                Toast.makeText(getActivity().getApplicationContext(), getActivity().getText(R.string.cancelPassword), Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            default:
                break;
        }
    }

    public void sendPassword(byte[] password) {
        // With any other mode nothing is sent, though the dialog still closes.
        if(mode == 0) {
            // 0x15 is the command index (21), and true is passed as withPassword.
            listener.sendCommand(0x15, password, true);
        }
    }
}
