/*
 * Preference screen built from the fragment_settings XML, adding no behaviour beyond the support
 * library's PreferenceFragmentCompat.
 */
package br.com.jalrolia.stx2436.fragments;

import android.os.Bundle;
import android.view.View;

import br.com.jalrolia.stx2436.R;

public class SettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat {

    public SettingsFragment() {}
    
    /**
     * rootKey lets the same XML open at a nested screen; null shows the top level.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Loads the preference hierarchy from the settings XML
        setPreferencesFromResource(R.xml.fragment_settings, rootKey);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

}
