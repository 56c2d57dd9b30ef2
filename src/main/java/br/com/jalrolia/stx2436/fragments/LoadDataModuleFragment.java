/*
 * Shows the modules read from one data file and, depending on the mode passed to newInstance,
 * sends them to the device, shares the file or stores them as local settings. newInstance packs
 * mode and path into the arguments, and onCreate unpacks them. onCreateView reads the file through
 * ModuleReader, fills the list with module names and adapts the label, icon and button text.
 * onClick then branches on moduleType: 0 starts a SendDataTask, 1 opens a share chooser, and any
 * other value asks for confirmation and, through ViewModeListener, calls saveModules. saveModules
 * writes the modules into PreferenceStore via writeModule and finally notifies the host through
 * OnDataSavedListener.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.bluetooth.ModuleReader;
import br.com.jalrolia.stx2436.bluetooth.PacketBuilder;
import br.com.jalrolia.stx2436.utils.DemoMode;
import br.com.jalrolia.stx2436.utils.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LoadDataModuleFragment
		extends BaseFragment
		implements View.OnClickListener
{

	/**
	 * Mode chosen in newInstance: 0 sends to the device, 1 shares the file, and any other value
	 * stores the modules locally; onCreateView and onClick both branch on it.
	 */
	private int					   moduleType;
	private String				   filePath;
	private ModuleReader           moduleReader;
	/**
	 * Set from ModuleReader.readFile in onCreateView; it stays false if reading throws, and
	 * onClick then only shows the file error toast.
	 */
	private boolean				   fileValid = false;
	private ListView			   moduleList;
	/**
	 * Host activity, bound in onAttach and cleared in onDetach; saveModules calls it once the
	 * settings are written.
	 */
	private OnDataSavedListener	   dataSavedListener;

	// Views

	LinearLayout mainLayout, backLayout;

	/**
	 * Both argument keys must match those read back in onCreate; arguments survive fragment
	 * re-creation by the framework, unlike constructor parameters.
	 */
	public static LoadDataModuleFragment newInstance(int type, String filePath)
	{
		// Creates the instance
		LoadDataModuleFragment instanceFragment = new LoadDataModuleFragment();
		Bundle args = new Bundle();
		args.putInt("br.com.jalrolia.stx2436.fragments.LoadDataModuleFragment.ARG_TYPE", type);
		args.putString("br.com.jalrolia.stx2436.fragments.LoadDataModuleFragment.ADDRESS_FILE", filePath);
		instanceFragment.setArguments(args);

		return instanceFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			this.moduleType = getArguments().getInt("br.com.jalrolia.stx2436.fragments.LoadDataModuleFragment.ARG_TYPE");
			this.filePath = getArguments().getString("br.com.jalrolia.stx2436.fragments.LoadDataModuleFragment.ADDRESS_FILE");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_load_data_module,
				container, false);

		Button loadButton = (Button) view.findViewById(R.id.btnLoadData);
		loadButton.setOnClickListener(this);

		// The reader is built here, so the file is read again each time the view is created, and
		// moduleReader is null between onDestroyView and the next onCreateView.
		this.moduleReader = new ModuleReader(getActivity(), this.filePath);

		try
		{
			this.fileValid = this.moduleReader.readFile(new File(this.filePath));
		}
		catch (IOException e)
		{
		}

		// An empty name list makes the ListView show the empty view set below instead of rows.
		List<String> moduleNames = this.moduleReader.getModuleNames();

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_1, moduleNames);

		this.moduleList = (ListView) view.findViewById(R.id.listViewModules);
		this.moduleList.setAdapter(adapter);
		this.moduleList.setEmptyView(view.findViewById(android.R.id.empty));

		this.mainLayout = (LinearLayout) view.findViewById(R.id.linearLayoutMain);
		this.backLayout = (LinearLayout) view.findViewById(R.id.linearLayoutBack);

		TextView label = (TextView) view.findViewById(R.id.txtModulesShareLoadLabel);

		// Only modes 1 and 2 relabel the screen; mode 0 keeps the label, icon and button text from
		// the layout.
		if (this.moduleType == 1)
		{
			label.setText(getString(R.string.share_data_module_label));
			((ImageView) view.findViewById(R.id.imgIconButton))
					.setImageResource(android.R.drawable.ic_menu_share);
			loadButton.setText(getString(R.string.action_share));
		}
		else if (this.moduleType == 2)
		{
			label.setText(getString(R.string.view_data_module_label));
			((ImageView) view.findViewById(R.id.imgIconButton))
					.setImageResource(android.R.drawable.ic_menu_view);
			loadButton.setText(getString(R.string.action_view));
		}

		if (this.highContrast)
			label.setTextColor(Color.BLACK);

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (this.moduleReader != null)
			this.moduleReader = null;
	}

	@Override
	public void onAttach(Context context)
	{
		// Fails fast with a RuntimeException if the host doesn't implement OnDataSavedListener,
		// because saveModules calls the listener without a null check.
		super.onAttach(context);

		// Keeps the host as the OnDataSavedListener
		if (context instanceof OnDataSavedListener)
		{
			this.dataSavedListener = (OnDataSavedListener) context;
		}
		else
		{
			throw new RuntimeException(
					context.toString() + " must implement OnDataSavedListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		this.dataSavedListener = null;
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btnLoadData) {
			if (this.fileValid) {
				// Mode 0 runs the send on a SendDataTask so its sleeps stay off the UI thread; in
				// demo mode only a toast is shown and nothing is sent.
				if (this.moduleType == 0) {
					if (!DemoMode.enabled)
						new SendDataTask(this)
								.execute(new SparseArray[]{this.moduleReader.getModules()});
					else
						Toast.makeText(getActivity(), getString(R.string.share_load_save_demo), Toast.LENGTH_SHORT)
								.show();
				} else if (this.moduleType == 1) {
					File file = new File(this.filePath);
					// The authority must match the FileProvider the app declares; the resulting
					// content URI lets the chosen app read the file through the share intent.
					Uri uri = FileProvider.getUriForFile(getContext(), "br.com.jalrolia.stx2436.fileprovider",
							file);
					ShareCompat.IntentBuilder.from(getActivity()).setType("text/plain")
							.setSubject(getString(R.string.share_subject)).setStream(uri).startChooser();
				} else {
					// Any mode other than 0 and 1 lands here, including 2; the modules are stored
					// only after the user presses OK, which runs ViewModeListener.
					SparseArray modules = this.moduleReader.getModules();
					new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
							.setTitle(getString(R.string.view_mode))
							.setMessage(getString(R.string.view_mode_message))
							.setPositiveButton("OK", new ViewModeListener(this, modules)).show();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.share_load_error_file), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// Stores the module data locally; with fewer than 20 modules the defaults are written first.
	void saveModules(SparseArray modules)
	{
		int i;
		int j;
		// Defaults are written first so that any setting the file lacks is reset rather than kept
		// from before; the loop then overwrites the ones it has. For example, a file holding only
		// keys 0 and 11 leaves every setting at its default except the graphic EQ and the volume.
		if (modules.size() < 20)
		{
			PacketBuilder packetBuilder = new PacketBuilder();

			PreferenceStore.saveGraphEq(getActivity(), packetBuilder.defaultGraphicEq());

			// Default parametric EQ fills slots 1 to 4 and 0, the same five slots that keys 1 to 5
			// reach in writeModule.
			PreferenceStore.saveParamEq(getActivity(), packetBuilder.defaultParamEq(), 1);
			PreferenceStore.saveParamEq(getActivity(), packetBuilder.defaultParamEq(), 2);
			PreferenceStore.saveParamEq(getActivity(), packetBuilder.defaultParamEq(), 3);
			PreferenceStore.saveParamEq(getActivity(), packetBuilder.defaultParamEq(), 4);
			PreferenceStore.saveParamEq(getActivity(), packetBuilder.defaultParamEq(), 0);

			PreferenceStore.saveCrossover(getActivity(), packetBuilder.defaultCrossover(), 0);
			PreferenceStore.saveCrossover(getActivity(), packetBuilder.defaultCrossover(), 1);
			PreferenceStore.saveCrossover(getActivity(), packetBuilder.defaultCrossover(), 2);
			PreferenceStore.saveCrossover(getActivity(), packetBuilder.defaultCrossover(), 3);

			PreferenceStore.saveRouting(getActivity(), packetBuilder.defaultRouting());
			PreferenceStore.saveVolume(getActivity(), packetBuilder.defaultLevel());

			PreferenceStore.saveLimiter(getActivity(), packetBuilder.defaultLimiter(), 0);
			PreferenceStore.saveLimiter(getActivity(), packetBuilder.defaultLimiter(), 1);
			PreferenceStore.saveLimiter(getActivity(), packetBuilder.defaultLimiter(), 2);
			PreferenceStore.saveLimiter(getActivity(), packetBuilder.defaultLimiter(), 3);

			PreferenceStore.saveDelay(getActivity(), packetBuilder.defaultDelay());
			PreferenceStore.savePhase(getActivity(), packetBuilder.defaultPhase());

			PreferenceStore.saveFrequency(getActivity(), packetBuilder.defaultTone());

			PreferenceStore.saveSweep(getActivity(), packetBuilder.defaultSweep());

			for (j = 0; j < modules.size(); j++)
			{
				writeModule(modules.keyAt(j), (byte[]) modules.valueAt(j));
			}
		}
		else
		{
			// With 20 or more modules no defaults are written; only the keys present are stored.
			for (i = 0; i < modules.size(); i++)
			{
				writeModule(modules.keyAt(i), (byte[]) modules.valueAt(i));
			}
		}
		// Runs on both paths after all writes; the fragment must still be attached here, since
		// onDetach sets the listener to null.
		this.dataSavedListener.onDataSaved();
	}

	/**
	 * Maps a module key to its PreferenceStore slot: 0 graphic EQ, 1 to 4 parametric EQ slots 1 to
	 * 4, 5 parametric slot 0, 6 to 9 crossover 0 to 3, 10 routing, 11 volume, 12 to 15 limiter 0
	 * to 3, 16 delay, 17 phase, 18 frequency, 19 sweep; any other key stores nothing.
	 */
	private void writeModule(int key, byte[] data)
	{


			switch (key) {
				case 0:
					PreferenceStore.saveGraphEq(getActivity(), data);
					return;
				case 1:
					PreferenceStore.saveParamEq(getActivity(), data, 1);
					return;
				case 2:
					PreferenceStore.saveParamEq(getActivity(), data, 2);
					return;
				case 3:
					PreferenceStore.saveParamEq(getActivity(), data, 3);
					return;
				case 4:
					PreferenceStore.saveParamEq(getActivity(), data, 4);
					return;
				case 5:
					PreferenceStore.saveParamEq(getActivity(), data, 0);
					return;
				case 6:
					PreferenceStore.saveCrossover(getActivity(), data, 0);
					return;
				case 7:
					PreferenceStore.saveCrossover(getActivity(), data, 1);
					return;
				case 8:
					PreferenceStore.saveCrossover(getActivity(), data, 2);
					return;
				case 9:
					PreferenceStore.saveCrossover(getActivity(), data, 3);
					return;
				case 10:
					PreferenceStore.saveRouting(getActivity(), data);
					return;
				case 11:
					PreferenceStore.saveVolume(getActivity(), data);
					return;
				case 12:
					PreferenceStore.saveLimiter(getActivity(), data, 0);
					return;
				case 13:
					PreferenceStore.saveLimiter(getActivity(), data, 1);
					return;
				case 14:
					PreferenceStore.saveLimiter(getActivity(), data, 2);
					return;
				case 15:
					PreferenceStore.saveLimiter(getActivity(), data, 3);
					return;
				case 16:
					PreferenceStore.saveDelay(getActivity(), data);
					return;
				case 17:
					PreferenceStore.savePhase(getActivity(), data);
					return;
				case 18:
					PreferenceStore.saveFrequency(getActivity(), data);
					return;
				case 19:
					PreferenceStore.saveSweep(getActivity(), data);
					return;
			}

		return;
	}

	/**
	 * Shows the main layout again, hides the back layout and reports result[0]: 0 is success and
	 * -1 an error. Any other value changes neither layout nor shows a toast. result must hold at
	 * least one byte.
	 */
	public void showResult(byte[] result)
	{
		if (result[0] == 0)
		{
			this.mainLayout.setVisibility(View.VISIBLE);
			this.backLayout.setVisibility(View.GONE);

			Toast.makeText(getActivity(), getString(R.string.load_success), Toast.LENGTH_SHORT)
					.show();
		}

		else if (result[0] == -1)
		{
			this.mainLayout.setVisibility(View.VISIBLE);
			this.backLayout.setVisibility(View.GONE);

			Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * SendDataTask calls this from its worker thread after setting moduleAddress for each block.
	 */
	@Override
	public void sendBytes(byte[] bytes, boolean withPassword) {
		super.sendBytes(bytes, withPassword);
	}
}
