package br.com.jalrolia.stx2436.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;

import br.com.jalrolia.stx2436.R;

/**
 * Base fragment that only loads the high-contrast setting.
 */
public class BaseFragment2
        extends android.support.v4.b.y
{
    private final String tag = "BaseSimpleFragment";

    protected boolean highContrast;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(l());
        // Missing preference means high contrast is off. Subclasses read highContrast when
        // building views, after this runs.
        highContrast = sharedPref.getBoolean(m().getString(R.string.ps_key_high_contrast), false);
    }

}
