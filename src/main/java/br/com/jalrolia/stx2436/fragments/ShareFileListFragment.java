package br.com.jalrolia.stx2436.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

import java.util.ArrayList;
import java.util.List;

/**
 * ShareFileListFragment lists the saved data files; selecting one opens it for sharing.
 */
public class ShareFileListFragment extends BaseSimpleFragment implements AdapterView.OnItemClickListener {

    /**
     * The list whose row 0 is the share-current entry unless demo or read-only mode is on; file
     * rows follow it.
     */
    ListView listView;
    /**
     * A progress bar so the user knows we are loading.
     */
    ProgressBar progressBar;

    /**
     * An array adapter to help display all the files.
     */
    ArrayAdapter adapter;
    /**
     * A reference to the class that loads all the available files.
     */
    FileLoader dataLoader;
    /**
     * Held so onDestroyView() can cancel a load still running when the view goes away.
     */
    private LoadFilesTask loadTask;

    public ShareFileListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_load_data, container, false);
        listView = (ListView) view.findViewById(R.id.listViewFiles);
        progressBar = (ProgressBar) view.findViewById(R.id.progressLoadData);
        setHasOptionsMenu(false);

        // Rows are offset by one when the share-current entry is present, so click and delete
        // handlers subtract one from the position.
        List arrayList = new ArrayList();

        // Don't show the save option if we are in demo or read only mode.
        if ((!DemoMode.enabled) && (!ReadOnlyMode.enabled)) {
            arrayList.add(getString(R.string.share_current_item));
        }

        // Create an adapter for the list and set it.
        adapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_list_item_1, arrayList);
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
                listView.setOnItemClickListener(this);

        // Always register the list for context menu operations.
        registerForContextMenu(listView);

        // Initialize our file loader.
        dataLoader = new FileLoader();

        // If the files can be loaded, do so.
        if (dataLoader.isAvailable()) {
            // Reset the loader before loading again.
            dataLoader.prepare();
            // Create and execute an async task to load all the file names.
            loadTask = new LoadFilesTask(this);
            // The task fills the adapter on completion; rows added there come after the optional
            // share-current entry.
            loadTask.execute(dataLoader);
        }

        // Set the label of the fragment to indicate that this is where the user loads data.
        TextView textView = (TextView) view.findViewById(R.id.txtShareLoadLabel);
        textView.setText(getString(R.string.share_data_label));

        // Set the text to black if the user enabled high contrast accessibility.
        if (highContrast) {
            textView.setTextColor(Color.BLACK);
        }

        return view;

    }

    /**
     * Cancels the pending load and drops the loader so a finished task does not populate a list
     * that is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (dataLoader != null) {
            dataLoader = null;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // This result is not used; only the transactions below act on the selection.
        getActivity().getSupportFragmentManager();

        // If we are in demo or read only mode, don't show the save option.
        if ((DemoMode.enabled) || (ReadOnlyMode.enabled)) {
            // Grab the file name.
            String file = dataLoader.getFilePath(position);
            // If it is valid, go to the module fragment.
            if (file != null) {
                LoadDataModuleFragment moduleFragment = LoadDataModuleFragment
                        .newInstance(1, file);
                if (moduleFragment != null) {
                    // Transition to it.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // Hides the visible fragment rather than replacing it, so going back shows the
                    // list again.
                    ft.hide(((MainActivity) getActivity()).findVisibleFragment());
                    ft.add(R.id.flContent, moduleFragment,
                            "br.com.jalrolia.stx2436.fragments.ShareLoadDataFragment");
                    ft.addToBackStack("br.com.jalrolia.stx2436.fragments.ShareLoadDataFragment");
                    ft.commit();
                }
            }
        } else {
            // If the user selected the "save new" option, go to the save fragment.
            if (position == 0) {
                ShareSaveFragment saveFragment = ShareSaveFragment
                        .newInstance(1);
                if (saveFragment != null) {
                    // Transition to it.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.hide(((MainActivity) getActivity()).findVisibleFragment());
                    ft.add(R.id.flContent, saveFragment,
                            "br.com.jalrolia.stx2436.fragments.ShareSaveDataFragment");
                    ft.addToBackStack("br.com.jalrolia.stx2436.fragments.ShareSaveDataFragment");
                    ft.commit();
                }
            } else {
                // Grab the file name and go to the module fragment.
                String file = dataLoader.getFilePath(position - 1);
                if (file != null) {
                    LoadDataModuleFragment moduleFragment = LoadDataModuleFragment
                            .newInstance(1, file);
                    if (moduleFragment != null) {
                        // Transition to it.
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.hide(((MainActivity) getActivity()).findVisibleFragment());
                        ft.add(R.id.flContent, moduleFragment,
                                "br.com.jalrolia.stx2436.fragments.ShareLoadDataFragment");
                        ft.addToBackStack("br.com.jalrolia.stx2436.fragments.ShareLoadDataFragment");
                        ft.commit();
                    }
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity()
                .getMenuInflater();
        inflater.inflate(R.menu.menu_load_share, menu);
    }

    /**
     * Context menu handler; only delete is handled here and other items go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_delete:
                if ((ReadOnlyMode.enabled) || (DemoMode.enabled)) {
                    // There is no share current option in this mode.
                    // Simply remove the file.
                    String file = dataLoader.deleteFile((int) info.id);
                    if (file != null) {
                        adapter.remove(file);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.share_load_error_delete), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {

                    // In position zero is the share current option, which can't be deleted.
                    if (info.id > 0) {
                        // Grab the file name.
                        String file = dataLoader
                                .deleteFile((int) info.id - 1);
                        // If it is valid remove it.
                        if (file != null) {
                            adapter.remove(file);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.share_load_error_delete), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                break;

            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }

}
