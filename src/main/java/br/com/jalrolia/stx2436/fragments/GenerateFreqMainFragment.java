/*
 * Shows two buttons that lead to the tone generator or the sweep generator; a click swaps this
 * fragment out of the parent's child container for the chosen screen. It must live inside a parent
 * fragment that owns child_fragment_container, as GenerateContainerFragment does, because
 * navigation goes through the parent's child manager and not through this fragment's own. The BLE
 * support flag from the arguments is handed on to whichever screen opens.
 */
package br.com.jalrolia.stx2436.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;

public class GenerateFreqMainFragment extends BaseSimpleFragment implements View.OnClickListener {
    private boolean supportBle = false;

    public static GenerateFreqMainFragment newInstance(boolean isSupportBle) {
        GenerateFreqMainFragment generateFreqMainFragment = new GenerateFreqMainFragment();
        Bundle args = new Bundle();
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", isSupportBle);
        generateFreqMainFragment.setArguments(args);
        return generateFreqMainFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.supportBle = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_generate_freq_main, viewGroup, false);
        ImageButton imageButton = (ImageButton) inflate.findViewById(R.id.buttonGenerateTone);
        // This fragment is the click listener for both buttons, and onClick tells them apart by
        // view id.
        imageButton.setOnClickListener(this);
        ImageButton imageButton2 = (ImageButton) inflate.findViewById(R.id.buttonGenerateSweep);
        imageButton2.setOnClickListener(this);
        // highContrast is inherited; in that mode both labels turn black and both buttons switch
        // to alternate icon drawables.
        if (this.highContrast) {
            TextView textView = (TextView) inflate.findViewById(R.id.txtTone);
            TextView textView2 = (TextView) inflate.findViewById(R.id.txtSweep);
            textView.setTextColor(Color.BLACK);
            textView2.setTextColor(Color.BLACK);
            imageButton.setImageResource(R.drawable.icon_audio_generate_preto);
            imageButton2.setImageResource(R.drawable.icon_sweep_preto);
        }
        return inflate;
    }

    @Override
    public void onClick(View view) {
        // The transaction is opened before the id is checked; for any other id it is left
        // uncommitted.
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        switch (view.getId()) {
            case R.id.buttonGenerateSweep:
                transaction.replace(R.id.child_fragment_container, GenerateSweepFragment.newInstance(this.supportBle),  "br.com.jalrolia.stx2436.fragments.GenerateSweepFragment");
                // Adding to the back stack under the same name as the tag lets a back press return
                // to this choice screen.
                transaction.addToBackStack("br.com.jalrolia.stx2436.fragments.GenerateSweepFragment");
                transaction.commit();
                // Executed right away so the new screen is in place before the click handler
                // returns.
                getParentFragment().getChildFragmentManager().executePendingTransactions();
                return;
            case R.id.buttonGenerateTone:
                transaction.replace(R.id.child_fragment_container, GenerateToneFragment.newInstance(this.supportBle),  "br.com.jalrolia.stx2436.fragments.GenerateToneFragment");
                transaction.addToBackStack("br.com.jalrolia.stx2436.fragments.GenerateToneFragment");
                transaction.commit();
                getParentFragment().getChildFragmentManager().executePendingTransactions();
                return;
            default:
                return;
        }
    }
}
