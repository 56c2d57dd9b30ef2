/*
 * Shows the fragment_default layout and does nothing else; it extends the plain support Fragment,
 * not BaseFragment.
 */
package br.com.jalrolia.stx2436.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.jalrolia.stx2436.R;

public class DefaultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself.
            return inflater.inflate(R.layout.fragment_default, container, false);
    }
}
