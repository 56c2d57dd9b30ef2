/*
 * Builds the about screen from the fragment_about layout. It reads a connected flag from its
 * arguments, recolors the header for high contrast, and picks what the code-name line shows from
 * the demo, read-only and connected states. newInstance is the way to create it, since onCreate
 * reads the flag from the arguments that newInstance stores.
 */
package br.com.jalrolia.stx2436.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.ProductVariant;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

public class AboutFragment extends BaseSimpleFragment {
    private final String tag = "AboutFragment";
    /**
     * Set only in onCreate from the arguments; false when the key is missing.
     */
    private boolean connected = false;

    public static AboutFragment newInstance(boolean connected) {
        AboutFragment aboutFragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putBoolean("br.com.jalrolia.stx2436.fragments.AboutFragment.ARGS_CONNECTED", connected);
        aboutFragment.setArguments(args);

        return aboutFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is expected to be non-null, which holds when the fragment is created
        // through newInstance.
        connected = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.AboutFragment.ARGS_CONNECTED", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        TextView txtCodeName = (TextView) view.findViewById(R.id.txtCodeName);
        TextView txtVersion = (TextView) view.findViewById(R.id.txtVersion);
        TextView txtNumberVersion = (TextView) view.findViewById(R.id.txtNumberVersion);
        TextView txtJalrolia = (TextView) view.findViewById(R.id.txtJalrolia);
        TextView txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        TextView txtCity = (TextView) view.findViewById(R.id.txtCity);
        TextView txtSAC = (TextView) view.findViewById(R.id.txtSAC);
        // High contrast uses a white header with black text.
        if (highContrast) {
            LinearLayout layoutSupperior = (LinearLayout) view.findViewById(R.id.linearLayoutSuperior);
            layoutSupperior.setBackgroundColor(Color.WHITE);
            txtName.setTextColor(Color.BLACK);
            txtVersion.setTextColor(Color.BLACK);
            txtNumberVersion.setTextColor(Color.BLACK);
            txtJalrolia.setTextColor(Color.BLACK);
            txtAddress.setTextColor(Color.BLACK);
            txtCity.setTextColor(Color.BLACK);
            txtSAC.setTextColor(Color.BLACK);
        }
        // The checks run in priority order. With demo mode on, the demo label wins even if
        // read-only mode is on or a device is connected. The variant name shows only when neither
        // mode is active and connected is true; otherwise the line is removed from the layout.
        if (DemoMode.enabled) {
            txtCodeName.setText(R.string.about_demo);
        } else if (ReadOnlyMode.enabled) {
            txtCodeName.setText(R.string.about_view);
        } else if (connected) {
            txtCodeName.setText(ProductVariant.getVariantName());
        } else {
            txtCodeName.setVisibility(View.GONE);
        }
        // The version text is a fixed literal, set on every view creation.
        txtNumberVersion.setText("1.20.1");
        return view;
    }
}
