/*
 * Lists files found by a FileLoader and lets the user open or delete them. onCreateView sets the
 * fields and then hands itself to LoadDataTask, which reads progressBar, listView, loader and
 * adapter directly. Tapping a row stacks a LoadDataModuleFragment for that file over the visible
 * fragment. A long press offers a delete that updates both the loader and the adapter.
 */
package br.com.jalrolia.stx2436.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.bluetooth.FileLoader;

import java.util.ArrayList;

public class LoadDataFragment extends BaseSimpleFragment implements AdapterView.OnItemClickListener {

    /**
     * Package-private so LoadDataTask can switch these views and read the loader and adapter from
     * its callbacks.
     */
    ProgressBar progressBar;
    ListView listView;
    FileLoader loader;
    ArrayAdapter adapter;
    private LoadDataTask loadTask;

    public LoadDataFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_load_data, container, false);
        listView = (ListView) rootView.findViewById(R.id.listViewFiles);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressLoadData);
        setHasOptionsMenu(false);
        // Starts empty; LoadDataTask adds the names after loading, so the list shows no rows until
        // then.
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList());
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
        // Makes a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        loader = new FileLoader();
        // If the loader is unavailable, no task starts and the adapter stays empty, so the empty
        // view remains on screen.
        if (loader.isAvailable()) {
            // prepare runs before the task starts, so loadFiles on the background thread works on
            // a prepared loader.
            loader.prepare();
            loadTask = new LoadDataTask(this);
            loadTask.execute(loader);
        }
        if (highContrast) {
            TextView txt = (TextView) rootView.findViewById(R.id.txtShareLoadLabel);
            txt.setTextColor(Color.BLACK);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (loadTask != null) {
            // cancel(true) may interrupt loadFiles, and the cancelled task does not fill the list
            // whose views are gone.
            loadTask.cancel(true);
            loadTask = null;
        }

        if (loader != null) {
            loader = null;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The row position doubles as the loader index because rows were added in getFileNames
        // order; a null path opens nothing.
        String filePath = loader.getFilePath(position);
        if (filePath != null) {
            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            LoadDataModuleFragment f = LoadDataModuleFragment.newInstance(0, filePath);
            if (f != null) {
                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                // Hiding rather than replacing keeps the current fragment, and the back stack
                // entry shows it again when the module fragment is popped.
                ft.hide(((MainActivity) getActivity()).findVisibleFragment());
                ft.add(R.id.flContent, f, LoadDataModuleFragment.class.getName());
                ft.addToBackStack(LoadDataModuleFragment.class.getName());
                ft.commit();
            }
        }
    }

    /**
     * Cria o menu de contexto quando o usuario seleciona um modulo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_load_share, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_delete: {
                // An ArrayAdapter's row id equals its position, so info.id indexes the loader;
                // null means the delete failed and the row stays.
                String fileName = loader.deleteFile((int) info.id);
                if (fileName != null) {
                    adapter.remove(fileName);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.share_load_error_delete), Toast.LENGTH_SHORT).show();
                }
                ret = true;
                break;
            }
            default:
                ret = super.onContextItemSelected(item);
        }

        return ret;
    }
}
