/*
 * Handles the view-mode dialog's button by storing the captured modules through
 * LoadDataModuleFragment.saveModules; which button was pressed is ignored.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.DialogInterface;
import android.util.SparseArray;

class ViewModeListener implements DialogInterface.OnClickListener {

    final LoadDataModuleFragment fragment;
    final SparseArray modules;

    ViewModeListener(LoadDataModuleFragment loadDataModuleFragment, SparseArray modules) {
        this.fragment = loadDataModuleFragment;
        this.modules = modules;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.saveModules(this.modules);
    }
}
