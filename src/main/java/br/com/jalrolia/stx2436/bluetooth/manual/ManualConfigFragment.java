/*
 * Inflates the manual's config page and fixes its background to white and its description text to
 * black.
 */
package br.com.jalrolia.stx2436.bluetooth.manual;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;

public class ManualConfigFragment extends Fragment {
    public ManualConfigFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_manual_config, container, false);
        // Both views must exist in fragment_manual_config, since they are used without a null
        // check.
        LinearLayout linearLayoutMain = (LinearLayout)rootView.findViewById(R.id.linearLayoutMain);
        TextView txtDesc  = (TextView)rootView.findViewById(R.id.txtDesc);

        // always for manual page
        linearLayoutMain.setBackgroundColor(Color.WHITE);
        txtDesc.setTextColor(Color.BLACK);

        return rootView;
    }
}
