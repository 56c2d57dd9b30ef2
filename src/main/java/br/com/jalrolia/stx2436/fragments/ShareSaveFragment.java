/*
 * Lets the user tick any of twenty module checkboxes, reads each ticked module from the device and
 * writes their text into one file that is then saved or shared. A click collects the ticked
 * indexes and opens a name dialog whose listener sets fileName and calls sendNextSelected. That
 * method clears the buffer, requests the first index, records it as pendingIndex and shows the
 * waiting layout. onDataReceived checks each reply's size and index, appends its text and then
 * either requests the next index or, when none remain, writes the file, restores the form and
 * saves or shares it. A checkbox's array index is also the module address requested.
 */
package br.com.jalrolia.stx2436.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.bluetooth.FileLoader;
import br.com.jalrolia.stx2436.bluetooth.ModuleReader;
import br.com.jalrolia.stx2436.utils.MyEditText;
import br.com.jalrolia.stx2436.utils.PayloadSizes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareSaveFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the mode: TYPE_SAVE (0) or TYPE_SHARE (1).
     */
    private final static String ARG_TYPE ="br.com.jalrolia.stx2436.fragments.ShareSaveDataModuleFragment.ARG_TYPE";
    private final static int TYPE_SAVE = 0;
    private final static int TYPE_SHARE = 1;

    /**
     * Stays 0, meaning save, when no arguments were supplied.
     */
    private int shareType;
    /**
     * Module whose reply is awaited; replies for any other index are not added to the file.
     */
    private int pendingIndex;
    /**
     * The array position is the module index that is requested and looked up in
     * PayloadSizes.SP_SIZES, so reordering the assignments below changes which module each box
     * asks for.
     */
    private CheckBox[] checkBoxes = new CheckBox[20];
    /**
     * Queue of ticked indexes still to request, in ascending order and consumed from the front.
     */
    private List selectedChannels = new ArrayList();
    /**
     * Collects the file text across replies and is emptied at the start of each run.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Package-visible so the dialog listener can set it; the file is written as basePath +
     * fileName + "_stx.txt".
     */
    String fileName;
    /**
     * mainLayout holds the form, and backLayout is shown instead while modules are being read.
     */
    private LinearLayout mainLayout;
    private LinearLayout backLayout;

    public static ShareSaveFragment newInstance(int type) {
        ShareSaveFragment f = new ShareSaveFragment();
        Bundle args = new Bundle();
        args.putInt (ARG_TYPE, type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args;
        if ((args = getArguments()) != null) {
            shareType = args.getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_data_module, container, false);

        Button button = (Button) v.findViewById(R.id.btnShareSave);
        button.setOnClickListener(this);
        TextView label = (TextView) v.findViewById(R.id.txtModulesShareSaveLabel);

        // The layout's own texts are the save wording; only share mode relabels them.
        if (shareType == TYPE_SHARE) {
            label.setText(getString(R.string.modules_share_label));
            button.setText(R.string.action_share);
        }

        checkBoxes[0] = (CheckBox) v.findViewById(R.id.checkBoxGraphEq);
        checkBoxes[1] = (CheckBox) v.findViewById(R.id.checkBoxParamEq0);
        checkBoxes[2] = (CheckBox) v.findViewById(R.id.checkBoxParamEq1);
        checkBoxes[3] = (CheckBox) v.findViewById(R.id.checkBoxParamEq2);
        checkBoxes[4] = (CheckBox) v.findViewById(R.id.checkBoxParamEq3);
        checkBoxes[5] = (CheckBox) v.findViewById(R.id.checkBoxParamEqIn);
        checkBoxes[6] = (CheckBox) v.findViewById(R.id.checkBoxCrossover0);
        checkBoxes[7] = (CheckBox) v.findViewById(R.id.checkBoxCrossover1);
        checkBoxes[8] = (CheckBox) v.findViewById(R.id.checkBoxCrossover2);
        checkBoxes[9] = (CheckBox) v.findViewById(R.id.checkBoxCrossover3);
        checkBoxes[10] = (CheckBox) v.findViewById(R.id.checkBoxRouter);
        checkBoxes[11] = (CheckBox) v.findViewById(R.id.checkBoxLevel);
        checkBoxes[12] = (CheckBox) v.findViewById(R.id.checkBoxLimiter0);
        checkBoxes[13] = (CheckBox) v.findViewById(R.id.checkBoxLimiter1);
        checkBoxes[14] = (CheckBox) v.findViewById(R.id.checkBoxLimiter2);
        checkBoxes[15] = (CheckBox) v.findViewById(R.id.checkBoxLimiter3);
        checkBoxes[16] = (CheckBox) v.findViewById(R.id.checkBoxDelay);
        checkBoxes[17] = (CheckBox) v.findViewById(R.id.checkBoxPhase);
        checkBoxes[18] = (CheckBox) v.findViewById(R.id.checkBoxToneFrequency);
        checkBoxes[19] = (CheckBox) v.findViewById(R.id.checkBoxSweepFrequency);

        mainLayout = (LinearLayout) v.findViewById(R.id.linearLayoutMain);
        backLayout = (LinearLayout) v.findViewById(R.id.linearLayoutBack);

        // Each checkbox opens the select-all / select-none context menu on long press.
        for (CheckBox c : checkBoxes) {
            registerForContextMenu(c);
        }

        // APPLY HIGH CONTRAST acording settings (if enabled)
        if (highContrast) {
            label.setTextColor(Color.BLACK);

            for (CheckBox c : checkBoxes) {
                c.setTextColor(Color.BLACK);
            }
        }

        return v;
    }

    @Override
    public void onStart() {super.onStart();}

    @Override
    public void onStop() {super.onStop();}

    @Override
    public void onResume() {super.onResume();}

    @Override
    public void onPause() {super.onPause();}

    @Override
    public void onDestroyView() {super.onDestroyView();}

    @Override
    public void onDestroy() {super.onDestroy();}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnShareSave) {
            // Rebuilt on every click so earlier selections do not linger; indexes go in ascending
            // order.
            selectedChannels.clear();
            for (int i=0; i<checkBoxes.length; i++) {
                if (checkBoxes[i].isChecked()) {
                    selectedChannels.add(i);
                }
            }

            // With nothing ticked only a toast is shown and no dialog opens.
            if (selectedChannels.size() > 0) {
                android.support.v7.app.AlertDialog.Builder alertDialog;
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated without a parent because the dialog provides the container.
                View view = inflater.inflate(R.layout.alert_dialog_save_share, null);

                MyEditText input = (MyEditText) view.findViewById(R.id.txtNameFile);
                // APPLY HIGH CONTRAST acording settings (if enabled)
                if (highContrast) input.setTextColor(Color.WHITE);

                alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                alertDialog.setView(view);
                alertDialog.setTitle(R.string.share_save_text_alert);
                alertDialog.setNegativeButton(R.string.share_save_cancel, null);
                // Cancel only dismisses; OK passes the name field to the listener, which starts
                // the reads.
                alertDialog.setPositiveButton(R.string.share_save_ok, new SaveShareClickListener(this, input));
                alertDialog.create();
                alertDialog.show();

            } else {
                Toast.makeText(getActivity(), getString(R.string.save_share_empty), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_sel_all, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            // Both items act on all twenty boxes, whichever box opened the menu.
            case R.id.action_select_all:
                for (CheckBox c : checkBoxes) {
                    c.setChecked(true);
                }
                return true;
            case R.id.action_no_select_all:
                for (CheckBox c : checkBoxes) {
                    c.setChecked(false);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Handles one module reply, where index is the module it came from. A length that differs from
     * SP_SIZES[index] only shows a toast, so nothing further is requested from here.
     */
    public void onDataReceived(int index, byte[] payload) {
        if (PayloadSizes.SP_SIZES[index] != payload.length) {
            Toast.makeText(getActivity(), getString(R.string.save_share_error_load), Toast.LENGTH_SHORT).show();
        } else if (pendingIndex == index) {
           ModuleReader mReader = new ModuleReader();

            // Each section starts with a "#index" header line followed by the module's text.
            sb.append("#" + index + "\n");
            sb.append(mReader.moduleToText(index, payload));

            // Request the next selected module, or write the file once all were read
            if (selectedChannels.size() > 0) {
                // A blank line separates sections, so the last section has none after it.
                sb.append("\n");
                moduleAddress = (Integer) selectedChannels.get(0);

                // Same request step as sendNextSelected: send to the next index, mark it pending
                // and drop it from the queue.
                sendPayload(moduleAddress, null);
                pendingIndex = moduleAddress;
                selectedChannels.remove(0);
            } else {
                FileLoader fileLoader = new FileLoader();
                // The share branch below rebuilds this same path to get the URI.
                boolean written = fileLoader.writeFile(new File(FileLoader.basePath + fileName + "_stx.txt"), sb);

                // The form comes back whether or not the write succeeded.
                mainLayout.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.GONE);
                if (written) {
                    if (shareType == TYPE_SAVE) {
                        Toast.makeText(getActivity(), getString(R.string.save_ok), Toast.LENGTH_SHORT).show();
                    } else {
                        File filelocation = new File(FileLoader.basePath + fileName +"_stx.txt");
                        // The authority string must match the FileProvider configured for the app,
                        // or getUriForFile throws.
                        Uri path = FileProvider.getUriForFile(getContext(),
                                "br.com.jalrolia.stx2436.fileprovider",
                                filelocation);
                        // Opens the system chooser with the file attached as a text/plain stream.
                        android.support.v4.app.ShareCompat.IntentBuilder.from(getActivity()).setType("text/plain")
                                .setSubject(getString(R.string.share_subject))
                                .setStream(path).startChooser();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.save_share_error_load), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (pendingIndex < 19) {
            mainLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.save_share_error_load), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the dialog listener; selectedChannels must be non-empty, because get(0) throws
     * on an empty list.
     */
    final void sendNextSelected() {
        // Removes text left over from a previous run.
        sb.delete(0, sb.length());

        moduleAddress = (Integer) selectedChannels.get(0);

        sendPayload(moduleAddress, null);
        pendingIndex = moduleAddress;
        selectedChannels.remove(0);

        // The form stays hidden until onDataReceived finishes the file or reports a mismatched
        // index.
        mainLayout.setVisibility(View.GONE);
        backLayout.setVisibility(View.VISIBLE);
    }
}
