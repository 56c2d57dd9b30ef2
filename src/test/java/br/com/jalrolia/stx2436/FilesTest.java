/*
 * Robolectric tests for saving, loading, viewing, sharing and deleting settings files, and for
 * ModuleReader's parsing of them. Files go under FileLoader.basePath inside a temporary external
 * storage folder. settingsFile writes "<name>_stx.txt" there in the form the tests use: a "#index"
 * line, then a line of values joined by "@". setUp mounts that storage, grants write permission
 * and makes AsyncTasks run inline, and tearDown empties the folder. Linked tests use startLinked;
 * drawer, tap, press and confirm act on the visible fragment or the latest dialog and then drain
 * the looper.
 */
package br.com.jalrolia.stx2436;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.bluetooth.FileLoader;
import br.com.jalrolia.stx2436.bluetooth.ModuleReader;
import br.com.jalrolia.stx2436.device.DspDevice;
import br.com.jalrolia.stx2436.device.Host;
import br.com.jalrolia.stx2436.utils.ReadOnlyMode;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /** One external storage folder for the whole run: FileLoader.basePath is read once. */
    private static File storage;

    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // Created once per run and kept in a static field; every setUp then points external
        // storage at the same folder.
        if (storage == null) {
            storage = Files.createTempDirectory("stx-storage").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each AsyncTask's background work runs on the calling thread, so file work is done by the
        // time a click and idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // ReadOnlyMode.enabled is static and the view-mode test turns it on, so it is cleared
        // here.
        ReadOnlyMode.enabled = false;
        // listFiles returns null when the folder was never created, hence the null check; only
        // files directly in the folder are deleted.
        File[] files = new File(FileLoader.basePath).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static File settingsFile(String name, String text) throws IOException {
        // The name is appended to basePath with no separator added, and the parent folders are
        // made because the first test of a run may find none.
        File file = new File(FileLoader.basePath + name + "_stx.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    private void start() {
        activity = Host.launch().get();
        idle();
    }

    /** Starts linked to the device stand-in and logged in, on the home screen. */
    private DspDevice startLinked(DspDevice dsp) {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_main_app", Context.MODE_PRIVATE)
                .edit().putInt("sp_device_pass", DspDevice.DEFAULT_PASSWORD).commit();
        start();
        activity.onAddressSelected(DspDevice.ADDRESS);
        DspDevice.settle();
        return dsp;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.selectNavItem(nav.getMenu().findItem(id));
        idle();
    }

    private ListView list(int id) {
        return (ListView) activity.findVisibleFragment().getView().findViewById(id);
    }

    private void tap(ListView list, int position) {
        // No view is passed; the position doubles as the row id.
        list.performItemClick(null, position, position);
        idle();
    }

    private void press(int id) {
        activity.findVisibleFragment().getView().findViewById(id).performClick();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void savingReadsTheChosenBlocksFromTheDeviceIntoAFile() throws IOException {
        // The two boxes checked below select blocks 10 and 17. The file then holds each block as
        // "#index" followed by its values; 0xAA as a signed byte is -86.
        startLinked(DspDevice.install().setBlock(10, (byte) 0xAA).setBlock(17, (byte) 5));
        drawer(R.id.nav_save);
        ((CheckBox) activity.findViewById(R.id.checkBoxRouter)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkBoxPhase)).setChecked(true);
        press(R.id.btnShareSave);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtNameFile)).setText("two");
        confirm();
        DspDevice.settle();

        File file = new File(FileLoader.basePath + "two_stx.txt");
        assertEquals("#10\n-86\n#17\n5", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingAFileWritesItsBlocksToTheDevice() throws IOException {
        // Written before start, so the load list finds it at position 0 when its screen opens.
        settingsFile("load", "#10\n85\n#17\n3");
        DspDevice dsp = startLinked(DspDevice.install());
        drawer(R.id.nav_load);
        tap(list(R.id.listViewFiles), 0);
        press(R.id.btnLoadData);
        DspDevice.settle();

        assertArrayEquals(new byte[]{85}, dsp.block(10));
        assertArrayEquals(new byte[]{3}, dsp.block(17));
        // Block 23 is not in the file but is still written, with {0, 2}.
        assertArrayEquals(new byte[]{0, 2}, dsp.block(23));
        assertEquals("Settings loaded into the device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewModeShowsTheFileAndLeavingItReadsTheDeviceAgain() throws IOException {
        // Block 11 from the file has 55 at its second value. The device holds 73 there, so "55 %"
        // versus "73 %" tells which source is shown.
        settingsFile("view", "#11\n0@55@0@0@0@0@31");
        startLinked(DspDevice.install().setBlock(0, (byte) 0, (byte) 7).setBlock(11, (byte) 0, (byte) 73));
        drawer(R.id.nav_view_file);
        tap(list(R.id.listViewFiles), 0);
        press(R.id.btnLoadData);
        // Accepting the dialog enters view mode without settle; the shown values come from the
        // file.
        confirm();
        assertTrue(ReadOnlyMode.enabled);
        activity.selectModule(5);
        idle();
        assertEquals("55 %", ((TextView) activity.findViewById(R.id.txtMasterValue)).getText().toString());

        // The first back keeps the file's 55 % on the home screen; the second asks to leave view
        // mode, and after the confirm and settle the device's own values are shown.
        activity.onBackPressed();
        idle();
        assertEquals("55 %", ((TextView) activity.findViewById(R.id.lblValorVolumeGeral)).getText().toString());
        activity.onBackPressed();
        confirm();
        DspDevice.settle();
        assertFalse(ReadOnlyMode.enabled);
        assertEquals("Rock", ((TextView) activity.findViewById(R.id.btnPreset)).getText().toString());
        assertEquals("73 %", ((TextView) activity.findViewById(R.id.lblValorVolumeGeral)).getText().toString());
    }

    @Test
    public void sharingAFileSendsItsUri() throws IOException {
        settingsFile("night", "#10\n-86");
        start();
        drawer(R.id.nav_share);
        ListView files = list(R.id.listViewFiles);
        // On the share screen the file sits at position 1, not 0.
        assertEquals("night", files.getItemAtPosition(1));
        tap(files, 1);
        press(R.id.btnLoadData);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The Uri is built from the file provider authority, a "settings" path and the file name.
        assertEquals(Uri.parse("content://br.com.jalrolia.stx2436.fileprovider/settings/night_stx.txt"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletingAFileRemovesItFromTheFolderAndTheList() throws IOException {
        File file = settingsFile("old", "#17\n5");
        start();
        drawer(R.id.nav_load);
        ListView files = list(R.id.listViewFiles);
        assertEquals(1, files.getCount());

        // The activity takes the row from the item's menu info, so a RoboMenuItem that returns
        // position 0 stands for a long-press on the only file.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        RoboMenuItem delete = new RoboMenuItem(R.id.action_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        // Sent as a context menu item; afterwards both the file on disk and the list's row must be
        // gone.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, delete);
        assertFalse(file.exists());
        assertEquals(0, files.getCount());
    }

    @Test
    public void moduleReaderRejectsAnIndexAbove19AndAMalformedLine() throws IOException {
        // A null second argument is enough for reading files alone.
        ModuleReader reader = new ModuleReader(RuntimeEnvironment.getApplication(), null);
        assertTrue(reader.readFile(settingsFile("good", "#10\n-86\n#17\n5")));
        assertEquals(2, reader.getModules().size());
        // Two modules, 10 and 17; the second is named "Phase".
        assertEquals("Phase", reader.getModuleNames().get(1));

        // Refused: index 20, three values where block 11 needs more, a non-numeric value, and a
        // first line without '#'.
        assertFalse(reader.readFile(settingsFile("high", "#10\n-86\n#20\n1")));
        assertFalse(reader.readFile(settingsFile("short", "#11\n0@55@0")));
        assertFalse(reader.readFile(settingsFile("text", "#17\nfive")));
        assertFalse(reader.readFile(settingsFile("noindex", "10\n-86")));
        // After a failed read the reader holds no modules, not even the two from the earlier good
        // read.
        assertEquals(0, reader.getModules().size());
    }

    @Test
    public void anEmptySelectionIsRefused() {
        start();
        drawer(R.id.nav_save);
        // No module box is checked, so the dialog for a file name is never shown.
        press(R.id.btnShareSave);
        assertEquals("Choose at least one module", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreadableFileIsRefused() throws IOException {
        // Too few values for block 11, so the module list stays empty after the file is tapped and
        // loading shows the warning.
        settingsFile("broken", "#11\n0@55");
        start();
        drawer(R.id.nav_load);
        tap(list(R.id.listViewFiles), 0);
        assertEquals(0, list(R.id.listViewModules).getCount());
        press(R.id.btnLoadData);
        assertEquals("The file could not be read", ShadowToast.getTextOfLatestToast());
    }
}
