/*
 * Inflates the intro page of the manual and, once the view exists, paints the root layout white
 * and the description text black.
 */
package br.com.jalrolia.stx2436.bluetooth.manual;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.fragments.BaseSimpleFragment;

/**
 * Intro page of the manual; unlike most pages here it extends BaseSimpleFragment.
 */
public class ManualIntroFragment extends BaseSimpleFragment
{
    /**
     * Colors are applied on every inflation, so a view recreated after the fragment returns from
     * the back stack gets them again; other behavior comes from the base class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_manual_intro, container, false);

        LinearLayout linearLayoutMain = (LinearLayout) v.findViewById(R.id.linearLayoutMain);

        linearLayoutMain.setBackgroundColor(Color.WHITE);

        TextView txtDesc = (TextView)v.findViewById(R.id.txtDesc);
        txtDesc.setTextColor(Color.BLACK);

        return v;
    }
}
