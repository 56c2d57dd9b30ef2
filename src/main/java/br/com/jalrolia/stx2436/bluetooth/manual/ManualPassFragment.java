/*
 * Inflates the pass page of the manual, then sets its root layout's background to white and its
 * description text to black in code. The fragment takes no arguments and keeps no state between
 * calls.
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

public class ManualPassFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_manual_pass, container, false);

        LinearLayout linearLayoutMain = (LinearLayout) v.findViewById(R.id.linearLayoutMain);
        TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);

        linearLayoutMain.setBackgroundColor(Color.WHITE);
        txtDesc.setTextColor(Color.BLACK);

        return v;
    }
}
