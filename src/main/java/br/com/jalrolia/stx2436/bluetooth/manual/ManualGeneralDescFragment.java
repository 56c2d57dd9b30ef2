/*
 * Inflates the general description page of the manual and sets its colors in code: black for both
 * the title and the description, and white for the root layout's background.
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

public class ManualGeneralDescFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_manual_general_desc, container, false);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);

        LinearLayout linearLayoutMain = (LinearLayout) v.findViewById(R.id.linearLayoutMain);

        // Both text views are recolored here, unlike the app feature and problem pages, which
        // leave the title's color to the layout.
        txtDesc.setTextColor(Color.BLACK);

        txtTitle.setTextColor(Color.BLACK);

        linearLayoutMain.setBackgroundColor(Color.WHITE);

        return v;
    }
}
