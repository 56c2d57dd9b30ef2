/*
 * Hosts the generation screens in its own child fragment container. On first view creation it
 * places the tone-or-sweep choice screen there and passes on the BLE support flag read from its
 * arguments. Later screens are swapped into the same container by that child through this
 * fragment's child manager.
 */
package br.com.jalrolia.stx2436.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.jalrolia.stx2436.R;

public class GenerateContainerFragment extends Fragment {
    private boolean supportBle = false;

    public static GenerateContainerFragment newInstance(boolean isSupportBle) {
        GenerateContainerFragment generateContainerFragment = new GenerateContainerFragment();
        Bundle args = new Bundle();
        args.putBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", isSupportBle);
        generateContainerFragment.setArguments(args);
        return generateContainerFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The key is the same one the child screens read, so the flag passes down to them
        // unchanged.
        this.supportBle = getArguments().getBoolean("br.com.jalrolia.stx2436.fragments.BaseFragments.ARGS_SUPPORT_BLE", false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_generate_container, viewGroup, false);
        // A recreated view keeps the child screen and back stack that the child manager restored.
        if (getChildFragmentManager().findFragmentById(R.id.child_fragment_container) != null) {
            return inflate;
        }
        GenerateFreqMainFragment generateFreqMainFragment = GenerateFreqMainFragment.newInstance(this.supportBle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.child_fragment_container, generateFreqMainFragment, "br.com.jalrolia.stx2436.fragments.GenerateFreqMainFragment");
        transaction.addToBackStack("br.com.jalrolia.stx2436.fragments.GenerateFreqMainFragment");
        transaction.commit();
        // Running the pending transaction now puts the child in place before the view is returned,
        // instead of on a later main-loop pass.
        getChildFragmentManager().executePendingTransactions();
        return inflate;
    }
}
