package br.com.jalrolia.stx2436.fragments;

import android.os.Bundle;
import android.view.View;

import br.com.jalrolia.stx2436.R;

/**
 * Preference screen; its entries, including the high-contrast key BaseFragment reads, come from
 * the settings XML.
 */
public class SettingsFragment extends android.support.v7.preference.p {

    public SettingsFragment() {}
    
    @Override
    public void a(Bundle bundle, String rootKey) {
        // Loads the preference hierarchy from the settings XML
        a(R.xml.fragment_settings, rootKey);
    }

    @Override
    public void a(View view, Bundle bundle) {
        super.a(view, bundle);
    }

}
