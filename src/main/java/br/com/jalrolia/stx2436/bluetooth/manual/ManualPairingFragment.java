/*
 * Inflates the pairing steps page of the manual and forces its five description text views to
 * black and its root layout to white. It then returns the view without storing anything.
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

public class ManualPairingFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_manual_pareamento, container, false);

        // The layout must define all five ids, txtDesc through txtDesc4. If one is missing,
        // findViewById returns null and the matching setTextColor call below fails.
        TextView txtDesc  = (TextView) v.findViewById(R.id.txtDesc);
        TextView txtDesc1 = (TextView) v.findViewById(R.id.txtDesc1);
        TextView txtDesc2 = (TextView) v.findViewById(R.id.txtDesc2);
        TextView txtDesc3 = (TextView) v.findViewById(R.id.txtDesc3);
        TextView txtDesc4 = (TextView) v.findViewById(R.id.txtDesc4);

        txtDesc.setTextColor(Color.BLACK);
        txtDesc1.setTextColor(Color.BLACK);
        txtDesc2.setTextColor(Color.BLACK);
        txtDesc3.setTextColor(Color.BLACK);
        txtDesc4.setTextColor(Color.BLACK);

        LinearLayout linearLayoutMain = (LinearLayout) v.findViewById(R.id.linearLayoutMain);
        linearLayoutMain.setBackgroundColor(Color.WHITE);

        return v;
    }
}
