/*
 * Shows the troubleshooting menu: a title and five buttons that all use this fragment as their
 * click listener. onClick turns the clicked button into an index from 0 to 4 and builds a
 * ManualProblemsFragment for it. It then opens that page in the host's content frame on top of the
 * menu and pushes the change onto the back stack.
 */
package br.com.jalrolia.stx2436.bluetooth.manual;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.fragments.BaseSimpleFragment;

public class ManualProblemsMenuFragment extends Fragment implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_manual_problems_menu, container, false);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtTitle.setTextColor(Color.BLACK);

        // Each button is wired to the same listener. The ids registered here must match the cases
        // in onClick, or a click falls through to index 0.
        Button btnLed = (Button)v.findViewById(R.id.btnLed);
        btnLed.setOnClickListener(this);

        Button btnLoading = (Button)v.findViewById(R.id.btnLoading);
        btnLoading.setOnClickListener(this);

        Button btnVisibility = (Button)v.findViewById(R.id.btnVisibility);
        btnVisibility.setOnClickListener(this);

        Button btnSound = (Button)v.findViewById(R.id.btnSound);
        btnSound.setOnClickListener(this);

        Button btnRuido = (Button)v.findViewById(R.id.btnRuido);
        btnRuido.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view)
    {
        // Index of the problem page to show; the LED button and any other view map to 0
        int id = 0;

        switch (view.getId())
        {
            case R.id.btnLoading:
                id = 1;
                break;
            case R.id.btnVisibility:
                id = 2;
                break;
            case R.id.btnSound:
                id = 3;
                break;
            case R.id.btnRuido:
                id = 4;
                break;
        }

        ManualProblemsFragment fragment = ManualProblemsFragment.newInstance(id);
        if (fragment != null)
        {
            // Assumes the host is a MainActivity, whose findVisibleFragment supplies the fragment
            // to hide; any other host would fail the cast below.
            FragmentManager fm = this.getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            Fragment visibleFragment = ((MainActivity)this.getActivity()).findVisibleFragment();
            // Hiding instead of replacing keeps the hidden fragment alive. Because the transaction
            // goes on the back stack, Back undoes it by removing the problem page and showing that
            // fragment again.
            ft.hide(visibleFragment);
            ft.add(R.id.flContent, fragment, "br.com.jalrolia.stx2436.fragments.Manual.ManualProblemsFragment");
            ft.addToBackStack("br.com.jalrolia.stx2436.fragments.Manual.ManualProblemsFragment");
            ft.commit();
        }
    }
}
