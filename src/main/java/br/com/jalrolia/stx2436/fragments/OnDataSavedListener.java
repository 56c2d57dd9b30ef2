package br.com.jalrolia.stx2436.fragments;

/**
 * Notified after module data has been stored locally.
 */
public interface OnDataSavedListener {
    /**
     * Called after every module of a loaded file has been written to the preference store.
     */
    void onDataSaved();
}
