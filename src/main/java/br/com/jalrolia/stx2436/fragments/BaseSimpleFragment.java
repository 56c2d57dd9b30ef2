/*
 * Support-library fragment that, when created, reads the high-contrast flag from the default
 * shared preferences into a field subclasses can check when building views.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;

import br.com.jalrolia.stx2436.R;

public class BaseSimpleFragment
        extends android.support.v4.app.Fragment
{
    private final String tag = "BaseSimpleFragment";

    /**
     * Set only in onCreate and false when the preference was never stored, so read it from
     * onCreateView or later.
     */
    protected boolean highContrast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        highContrast = sharedPref.getBoolean(getResources().getString(R.string.ps_key_high_contrast), false);
    }

}
