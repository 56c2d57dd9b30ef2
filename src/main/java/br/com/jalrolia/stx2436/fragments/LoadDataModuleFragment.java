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

/**
 * Reads the modules from a saved file and, depending on the type, sends, shares or stores them
 * locally.
 */
public class LoadDataModuleFragment
		extends BaseFragment
		implements View.OnClickListener
{

	private int					   moduleType;
	private String				   filePath;
	private ModuleReader           moduleReader;
	private boolean				   fileValid = false;
	private ListView			   moduleList;
	private OnDataSavedListener	   listener2;

	// UI控件

	LinearLayout mainLayout, backLayout;

	/**
	 * Type 0 sends to the device, 1 shares the file and any other value stores the modules
	 * locally; the path names the file to read.
	 */
	public static LoadDataModuleFragment newInstance(int paramInt, String paramString)
	{
		// 新建实例 instanceFragment
		LoadDataModuleFragment instanceFragment = new LoadDataModuleFragment();
		Bundle localBundle = new Bundle();
		localBundle.putInt("br.com.jalrolia.stx2436.fragments.LoadDataModuleFragment.ARG_TYPE", paramInt);
		localBundle.putString("br.com.jalrolia.stx2436.fragments.LoadDataModuleFragment.ADDRESS_FILE", paramString);
		instanceFragment.setArguments(localBundle);

		return instanceFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without arguments the type stays 0 and the path stays null.
		if (getArguments() != null)
		{
			this.moduleType = getArguments().getInt("br.com.jalrolia.stx2436.fragments.LoadDataModuleFragment.ARG_TYPE");
			this.filePath = getArguments().getString("br.com.jalrolia.stx2436.fragments.LoadDataModuleFragment.ADDRESS_FILE");
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
			Bundle paramBundle)
	{
		View localView = paramLayoutInflater.inflate(R.layout.fragment_load_data_module,
				paramViewGroup, false);

		Button localButton1 = (Button) localView.findViewById(R.id.btnLoadData);
		localButton1.setOnClickListener(this);

		this.moduleReader = new ModuleReader(getActivity(), this.filePath);

		try
		{
			// A read failure leaves fileValid false, so the button only shows an error toast.
			this.fileValid = this.moduleReader.readFile(new File(this.filePath));
		}
		catch (IOException localIOException)
		{
		}

		// Module names are listed even when the file could not be read.
		List localArrayList = this.moduleReader.getModuleNames();

		ArrayAdapter localArrayAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_list_item_1, localArrayList);

		this.moduleList = ((ListView) localView.findViewById(R.id.listViewModules));
		this.moduleList.setAdapter(localArrayAdapter);
		this.moduleList.setEmptyView(localView.findViewById(android.R.id.empty));

		this.mainLayout = ((LinearLayout) localView.findViewById(R.id.linearLayoutMain));
		this.backLayout = ((LinearLayout) localView.findViewById(R.id.linearLayoutBack));

		TextView localTextView = (TextView) localView.findViewById(R.id.txtModulesShareLoadLabel);

		// Types other than 1 and 2 keep the layout's default label, icon and button text.
		if (this.moduleType == 1)
		{
			localTextView.setText(getString(R.string.share_data_module_label));
			((ImageView) localView.findViewById(R.id.imgIconButton))
					.setImageResource(android.R.drawable.ic_menu_share);
			localButton1.setText(getString(R.string.action_share));
		}
		else if (this.moduleType == 2)
		{
			localTextView.setText(getString(R.string.view_data_module_label));
			((ImageView) localView.findViewById(R.id.imgIconButton))
					.setImageResource(android.R.drawable.ic_menu_view);
			localButton1.setText(getString(R.string.action_view));
		}

		if (this.highContrast)
			localTextView.setTextColor(Color.BLACK);

		return localView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (this.moduleReader != null)
			this.moduleReader = null;
	}

	@Override
	public void onAttach(Context paramContext)
	{
		super.onAttach(paramContext);

		// 连接为 OnDataSavedListener 数据存储监听
		if ((paramContext instanceof OnDataSavedListener))
		{
			this.listener2 = ((OnDataSavedListener) paramContext);
		}
		else
		{
			throw new RuntimeException(
					paramContext.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared on detach; saveModules after this point would find no listener.
		this.listener2 = null;
	}

	@Override
	public void onClick(View paramView)
	{
		if (paramView.getId() == R.id.btnLoadData) {
			if (this.fileValid) {
				if (this.moduleType == 0) {
					// Sending is blocked in demo mode; only a toast is shown.
					if (!DemoMode.enabled)
						new SendDataTask(this)
								.execute(new SparseArray[]{this.moduleReader.getModules()});
					else
						Toast.makeText(getActivity(), getString(R.string.share_load_save_demo), Toast.LENGTH_SHORT)
								.show();
				} else if (this.moduleType == 1) {
					File localFile = new File(this.filePath);
					// The authority must match the file provider declared for the app, or a URI
					// cannot be created.
					Uri localUri = FileProvider.getUriForFile(getContext(), "br.com.jalrolia.stx2436.fileprovider",
							localFile);
					ShareCompat.IntentBuilder.from(getActivity()).setType("text/plain")
							.setSubject(getString(R.string.share_subject)).setStream(localUri).startChooser();
				} else {
					SparseArray localSparseArray = this.moduleReader.getModules();
					new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
							.setTitle(getString(R.string.view_mode))
							.setMessage(getString(R.string.view_mode_message))
							.setPositiveButton("OK", new ViewModeListener(this, localSparseArray)).show();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.share_load_error_file), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// Stores the module data locally; with fewer than 20 modules the defaults are written first.
	void saveModules(SparseArray paramSparseArray)
	{
		int i;
		int j;
		// Defaults are written in the same key order that writeModule uses, for example key 5 is
		// parametric slot 0.
		if (paramSparseArray.size() < 20)
		{
			PacketBuilder localPacketBuilder = new PacketBuilder();

			PreferenceStore.saveGraphEq(getActivity(), localPacketBuilder.defaultBlock17());

			PreferenceStore.saveParamEq(getActivity(), localPacketBuilder.defaultBlock5(), 1);
			PreferenceStore.saveParamEq(getActivity(), localPacketBuilder.defaultBlock5(), 2);
			PreferenceStore.saveParamEq(getActivity(), localPacketBuilder.defaultBlock5(), 3);
			PreferenceStore.saveParamEq(getActivity(), localPacketBuilder.defaultBlock5(), 4);
			PreferenceStore.saveParamEq(getActivity(), localPacketBuilder.defaultBlock5(), 0);

			PreferenceStore.saveCrossover(getActivity(), localPacketBuilder.defaultBlock8(), 0);
			PreferenceStore.saveCrossover(getActivity(), localPacketBuilder.defaultBlock8(), 1);
			PreferenceStore.saveCrossover(getActivity(), localPacketBuilder.defaultBlock8(), 2);
			PreferenceStore.saveCrossover(getActivity(), localPacketBuilder.defaultBlock8(), 3);

			PreferenceStore.saveRouting(getActivity(), localPacketBuilder.defaultFlagA());
			PreferenceStore.saveVolume(getActivity(), localPacketBuilder.defaultBlock7A());

			PreferenceStore.saveLimiter(getActivity(), localPacketBuilder.defaultBlock7B(), 0);
			PreferenceStore.saveLimiter(getActivity(), localPacketBuilder.defaultBlock7B(), 1);
			PreferenceStore.saveLimiter(getActivity(), localPacketBuilder.defaultBlock7B(), 2);
			PreferenceStore.saveLimiter(getActivity(), localPacketBuilder.defaultBlock7B(), 3);

			PreferenceStore.saveDelay(getActivity(), localPacketBuilder.defaultBlock9A());
			PreferenceStore.savePhase(getActivity(), localPacketBuilder.defaultFlagB());

			PreferenceStore.saveFrequency(getActivity(), localPacketBuilder.defaultBlock6());

			PreferenceStore.saveSweep(getActivity(), localPacketBuilder.defaultBlock9B());

			for (j = 0; j < paramSparseArray.size(); j++)
			{
				writeModule(paramSparseArray.keyAt(j), (byte[]) (byte[]) paramSparseArray.valueAt(j));
			}
		}
		else
		{
			for (i = 0; i < paramSparseArray.size(); i++)
			{
				writeModule(paramSparseArray.keyAt(i), (byte[]) (byte[]) paramSparseArray.valueAt(i));
			}
		}
		// Reports completion to the host activity; it must still be attached here.
		this.listener2.onDataSaved();
	}

	/**
	 * Maps a module key to its storage slot; keys outside 0 to 19 are ignored.
	 */
	private void writeModule(int paramInt, byte[] paramArrayOfByte)
	{


			switch (paramInt) {
				case 0:
					PreferenceStore.saveGraphEq(getActivity(), paramArrayOfByte);
					return;
				case 1:
					PreferenceStore.saveParamEq(getActivity(), paramArrayOfByte, 1);
					return;
				case 2:
					PreferenceStore.saveParamEq(getActivity(), paramArrayOfByte, 2);
					return;
				case 3:
					PreferenceStore.saveParamEq(getActivity(), paramArrayOfByte, 3);
					return;
				case 4:
					PreferenceStore.saveParamEq(getActivity(), paramArrayOfByte, 4);
					return;
				case 5:
					PreferenceStore.saveParamEq(getActivity(), paramArrayOfByte, 0);
					return;
				case 6:
					PreferenceStore.saveCrossover(getActivity(), paramArrayOfByte, 0);
					return;
				case 7:
					PreferenceStore.saveCrossover(getActivity(), paramArrayOfByte, 1);
					return;
				case 8:
					PreferenceStore.saveCrossover(getActivity(), paramArrayOfByte, 2);
					return;
				case 9:
					PreferenceStore.saveCrossover(getActivity(), paramArrayOfByte, 3);
					return;
				case 10:
					PreferenceStore.saveRouting(getActivity(), paramArrayOfByte);
					return;
				case 11:
					PreferenceStore.saveVolume(getActivity(), paramArrayOfByte);
					return;
				case 12:
					PreferenceStore.saveLimiter(getActivity(), paramArrayOfByte, 0);
					return;
				case 13:
					PreferenceStore.saveLimiter(getActivity(), paramArrayOfByte, 1);
					return;
				case 14:
					PreferenceStore.saveLimiter(getActivity(), paramArrayOfByte, 2);
					return;
				case 15:
					PreferenceStore.saveLimiter(getActivity(), paramArrayOfByte, 3);
					return;
				case 16:
					PreferenceStore.saveDelay(getActivity(), paramArrayOfByte);
					return;
				case 17:
					PreferenceStore.savePhase(getActivity(), paramArrayOfByte);
					return;
				case 18:
					PreferenceStore.saveFrequency(getActivity(), paramArrayOfByte);
					return;
				case 19:
					PreferenceStore.saveSweep(getActivity(), paramArrayOfByte);
					return;
			}

		return;
	}

	/**
	 * Only the first byte is checked: 0 means success, -1 means error, and any other value leaves
	 * the layouts unchanged.
	 */
	public void showResult(byte[] paramArrayOfByte)
	{
		if (paramArrayOfByte[0] == 0)
		{
			this.mainLayout.setVisibility(View.VISIBLE);
			this.backLayout.setVisibility(View.GONE);

			Toast.makeText(getActivity(), getString(R.string.load_success), Toast.LENGTH_SHORT)
					.show();
		}

		else if (paramArrayOfByte[0] == -1)
		{
			this.mainLayout.setVisibility(View.VISIBLE);
			this.backLayout.setVisibility(View.GONE);

			Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void sendBytes(byte[] local, boolean paramBoolean) {
		super.sendBytes(local, paramBoolean);
	}
}
