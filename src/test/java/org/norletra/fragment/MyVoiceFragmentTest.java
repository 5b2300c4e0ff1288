/*
 * Robolectric tests of the My Voice list. Each test creates empty files in the app's folder on
 * external storage before MainActivity starts. It then opens the screen through the drawer and
 * waits for the loading dialog to close. Rows, the popup menu and dialogs are then driven through
 * Robolectric shadows.
 */
package org.norletra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bianshengjjl.bbb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norletra.Run;
import org.norletra.activitis.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** My Voice (jobs 8 to 12): list, play, rename, delete and share the saved voices. */
@RunWith(RobolectricTestRunner.class)
public class MyVoiceFragmentTest {

    private MainActivity main;
    private MyVoiceFragment fragment;
    private File dir;

    private void open(String... files) throws Exception {
        dir = new File(Environment.getExternalStorageDirectory(), "com.bianshengjjl.bbb");
        for (String name : files) {
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            // Empty files are enough for listing; tapPlays supplies playback details separately.
            file.createNewFile();
        }
        main = Run.main();
        fragment = (MyVoiceFragment) Run.drawer(main, R.id.nav_myvoice);
        // The list is loaded in the background while the dialog shows.
        Run.until(() -> !fragment.progressDialog.isShowing());
    }

    @Test
    public void listsSavedVoices() throws Exception {
        // The nested .wav is found, while the working files and the .txt are left out, so two rows
        // remain; their order is not checked.
        open("a.wav", "nested/b.wav", "input.wav", "output.wav", "note.txt");
        assertEquals(2, fragment.adapter.getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            rows.add(((TextView) row(i).findViewById(R.id.voice_title)).getText().toString());
        }
        assertTrue(rows.contains("a.wav") && rows.contains("b.wav"));
    }

    @Test
    public void emptyFolderAndShuffle() throws Exception {
        open();
        // With no files the empty view shows, and shuffle leads back to Design.
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        fragment.getView().findViewById(R.id.shuffle).performClick();
        Run.after(350);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DesignFragment);
    }

    @Test
    public void tapPlaysAndPassesOverWhatCannotPlay() throws Exception {
        open("a.wav", "broken.wav");
        // Only a.wav gets media info, so only its shadow player has a duration to play; broken.wav
        // has none.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.fromFile(new File(dir, "a.wav"))),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        fragment.listView.performItemClick(row(0), 0, 0);
        fragment.listView.performItemClick(row(1), 1, 1);
        // Exactly one created player ends in STARTED, and tapping the file that cannot play throws
        // nothing out of the click.
        assertEquals(1, players.stream().filter(shadow -> shadow.getState() == ShadowMediaPlayer.State.STARTED).count());
    }

    @Test
    public void rename() throws Exception {
        open("a.wav");
        // An empty name is rejected with a toast and the file is left in place.
        rename("");
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "a.wav").exists());
        // The extension is added to the new name, and the row shows it.
        rename("hello");
        assertFalse(new File(dir, "a.wav").exists());
        assertTrue(new File(dir, "hello.wav").exists());
        assertEquals("hello.wav", ((TextView) row(0).findViewById(R.id.voice_title)).getText().toString());
    }

    @Test
    public void delete() throws Exception {
        open("a.wav");
        // Deleting removes both the file and its row.
        menu(R.id.menu_delete);
        assertFalse(new File(dir, "a.wav").exists());
        assertEquals(0, fragment.adapter.getCount());
    }

    @Test
    public void share() throws Exception {
        open("a.wav");
        menu(R.id.menu_share);
        // Runs what the share posted, including the toast for the answer.
        Run.after(0);
        String path = fragment.voiceItems.get(0).getPath();
        // Scene 1 is the timeline, and the file sent is the row's own path.
        assertEquals("file " + path + " to scene 1", ShadowLog.getLogsForTag("WeChat").get(0).msg);
        assertEquals("errcode_success", ShadowToast.getTextOfLatestToast());
    }

    private void rename(String name) {
        menu(R.id.menu_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.after(0);
    }

    /**
     * A depth-first search for the first EditText in the dialog's view tree; gives null if there
     * is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the first row's popup and calls its listener directly with the chosen item.
     */
    private void menu(int item) {
        row(0).findViewById(R.id.popup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private View row(int position) {
        // Builds a fresh row view from the adapter, with no view to reuse.
        return fragment.adapter.getView(position, null, fragment.listView);
    }
}
