/*
 * Shows one manual page about an app feature, picked by an integer index passed in the arguments
 * Bundle. newInstance stores the index and onCreate reads it back into a field. onCreateView
 * inflates the layout, forces a white background and a black description, then fills the title,
 * description and icon for that index. When the index has no case, it falls back to the graphic
 * equalizer page.
 */
package br.com.jalrolia.stx2436.bluetooth.manual;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;

public class ManualCustomAppFragment extends Fragment
{
    /**
     * Bundle key under which newInstance stores the page index and onCreate reads it back; both
     * sides must use this same constant.
     */
    private static final String ARGS_INDEX = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDessFragment.ARGS_INDEX";

    /**
     * Builds the fragment with its index in the arguments Bundle. Pages must be created this way
     * so that onCreate finds the arguments, which the framework also keeps when it recreates the
     * fragment.
     */
    public static ManualCustomAppFragment newInstance(int index)
    {
        Bundle args = new Bundle();

        args.putInt(ARGS_INDEX, index);

        ManualCustomAppFragment fragment = new ManualCustomAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Page selector that the switch in onCreateView consumes.
     */
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        // Defaults to -1 if the key is absent; that value matches no case below, so the graphic
        // equalizer page is shown.
        index = args.getInt(ARGS_INDEX, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_manual_custom_app, container, false);

        ImageView imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);

        // The graphic equalizer texts and icon are the defaults and stay for any index without a
        // case, such as 0, 5 or -1.
        String title = this.getString(R.string.manual_app_graphic);
        String desc = this.getString(R.string.manual_app_graphic_desc);
        int icon = R.drawable.icon_graph_eq_preto;

        // Only the description and the root layout get forced colors; the title keeps whatever
        // color the layout gives it.
        txtDesc.setTextColor(Color.BLACK);

        LinearLayout linearLayoutMain = (LinearLayout) v.findViewById(R.id.linearLayoutMain);
        linearLayoutMain.setBackgroundColor(Color.WHITE);

        // The case labels are not contiguous, so the mapping works by exact value. Index 6
        // replaces all three defaults with the crossover title, text and icon, while 7 keeps the
        // graphic defaults.
        switch (index)
        {
            case 1:
                title = this.getString(R.string.manual_app_parametric);
                desc = this.getString(R.string.manual_app_parametric_desc);
                icon = R.drawable.icon_parametric_eq_preto;
                break;

            case 6:
                title = this.getString(R.string.manual_app_crossover);
                desc = this.getString(R.string.manual_app_crossover_desc);
                icon = R.drawable.icon_crossover_preto;
                break;

            case 16:
                title = this.getString(R.string.manual_app_delay);
                desc = this.getString(R.string.manual_app_delay_desc);
                icon = R.drawable.icon_delay_preto;
                break;

            case 17:
                title = this.getString(R.string.manual_app_phase);
                desc = this.getString(R.string.manual_app_phase_desc);
                icon = R.drawable.icon_phase_preto;
                break;

            case 10:
                title = this.getString(R.string.manual_app_router);
                desc = this.getString(R.string.manual_app_router_desc);
                icon = R.drawable.icon_router_preto;
                break;

            case 11:
                title = this.getString(R.string.manual_app_level);
                desc = this.getString(R.string.manual_app_level_desc);
                icon = R.drawable.icon_level_preto;
                break;

            case 12:
                title = this.getString(R.string.manual_app_limiter);
                desc = this.getString(R.string.manual_app_limiter_desc);
                icon = R.drawable.icon_limiter_preto;
                break;

            case 20:
                title = this.getString(R.string.manual_app_batt);
                desc = this.getString(R.string.manual_app_batt_desc);
                icon = R.drawable.icon_battery_preto;
                break;

            case 99:
                title = this.getString(R.string.manual_app_audio);
                desc = this.getString(R.string.manual_app_audio_desc);
                icon = R.drawable.icon_audio_generate_preto;
                break;
        }

        // getString returns a String here, so all three values are set without the null checks the
        // problems page needs.
        txtTitle.setText(title);
        txtDesc.setText(desc);
        imgIcon.setImageResource(icon);

        return v;
    }
}
