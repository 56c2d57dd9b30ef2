/*
 * Shows the files that a FileLoader finds and lets the user open or delete them. newInstance puts
 * the type into the arguments, and onCreate reads it into dataType. onCreateView builds an empty
 * adapter and, when the loader is available, starts a LoadTask that fills the adapter once loading
 * is done. The task reads listView, progressBar, dataSource and adapter directly, which is why
 * they are package-private. A tap on a row opens a LoadDataModuleFragment for that file when the
 * type is 2, and the long-press menu deletes the file through the loader and then from the
 * adapter. onDestroyView cancels the task and drops the loader.
 */
package br.com.jalrolia.stx2436.bluetooth.loaddata;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import br.com.jalrolia.stx2436.bluetooth.FileLoader;
import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.fragments.BaseSimpleFragment;
import br.com.jalrolia.stx2436.fragments.LoadDataModuleFragment;

import java.util.ArrayList;

public class LoadDataFragment extends BaseSimpleFragment implements AdapterView.OnItemClickListener {

    /**
     * The type goes into the arguments bundle so it is read back in onCreate(Bundle).
     */
    public static LoadDataFragment newInstance(int tipo) {
        LoadDataFragment fragment = new LoadDataFragment();
        Bundle args = new Bundle();
        args.putInt("br.com.jalrolia.stx2436.fragments.LoadDataFragment.ARG_TIPO", tipo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays 0 when there is no arguments bundle; only the value 2 changes the label and lets a tap
     * open a file.
     */
    private int dataType;

    public LoadDataFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataType = getArguments().getInt("br.com.jalrolia.stx2436.fragments.LoadDataFragment.ARG_TIPO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lista_arquivo, container, false);

        TextView txtLabel = (TextView)rootView.findViewById(R.id.txtLabel);
        // Any type other than 2 keeps the label text from the layout.
        if (dataType == 2)
            txtLabel.setText(getString(R.string.view_data_label));

        listView = (ListView)rootView.findViewById(R.id.listViewFiles);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressLoadData);
        // setHasOptionsMenu(false) runs before the list is set up.
        setHasOptionsMenu(false);

        adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,
                new ArrayList() );
        listView.setAdapter(adapter);
        // The empty view shows while the adapter holds no rows, for example before loading ends or
        // when nothing was found.
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
        // Registers the list for the long-press menu that onCreateContextMenu inflates and
        // onContextItemSelected handles.
        registerForContextMenu(listView);

        dataSource = new FileLoader();
        // When the loader is not available, no task starts and the list stays empty.
        if (dataSource.isAvailable()) {
            dataSource.prepare();
            // The task keeps this fragment and writes into its views, so it must be cancelled in
            // onDestroyView.
            loadTask = new LoadTask(this);
            // Load files
            loadTask.execute(dataSource);
        }

        // highContrast comes from BaseSimpleFragment; when it is set, only the label turns black.
        if (highContrast)
            ((TextView)rootView.findViewById(R.id.txtLabel)).setTextColor(Color.BLACK);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and showResults
        // also checks isCancelled, so results never reach views that are gone.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (dataSource != null) {
            dataSource = null;
        }
    }

    // Views showing the loaded files
    ListView listView;
    ProgressBar progressBar;
    // Load data process
    FileLoader dataSource;
    ArrayAdapter adapter;
    private LoadTask loadTask;

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, final long id) {
        // The row position is used as an index into the loader, which relies on the adapter
        // listing names in the order getFileNames gave them; a null path means the tap does
        // nothing.
        String path = dataSource.getFilePath(position);
        if ( path == null) {
            return;
        }
        if (dataType == 2) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            LoadDataModuleFragment fragment = null;
            if (dataType == 2) {
                fragment = LoadDataModuleFragment.newInstance(2, path);
            }
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                // The hidden fragment stays in place, and because the transaction is on the back
                // stack, Back removes the module fragment and shows the hidden one again.
                ft.hide(((MainActivity)getActivity()).findVisibleFragment());	// hide current fragment
                ft.add(R.id.flContent, fragment,
                        "br.com.jalrolia.stx2436.fragments.ShareLoadDataFragment");
                ft.addToBackStack("br.com.jalrolia.stx2436.fragments.ShareLoadDataFragment");
                ft.commit();
            }
        }
    }

    // context menu (delete)
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // inflate specific menu
        MenuInflater mi = getActivity().getMenuInflater();
        mi.inflate(R.menu.menu_load_share, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handled = false;
        // The menu is registered on a ListView, so its menu info is an AdapterContextMenuInfo.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.action_delete:
                // ArrayAdapter.getItemId returns the position, so info.id is the row index; a long
                // press on the third row passes 2. deleteFile gives back the removed name, or null
                // if it failed.
                String fileName = dataSource.deleteFile((int)info.id);
                if ( fileName != null) {
                    // remove drops the first entry equal to the name, which keeps the list in step
                    // with the loader.
                    adapter.remove(fileName);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.share_load_error_delete), Toast.LENGTH_SHORT).show();
                }
                // The delete item counts as handled even when deletion failed and only the toast
                // was shown.
                handled  = true;
                break;
            default:
                handled =  super.onContextItemSelected(item);
        }
        return handled;
    }
}
