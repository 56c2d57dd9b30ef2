/*
 * Loads the file list off the UI thread for a LoadDataFragment and writes the result into that
 * fragment's views. onPreExecute shows the progress bar and hides the list. doInBackground then
 * calls loadFiles on the loader, and onPostExecute shows the list again and adds the loaded names
 * to the adapter.
 */
package br.com.jalrolia.stx2436.bluetooth.loaddata;

import android.os.AsyncTask;
import android.view.View;

import br.com.jalrolia.stx2436.bluetooth.FileLoader;

import java.util.Iterator;
import java.util.List;

class LoadTask extends AsyncTask<FileLoader, Void, Void> {

    final LoadDataFragment owner;

    LoadTask(LoadDataFragment fragment) {
        owner = fragment;
    }

    @Override
    protected Void doInBackground(FileLoader... params) {
        return loadData(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResults(result);
    }

    @Override
    protected void onPreExecute() {
        owner.progressBar.setVisibility(View.VISIBLE);
        owner.listView.setVisibility(View.GONE);
    }

    protected Void loadData(FileLoader... arg) {
        // Only the first loader is used, so execute must be given at least one.
        arg[0].loadFiles();
        return null;
    }

    protected void showResults(Void result) {
        // When the task was cancelled, the views are left as they are.
        if (isCancelled())
            return;
        // hide progress bar
        owner.progressBar.setVisibility(View.GONE);
        owner.listView.setVisibility(View.VISIBLE);
        // add results to list
        List files = owner.dataSource.getFileNames();
        // Update adapter
        Iterator it = files.iterator();
        // Names are read from owner.dataSource rather than from the task's parameter, and they are
        // appended to an adapter that starts out empty.
        while (it.hasNext())
            owner.adapter.add((String)it.next());
        owner.adapter.notifyDataSetChanged();
    }
}
