/*
 * Drives the download manager through DloadMainAct under Robolectric against a local ForumServer,
 * whose FileHandler serves the byte count given in the URL path and can slow each chunk through
 * the static FileHandler.chunkDelayMs. setUp resets the process-wide state the manager keeps in
 * statics (the SQLAdapter singleton and the DownConfig pool, adapters and activity) and points
 * DownConfig.savePath at external storage, so each test starts with empty lists. Tests open the
 * screen with a url extra, run the main looper while waiting on the adapters, and check rows,
 * dialogs, CDDB records and the saved file against FileHandler.bytes. Record states seen here are
 * 2 after a pause, 4 after a finished download and 5 for the URL served with size 0.
 */
package com.solrano.lexundownmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrano.lexundownmanager.bean.CDFile;
import com.solrano.lexundownmanager.bean.CDPart;
import com.solrano.lexundownmanager.db.CDDB;
import com.solrano.lexundownmanager.db.SQLAdapter;
import com.solrano.lexundownmanager.utils.DownConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stub.FileHandler;
import stub.ForumServer;

/** The download manager, started as the app starts it: DloadMainAct with a "url" extra. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    ForumServer server;
    String base;
    Application app;
    /**
     * Used only to read records back, so assertions see what the download threads wrote rather
     * than what the lists show.
     */
    final CDDB db = new CDDB();

    @Before
    public void setUp() throws Exception {
        server = new ForumServer();
        base = server.start();
        app = RuntimeEnvironment.getApplication();
        // the screen's first build in a run is slow (classes, first draw): pay it before a download runs
        open(null);
        // Clearing the private static INSTANCE by reflection makes the next SQLAdapter use build a
        // new one; this runs after the warm-up open, so the adapter, pool and activity that screen
        // left in DownConfig are dropped too.
        Field f = SQLAdapter.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
        // These statics outlive a test in the same process; leftover adapters would carry rows
        // from the warm-up or an earlier test into this one.
        DownConfig.pool = null;
        DownConfig.dloadingadapter = null;
        DownConfig.dloadedadapter = null;
        DownConfig.act = null;
        // as DefaultAct.onResume sets it
        DownConfig.savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/solranoDownLoad/";
        // Zero sends chunks without pause; tests that must catch a download while it is still
        // running raise it first.
        FileHandler.chunkDelayMs = 0;
    }

    @After
    public void tearDown() {
        // Reset on the way out as well, because the field is static and a test can fail before
        // setting it back.
        FileHandler.chunkDelayMs = 0;
        server.stop();
    }

    /**
     * Runs the activity through setup with a fresh intent; a null url leaves the extra out, which
     * lets setUp open the screen without starting a download.
     */
    DloadMainAct open(String url) {
        Intent i = new Intent(app, DloadMainAct.class);
        if (url != null) i.putExtra("url", url);
        return Robolectric.buildActivity(DloadMainAct.class, i).setup().get();
    }

    /**
     * Alternates draining the main looper with a 20 ms real sleep so background download threads
     * can post their updates; 1000 rounds give about 20 s plus idle time before the
     * AssertionError.
     */
    void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Builds a new row view with no convertView, so it reflects the adapter's item at call time; a
     * view fetched earlier is not refreshed, which is why tests fetch again after a change.
     */
    static View row(ListView lv, int pos) {
        return lv.getAdapter().getView(pos, null, lv);
    }

    /**
     * Idles the looper after the click so callbacks the dialog posted to the main thread have run
     * before the test checks state.
     */
    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    CDFile rec(String url) {
        return db.getDownLoadFileinfo(app, url);
    }

    /**
     * Compares the whole saved file byte for byte with what FileHandler generates for that size,
     * looked up under the current savePath.
     */
    void assertServed(String name, int size) throws Exception {
        assertArrayEquals(FileHandler.bytes(size), Files.readAllBytes(new File(DownConfig.savePath, name).toPath()));
    }

    @Test
    public void downloadsInPartsShowsProgressThenMovesToDownloaded() throws Exception {
        // 300 ms per chunk keeps the download running long enough to sample a partial progress
        // value; it drops back to 0 once the row has been checked.
        FileHandler.chunkDelayMs = 300;
        String url = base + "/files/700000/song.mp3";
        DloadMainAct act = open(url);
        assertEquals(1, DownConfig.dloadingadapter.getCount());
        CDFile row = (CDFile) DownConfig.dloadingadapter.getItem(0);
        // Accepting an empty list ends the wait early if the download finishes first; the row
        // checks below then fail instead of the wait timing out.
        waitFor(() -> row.downsize > 0 || DownConfig.dloadingadapter.getCount() == 0);
        View v = row(act.listviewing, 0);
        int p = ((ProgressBar) v.findViewById(R.id.dengdai_begain)).getProgress();
        // Both ends are excluded: 0 or 100 would mean the sample was taken before any bytes
        // arrived or after all of them.
        assertTrue("progress " + p, p > 0 && p < 100);
        assertEquals("暂停", ((Button) v.findViewById(R.id.jixu)).getText().toString());
        assertEquals("song.mp3", ((TextView) v.findViewById(R.id.downloadingtitle)).getText().toString());
        FileHandler.chunkDelayMs = 0;

        waitFor(() -> DownConfig.dloadingadapter.getCount() == 0);
        assertServed("song.mp3", 700000);
        // State 4 is what the record holds once the file is complete and the row has left the
        // downloading list.
        assertEquals(4, rec(url).state);
        assertEquals(1, DownConfig.dloadedadapter.getCount());
        // The downloaded tab's label shows its row count in brackets, here one finished file.
        assertEquals("(1)", act.TextViewed.getText().toString());
        // The temp directory under savePath must be empty or absent once the download completes;
        // list() returns null when it does not exist.
        String[] temp = new File(DownConfig.savePath, "temp").list();
        assertEquals(0, temp == null ? 0 : temp.length);
    }

    @Test
    public void pauseDetailsRenameResumeFinishesTheSameFile() throws Exception {
        FileHandler.chunkDelayMs = 300;
        String url = base + "/files/800000/movie.mp4";
        DloadMainAct act = open(url);
        // Waiting for more than 100000 of the 800000 bytes makes the pause land mid-download, with
        // several chunks already stored.
        waitFor(() -> rec(url).downsize > 100000);
        // The jixu button pauses a running row and resumes a paused one; here it pauses, and the
        // record reads state 2 straight after the click without idling the looper.
        row(act.listviewing, 0).findViewById(R.id.jixu).performClick();
        assertEquals(2, rec(url).state);
        // Two readings 300 ms apart, about one chunk delay, must match; any part thread still
        // writing after the pause would move downsize between them.
        Thread.sleep(300);
        long paused = rec(url).downsize;
        Thread.sleep(300);
        assertEquals(paused, rec(url).downsize);
        assertTrue(paused < 800000);
        assertEquals("继续", ((Button) row(act.listviewing, 0).findViewById(R.id.jixu)).getText().toString());

        // The detail dialog shows the row's name and url; its positive button just closes it.
        row(act.listviewing, 0).findViewById(R.id.detail_text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("movie.mp4", ((TextView) d.findViewById(R.id.filename)).getText().toString());
        assertEquals(url, ((TextView) d.findViewById(R.id.fileurl)).getText().toString());
        click(d, R.id.ace_white_dialog_positive_btn);
        assertFalse(d.isShowing());

        // Renaming a paused download changes the stored fileName, and the resumed download then
        // saves under the new name, as the assertServed on film.mp4 at the end confirms.
        row(act.listviewing, 0).findViewById(R.id.rename_text_id).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_title)).setText("film.mp4");
        click(d, R.id.btn_renameok);
        assertEquals("film.mp4", rec(url).fileName);
        assertEquals("film.mp4", ((TextView) row(act.listviewing, 0).findViewById(R.id.downloadingtitle)).getText().toString());

        FileHandler.chunkDelayMs = 0;
        row(act.listviewing, 0).findViewById(R.id.jixu).performClick();
        waitFor(() -> DownConfig.dloadingadapter.getCount() == 0);
        assertEquals(4, rec(url).state);
        assertServed("film.mp4", 800000);
    }

    @Test
    public void deleteRemovesRowPartsAndTempFilesThenTheUrlDownloadsAgain() throws Exception {
        FileHandler.chunkDelayMs = 300;
        String url = base + "/files/800000/pack.zip";
        DloadMainAct act = open(url);
        waitFor(() -> rec(url).downsize > 100000);
        int fileid = rec(url).fileid;
        List<CDPart> parts = db.getDownLoadFilePartList(app, fileid);
        // The 800000-byte file is recorded as 5 part records under the record's fileid; they are
        // kept here to check their temp files after the delete.
        assertEquals(5, parts.size());
        View v = row(act.listviewing, 0);
        // Tapping the row body shows its operations panel, which holds the delete action.
        v.findViewById(R.id.downloadingone).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.download_ing_op_layout).getVisibility());
        v.findViewById(R.id.delete_text).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.ace_white_dialog_positive_btn);
        // The delete finishes after the dialog closes, so the test waits on the list emptying
        // rather than on the click.
        waitFor(() -> DownConfig.dloadingadapter.getCount() == 0);
        assertEquals("(0)", act.TextViewing.getText().toString());
        assertFalse(db.isExists(app, url));
        assertEquals(0, db.getDownLoadFilePartList(app, fileid).size());
        // Each part's temp file path is its stored directory plus its temp file name, read before
        // the delete removed the records.
        for (CDPart p : parts) assertFalse(new File(p.partTempSavePath + p.partTempfilename).exists());

        // the same url again, while the deleted one's parts would still be arriving
        FileHandler.chunkDelayMs = 30;
        // The new record must end at state 4 with all 800000 bytes and the right file content,
        // however the chunks of the deleted download are handled; the 30 ms delay keeps this run
        // short.
        open(url);
        waitFor(() -> DownConfig.dloadingadapter.getCount() == 0);
        assertEquals(4, rec(url).state);
        assertEquals(800000, rec(url).downsize);
        assertServed("pack.zip", 800000);
    }

    @Test
    public void askingAgainOffersRedownloadAndClearHistoryKeepsFiles() throws Exception {
        String url = base + "/files/300000/app.apk";
        open(url);
        waitFor(() -> DownConfig.dloadingadapter.getCount() == 0);
        assertServed("app.apk", 300000);

        // Opening an already downloaded url adds no row; it shows a dialog asking whether to
        // download it again.
        DloadMainAct act = open(url);
        assertEquals(0, DownConfig.dloadingadapter.getCount());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("此文件已经下载过，是否要重新下载？", ((TextView) d.findViewById(R.id.point_03)).getText().toString());
        // Slowing chunks before choosing keeps the new download in the list long enough for the
        // count check right after the click.
        FileHandler.chunkDelayMs = 300;
        // The clean button starts the download over; when it finishes, the downloaded list still
        // holds one row for the url and the file has been served again.
        click(d, R.id.clean);
        assertEquals(1, DownConfig.dloadingadapter.getCount());
        waitFor(() -> DownConfig.dloadingadapter.getCount() == 0);
        assertEquals(1, DownConfig.dloadedadapter.getCount());
        assertServed("app.apk", 300000);

        // Switching to the downloaded tab is what makes the clear-history action visible.
        act.findViewById(R.id.btndownloaded).performClick();
        assertEquals(View.VISIBLE, act.mTextViewClear.getVisibility());
        act.mTextViewClear.performClick();
        click(ShadowDialog.getLatestDialog(), R.id.ace_white_dialog_positive_btn);
        assertEquals(0, DownConfig.dloadedadapter.getCount());
        assertFalse(db.isExists(app, url));
        // Clearing history removes the record but leaves the saved file on disk.
        assertTrue(new File(DownConfig.savePath, "app.apk").exists());
    }

    @Test
    public void downloadedListOpensDeletesAndRedownloads() throws Exception {
        String ok = base + "/files/200000/pic.jpg";
        // A path with size 0 ends in state 5, yet its row still moves to the downloaded list,
        // where the error view marks it.
        String bad = base + "/files/0/broken.bin";
        open(ok);
        waitFor(() -> DownConfig.dloadingadapter.getCount() == 0);
        DloadMainAct act = open(bad);
        waitFor(() -> DownConfig.dloadingadapter.getCount() == 0);
        assertEquals(5, rec(bad).state);

        act.findViewById(R.id.btndownloaded).performClick();
        assertEquals(View.VISIBLE, act.listviewed.getVisibility());
        // Index 0 is the finished file and index 1 the failed one, as the error-view checks below
        // show.
        assertEquals(2, act.listviewed.getAdapter().getCount());
        View okRow = row(act.listviewed, 0), badRow = row(act.listviewed, 1);
        assertEquals(View.GONE, okRow.findViewById(R.id.filedownerror).getVisibility());
        assertEquals(View.VISIBLE, badRow.findViewById(R.id.filedownerror).getVisibility());

        okRow.findViewById(R.id.openfile).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(new File(DownConfig.savePath, "pic.jpg").getAbsolutePath(), view.getData().getPath());

        // A failed row's open button carries the redownload label and restarts the download
        // instead of opening anything.
        assertEquals("重新下载", ((Button) badRow.findViewById(R.id.openfile)).getText().toString());
        badRow.findViewById(R.id.openfile).performClick();
        // The click moves the failed row to the downloading list, leaving only the finished file
        // in the downloaded list.
        assertEquals(1, DownConfig.dloadingadapter.getCount());
        assertEquals(1, DownConfig.dloadedadapter.getCount());
        waitFor(() -> DownConfig.dloadingadapter.getCount() == 0);
        assertEquals(2, DownConfig.dloadedadapter.getCount());
        // The retry fails the same way, so the row returns to the downloaded list with state 5.
        assertEquals(5, rec(bad).state);
        assertEquals(2, db.getDownLoadFileList(app, 7).size()); // one record per url, none left behind

        // The list changed, so a new row view is fetched for the finished file.
        okRow = row(act.listviewed, 0);
        okRow.findViewById(R.id.LinearLayout_downed_one).performClick();
        assertEquals(View.VISIBLE, okRow.findViewById(R.id.download_ed_op_layout).getVisibility());
        okRow.findViewById(R.id.delete_text).performClick();
        // Confirming with yes_02 deletes the record and the saved file, as the checks below show.
        click(ShadowDialog.getLatestDialog(), R.id.yes_02);
        assertFalse(db.isExists(app, ok));
        assertFalse(new File(DownConfig.savePath, "pic.jpg").exists());
        assertEquals(1, DownConfig.dloadedadapter.getCount());
        assertEquals("(1)", act.TextViewed.getText().toString());
    }

    @Test
    public void testScreensStartTheirDownloads() throws Exception {
        // testact lists 5 entries; tapping the first starts DloadMainAct with a url extra and
        // finishes testact.
        testact t = Robolectric.buildActivity(testact.class).setup().get();
        ListView lv = t.findViewById(R.id.testlist);
        assertEquals(5, lv.getAdapter().getCount());
        row(lv, 0).performClick();
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(DloadMainAct.class.getName(), next.getComponent().getClassName());
        assertTrue(t.isFinishing());
        String url = next.getStringExtra("url");
        Robolectric.buildActivity(DloadMainAct.class, next).setup();
        // its host is not reachable from here: the started download may already have failed into the downloaded list
        assertEquals(1, DownConfig.dloadingadapter.getCount() + DownConfig.dloadedadapter.getCount());
        // The record keeps the file name it was given when added, whichever list the row ends up
        // in.
        assertEquals("62830475.mp3", rec(url).fileName);

        // testdownload adds a download of its own during setup and keeps its url in fileurl; its
        // showzanting button pauses it, putting the record in state 2 and changing the button's
        // label.
        testdownload td = Robolectric.buildActivity(testdownload.class).setup().get();
        assertEquals("SecNumV4.0.0_12045.apk", rec(td.fileurl).fileName);
        TextView btn = td.findViewById(R.id.showzanting);
        btn.performClick();
        assertEquals("下载", btn.getText().toString());
        assertEquals(2, rec(td.fileurl).state);
    }
}
