/*
 * Inflates the demo page of the manual and recolors it in code: the root linear layout gets a
 * white background and the description text turns black, overriding the layout. The fragment takes
 * no arguments and keeps no state.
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

public class ManualDemoFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_manual_demo, container, false);

        LinearLayout linearLayoutMain = (LinearLayout) v.findViewById(R.id.linearLayoutMain);
        TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);

        linearLayoutMain.setBackgroundColor(Color.WHITE);
        txtDesc.setTextColor(Color.BLACK);

        return v;
    }
}
