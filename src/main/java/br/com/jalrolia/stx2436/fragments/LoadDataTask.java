/*
 * Loads the file list for a LoadDataFragment off the UI thread. First the progress bar replaces
 * the list, then the first FileLoader passed reads its files in the background, and back on the UI
 * thread each name is appended to the fragment's adapter.
 */
package br.com.jalrolia.stx2436.fragments;

import android.os.AsyncTask;
import android.view.View;

import br.com.jalrolia.stx2436.bluetooth.FileLoader;

import java.util.List;

class LoadDataTask extends AsyncTask<FileLoader, Void, Void> {
    final LoadDataFragment fragment;

    LoadDataTask(LoadDataFragment f) {
      fragment = f;
    }

    protected void onPreExecute() {
      fragment.progressBar.setVisibility(View.VISIBLE);
      fragment.listView.setVisibility(View.GONE);
    }

    protected Void doInBackground(FileLoader... params) {
      return loadData(params);
    }

    protected Void loadData(FileLoader... params) {
      // le os arquivos do SD card
      params[0].loadFiles();
      return null;
    }

    protected void onPostExecute(Void result) {
      showLoadedFiles(result);
    }

    protected void showLoadedFiles(Void result) {
      // A task cancelled in onDestroyView leaves the views untouched.
      if (!isCancelled()) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);
        // Popula a lista de arquivos
        List<String> files = fragment.loader.getFileNames();
        for (String f : files) {
          fragment.adapter.add(f);
        }
        fragment.adapter.notifyDataSetChanged();
      }
    }
  }
