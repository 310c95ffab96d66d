/*
 * Exercises the More tab's rows, the settings screen (font size, no-image and night mode, cache
 * clearing, update check, log-out) and the download-folder picker in DownloadPathActivity. Each
 * test drives real activities and checks the intents, dialogs, toasts and files they produce. The
 * @Before step nulls static state in BaseApplication, SQLAdapter and DownConfig and marks external
 * storage as mounted, so a test starts without the download pool, adapters or database instance an
 * earlier test left behind. The static helpers click views, read texts, take the url extra of the
 * next started WebViewAct, press the latest dialog's positive button and read the latest toast.
 */
package com.solrano.sjbj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.common.user.UserBean;
import com.solrano.common.utils.UPreference;
import com.solrano.lexundownmanager.DloadMainAct;
import com.solrano.lexundownmanager.db.SQLAdapter;
import com.solrano.lexundownmanager.utils.DownConfig;
import com.solrano.login.LoginAct;
import com.solrano.login.utils.LoginHelper;
import com.solrano.sjbj.util.SetUp;
import com.solrano.sjbj.util.SystemConfig;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.webview.WebViewAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** The More tab and the settings with the download folder picker. */
public class SettingsTest extends AppTest {

	@Before
	public void reset() {
		BaseApplication.bundles = null;
		BaseApplication.isChangeForum = false;
		ReflectionHelpers.setStaticField(SQLAdapter.class, "INSTANCE", null);
		DownConfig.pool = null;
		DownConfig.dloadingadapter = null;
		DownConfig.dloadedadapter = null;
		DownConfig.act = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so successive calls check
	 * successive clicks in order. The call fails unless that intent targets WebViewAct.
	 */
	static String url(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(WebViewAct.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("url");
	}

	/**
	 * Returns the dialog after the click so the caller can still read its title or content views.
	 */
	static Dialog ok() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ace_white_dialog_positive_btn).performClick();
		return d;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void moreTabRowsOpenTheirPagesAndSettings() throws Exception {
		signIn("tester", "test123");
		UPreference.putInt(app(), "pid", 501);
		UPreference.putInt(app(), "forumid", 20001);
		MoreAct m = start(MoreAct.class, null);
		// The query both game rows must append: sid, the signed-in user's lxt and the channel id,
		// in that order.
		String q = "?sid=" + SystemUtil.getSid(m) + "&lxt=" + UserBean.lxt + "&qd=" + SystemUtil.getChannelid(m);
		click(m, R.id.phone_ace_layout_zhengbi_id);
		// peekNextStartedActivity leaves the intent queued, so url(m) below can still consume it
		// after WebViewAct is started from the same intent.
		WebViewAct w = start(WebViewAct.class, shadowOf(m).peekNextStartedActivity());
		assertEquals("http://g.sitehost.example/gamepage/gamezb.aspx" + q, url(m));
		assertEquals("http://g.sitehost.example/gamepage/gamezb.aspx" + q,
				shadowOf((android.webkit.WebView) w.findViewById(com.solrano.webview.R.id.solrano_webview_id)).getLastLoadedUrl());
		click(m, R.id.phone_ace_layout_play_game_id);
		assertEquals("http://g.sitehost.example/gamepage/gamegg.aspx" + q, url(m));
		click(m, R.id.phone_ace_layout_date_id);
		assertEquals("http://sj.sitehost.example/phone/index.php?pid=501", url(m));
		click(m, R.id.phone_ace_layout_daquan_id);
		assertEquals("http://sj.sitehost.example/mindex.php?pid=20001", url(m));
		click(m, R.id.phone_ace_layout_ruanjian_id);
		assertEquals("http://login.sitehost.example/appclient/index.php", url(m));
		click(m, R.id.phone_ace_layout_set_up_id);
		next(m, SetUpAct.class);
	}

	@Test
	public void fontSizeNoImageAndNightModeAreKeptAndUsed() throws Exception {
		SetUpAct s = start(SetUpAct.class, null);
		assertEquals("T 中号字体", text(s, R.id.flea_set_up_font_size_shown));
		click(s, R.id.flea_set_up_font_size);
		assertEquals("T 大号字体", text(s, R.id.flea_set_up_font_size_shown));
		assertEquals("已经设置为大号字体", toast());
		// The size cycles medium, big, small and back to medium. This click gives small, and the
		// two clicks after it return to big, which the second SetUpAct must show.
		click(s, R.id.flea_set_up_font_size);
		assertEquals(SetUp.SmaFontSize, SetUp.getFontSize(app()), 0);
		click(s, R.id.flea_set_up_font_size);
		click(s, R.id.flea_set_up_font_size);
		click(s, R.id.ace_set_up_tip_main_list_no_img_id);
		click(s, R.id.ace_set_up_night_model_img_id);

		// A fresh SetUpAct must read the three settings back, which shows they were stored and not
		// only drawn on the first screen.
		SetUpAct again = start(SetUpAct.class, null);
		assertEquals("T 大号字体", text(again, R.id.flea_set_up_font_size_shown));
		assertTrue(((Checkable) again.findViewById(R.id.ace_set_up_tip_main_list_no_img_id)).isChecked());
		assertTrue(((Checkable) again.findViewById(R.id.ace_set_up_night_model_img_id)).isChecked());
		assertEquals(SystemUtil.NIGHT_SCREEM_LIGHT, again.getWindow().getAttributes().screenBrightness, 0);

		// a topic with text and a picture: big text, no image
		final DetailAct d = start(DetailAct.class, new Intent(app(), DetailAct.class)
				.putExtra("topicid", 101).putExtra("title", "").putExtra("topictype", 0));
		waitFor(() -> d.detail != null);
		ViewGroup body = (ViewGroup) d.findViewById(R.id.detail_content);
		// The expected size in pixels: BigFontSize taken as sp and converted with the display
		// metrics, because TextView.getTextSize reports pixels.
		float big = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SetUp.BigFontSize, d.getResources().getDisplayMetrics());
		assertEquals(big, ((TextView) body.getChildAt(0)).getTextSize(), 0.01);
		// No child of the detail body may be an ImageView while no-image mode is on, even though
		// the topic has a picture.
		for (int k = 0; k < body.getChildCount(); k++) assertFalse(body.getChildAt(k) instanceof ImageView);

		// Night mode is turned off again. A window brightness of -1 means the preferred brightness
		// is not overridden, so a newly started activity must no longer be dimmed.
		click(again, R.id.ace_set_up_night_model_img_id);
		assertEquals(-1f, start(AboutAct.class, null).getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void clearCacheEmptiesImageAndAppCache() throws Exception {
		SetUpAct s = start(SetUpAct.class, null);
		File img = new File(SystemUtil.getImageCachePath(app()), "x/a.png");
		// Makes one file in a subfolder of the image cache and one in the app cache directory. All
		// three calls must succeed or the test stops here.
		assertTrue(img.getParentFile().mkdirs() && img.createNewFile() && new File(app().getCacheDir(), "b").createNewFile());
		click(s, R.id.ace_set_up_clean_cache_id);
		// waitFor polls until the toast appears, so the folder checks below run only after the
		// clear has finished.
		waitFor(() -> "缓存已清除".equals(toast()));
		// An empty listing means the x subfolder itself is gone, not only a.png.
		assertEquals(0, SystemUtil.getImageCachePath(app()).list().length);
		assertEquals(0, app().getCacheDir().list().length);
	}

	@Test
	public void updateCheckSaysUpToDateOrDownloadsAndInstalls() throws Exception {
		SetUpAct s = start(SetUpAct.class, null);
		int mine = SystemUtil.getVersionCode(s);
		synchronized (server.state) {
			// newversion equals the installed versionCode, so the first check must answer that the
			// app is up to date.
			server.state.getAsJsonObject("update").addProperty("newversion", mine);
		}
		click(s, R.id.ace_set_up_version_update_id);
		waitFor(() -> "已是最新版本".equals(toast()));
		// The first recorded update check must carry the app's own version code.
		assertEquals(mine, server.list("updatechecks").get(0).getAsJsonObject().get("version").getAsInt());

		synchronized (server.state) {
			// One above the installed version, so the second check must offer an update.
			server.state.getAsJsonObject("update").addProperty("newversion", mine + 1);
		}
		// Keeps the dialog shown so far, so the wait below ends only on a newer dialog that has
		// the update dialog's title view.
		final Dialog loading = ShadowDialog.getLatestDialog();
		click(s, R.id.ace_set_up_version_update_id);
		waitFor(() -> ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().findViewById(R.id.ace_list_customer_dialog_title) != null);
		assertEquals("版本更新", ((TextView) ok().findViewById(R.id.ace_list_customer_dialog_title)).getText().toString());
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// The app keeps the DownloadManager id under updatedownloadid, and the default 0 applies
		// if none was stored.
		long id = SystemConfig.getLong(app(), "updatedownloadid", 0);
		DownloadManager.Request r = shadowOf(dm).getRequest(id);
		assertEquals(base + "/files/2097152/update.apk", shadowOf(r).getUri().toString());
		assertEquals("update.apk", shadowOf(r).getDestination().getLastPathSegment());

		// Marks the queued request successful and sends the completion broadcast for its id, as
		// the system would after a download.
		shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		s.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idleFor(40);
		Intent install = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at update.apk in the Download folder under
		// getSolranoBasePath, with the package-archive MIME type.
		assertEquals(SystemUtil.getSolranoBasePath(s) + "/Download/update.apk", install.getData().getPath());
	}

	@Test
	public void contactAboutAndSiteRowsOpenTheirPages() throws Exception {
		SetUpAct s = start(SetUpAct.class, null);
		click(s, R.id.ace_set_up_about_id);
		AboutAct about = next(s, AboutAct.class);
		assertEquals(SystemUtil.getVersionName(about), text(about, R.id.phone_ace_version_id));
		click(s, R.id.ace_set_up_tolexun_id);
		assertEquals("http://wap.portal.example", url(s));

		// This row finishes SetUpAct and starts DefaultAct. Once started, HomeAct must have stored
		// forumid 19428.
		click(s, R.id.ace_set_up_communication_id);
		assertTrue(s.isFinishing());
		next(s, DefaultAct.class);
		start(HomeAct.class, null);
		assertEquals(19428, UPreference.getInt(app(), "forumid", 0));
	}

	@Test
	public void logOutAsksThenSignsOutAndOpensLogin() throws Exception {
		signIn("tester", "test123");
		SetUpAct s = start(SetUpAct.class, null);
		// The first click only opens the confirmation, so the user is still signed in until its
		// positive button is pressed.
		click(s, R.id.ace_set_up_btn_quit_id);
		assertTrue(new LoginHelper(app()).isLogin());
		assertEquals("亲,确定要退出吗?", ((TextView) ok().findViewById(R.id.ace_list_customer_dialog_content)).getText().toString());
		assertFalse(new LoginHelper(app()).isLogin());
		assertEquals(0, UserBean.userid);
		assertTrue(s.isFinishing());
		next(s, LoginAct.class);
		// When the user is signed out, a new settings screen hides the log-out button.
		assertEquals(View.GONE, start(SetUpAct.class, null).findViewById(R.id.ace_set_up_btn_quit_id).getVisibility());
	}

	/**
	 * Builds the row for the entry whose fileName matches through the adapter's getView, so it
	 * does not depend on which ListView children are laid out. Returns null while no listed entry
	 * has that name.
	 */
	static View row(DownloadPathActivity p, String name) {
		ListView lv = (ListView) p.findViewById(R.id.post_add_att_card_second);
		for (int k = 0; k < p.list.size(); k++)
			if (p.list.get(k).fileName.equals(name)) return lv.getAdapter().getView(k, null, lv);
		return null;
	}

	/**
	 * Waits for the row, clicks it to open that folder, then waits until no row has that name,
	 * which means the list now shows the folder's contents. For a, the listing then holds b. For
	 * b, the listing is empty.
	 */
	static void tap(DownloadPathActivity p, String name) throws Exception {
		waitFor(() -> row(p, name) != null);
		row(p, name).findViewById(R.id.post_chose_list_item_lly).performClick();
		waitFor(() -> row(p, name) == null);
	}

	/**
	 * Presses the right header button, which must set RESULT_OK, and returns the result's path
	 * extra. The picker's state is kept, so the test can browse further and choose again.
	 */
	static String chosen(DownloadPathActivity p) {
		click(p, R.id.phone_act_head_imbtn_right_id);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		return shadowOf(p).getResultIntent().getStringExtra("path");
	}

	@Test
	public void chosenFolderReachesDownloads() throws Exception {
		// Creates vol2/a/b under the external storage root. vol2 is offered as a second volume
		// further down.
		File root = Environment.getExternalStorageDirectory(), vol2 = new File(root, "vol2"), a = new File(vol2, "a");
		assertTrue(new File(a, "b").mkdirs());
		SetUpAct s = start(SetUpAct.class, null);
		click(s, R.id.ace_set_up_setsdcard_id);
		Intent pick = shadowOf(s).peekNextStartedActivityForResult().intent;
		DownloadPathActivity p = next(s, DownloadPathActivity.class);
		// Without browsing, the picker answers the storage root with a trailing slash.
		assertEquals(root.getAbsolutePath() + "/", chosen(p));
		// with a second volume the root crumb offers both
		p.sdcardList = Arrays.asList(root.getAbsolutePath(), vol2.getAbsolutePath());
		ViewGroup crumbs = (ViewGroup) p.findViewById(R.id.id_ly_dir);
		crumbs.getChildAt(0).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.sd_2).performClick();
		assertEquals(vol2.getAbsolutePath() + "/", chosen(p));
		tap(p, "a");
		tap(p, "b");
		// Crumb 1 is the first folder below the volume, a, so clicking it goes back up from a/b.
		crumbs.getChildAt(1).performClick();
		String folder = a.getAbsolutePath() + "/";
		assertEquals(folder, chosen(p));
		tap(p, "b");
		// The back button goes up one level from b to a, so b's row shows again and a stays the
		// chosen folder.
		click(p, R.id.phone_act_head_imbtn_back_id);
		assertNotNull(row(p, "b"));
		assertEquals(folder, chosen(p));
		// Delivers the picker's result to SetUpAct as onActivityResult would, and the row then
		// shows the chosen folder.
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertEquals("下载目录   " + folder, text(s, R.id.ace_set_up_setsdcard_id));

		// Starting DefaultAct must load the stored folder into DownConfig.savePath.
		start(DefaultAct.class, null);
		assertEquals(folder, DownConfig.savePath);
		start(DloadMainAct.class, new Intent(app(), DloadMainAct.class).putExtra("url", base + "/files/4096/new.bin"));
		// A 4096-byte download must land whole in the chosen folder a.
		waitFor(() -> new File(a, "new.bin").length() == 4096);
	}
}
