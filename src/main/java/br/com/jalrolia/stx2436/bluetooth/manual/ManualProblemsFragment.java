/*
 * Shows one troubleshooting page, chosen by an index from 0 to 4 passed through the arguments
 * Bundle. newInstance stores the index and onCreate reads it. onCreateView then inflates the
 * shared problems layout, sets a white background and a black description, and replaces the title
 * and description with the strings for that index.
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

public class ManualProblemsFragment extends BaseSimpleFragment
{
    /**
     * Bundle key that newInstance and onCreate share for the page index.
     */
    private static final String ARGS_INDEX = "br.com.jalrolia.stx2436.fragments.Manual.ManualProblemsFragment.ARGS_INDEX";

    /**
     * Called by the problems menu, which passes 0 for the btnLed button through 4 for the btnRuido
     * button; the fragment must be built here so that getArguments is set in onCreate.
     */
    public static ManualProblemsFragment newInstance(int index)
    {
        Bundle args = new Bundle();

        args.putInt(ARGS_INDEX, index);

        ManualProblemsFragment fragment = new ManualProblemsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();

        // A missing key yields -1, which matches no case in onCreateView, so the layout's own
        // texts are shown.
        index = args.getInt(ARGS_INDEX, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_manual_problems, container, false);

        LinearLayout linearLayoutMain = (LinearLayout) v.findViewById(R.id.linearLayoutMain);
        linearLayoutMain.setBackgroundColor(Color.WHITE);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);

        // Only the description is forced to black; the title keeps the color from the layout.
        txtDesc.setTextColor(Color.BLACK);

        // Null marks that no case matched. For an index outside 0 to 4, both stay null and the
        // text views keep whatever the layout defines instead of being cleared.
        String title = null;
        String desc = null;

        switch (index)
        {
            case 0:
                title = this.getString(R.string.manual_problems_led);
                desc = this.getString(R.string.manual_problems_led_desc);
                break;

            case 1:
                title = this.getString(R.string.manual_problems_loading);
                desc = this.getString(R.string.manual_problems_loading_desc);
                break;

            case 2:
                title = this.getString(R.string.manual_problems_visibility);
                desc = this.getString(R.string.manual_problems_visibility_desc);
                break;

            case 3:
                title = this.getString(R.string.manual_problems_sound);
                desc = this.getString(R.string.manual_problems_sound_desc);
                break;

            case 4:
                title = this.getString(R.string.manual_problems_ruido);
                desc = this.getString(R.string.manual_problems_ruido_desc);
                break;
        }

        if (title != null)
            txtTitle.setText(title);

        if (desc != null)
            txtDesc.setText(desc);

        return v;
    }
}
