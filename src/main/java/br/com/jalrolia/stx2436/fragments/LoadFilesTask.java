package br.com.jalrolia.stx2436.fragments;

import android.os.AsyncTask;
import android.view.View;

import br.com.jalrolia.stx2436.bluetooth.FileLoader;

/**
 * Loads file names off the main thread and then shows them in the fragment's list.
 */
class LoadFilesTask
        extends AsyncTask<FileLoader, Void, Void> {

    /**
     * The fragment is read after loading, so its views and loader must still exist when
     * onPostExecute runs.
     */
    final ShareFileListFragment fragment;

    LoadFilesTask(ShareFileListFragment shareFileListFragment) {
        this.fragment = shareFileListFragment;
    }

    @Override
    /**
     * Retrieve all the file names that are associated with this app on the OS.
     */
    protected Void doInBackground(FileLoader... param) {
        // Only params[0] is used; callers pass exactly one loader.
        return this.loadFiles(param);
    }

    /**
     * Retrieve all the file names that are associated with this app on the OS.
     */
    protected Void loadFiles(FileLoader... params) {
        // Get all the file names.
        params[0].loadFiles();

        return null;
    }

    @Override
    /**
     * Take all the file names and add it to the list and update the adapter.
     */
    protected void onPostExecute(Void nothing) {
        this.populateList(nothing);
    }

    /**
     * Take all the file names and add it to the list and update the adapter.
     */
    protected void populateList(Void nothing) {
        // Only populate the list if the async task was not cancelled.
        if (!isCancelled()) {
            // Turn off the progress bar and turn on the list.
            this.fragment.progressBar.setVisibility(View.GONE);
            this.fragment.listView.setVisibility(View.VISIBLE);

            // Add all the file names and update the adapter.
            for (String file : this.fragment.dataLoader.getFileNames()) {
                this.fragment.adapter.add(file);
            }

            this.fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    /**
     * Show the progress bar and hide the list while the file names load.
     */
    protected void onPreExecute() {
        this.fragment.progressBar.setVisibility(View.VISIBLE);
        this.fragment.listView.setVisibility(View.GONE);
    }
}
