/*
 * Covers changing the current forum from HomeAct's switch button in five ways: through a brand,
 * through the top-fifty list, through recent visits, through the phone model found in the WebView
 * user agent, and through the model search. choose opens ChoosePhoneAct and checks its five fixed
 * rows. The tests then click rows built through each list's adapter. switched and switchedToA1
 * confirm that the pick started DefaultAct and that a newly started HomeAct shows Aurora A1 with
 * topic ids 2001 to 2010. Static BaseApplication fields are reset before each test, so one switch
 * does not carry into the next.
 */
package com.solrano.sjbj;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.sjbj.adapter.TopicAdapter;
import com.solrano.sjbj.db.VisitHistory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Switching forum (ChoosePhoneAct, ForumListAct) and the model search (SearchAct type 1). */
public class SwitchForumTest extends AppTest {
	static final int CHOOSE = R.id.phone_ace_list_switch_type_id, FORUMS = R.id.phone_ace_list_b2_public_id,
			NAME = R.id.ace_post_title_text_id, FOUND = R.id.search_key_word_list, BTN = R.id.flea_market_transaction_btn_id;
	/**
	 * The ten topic ids expected for the Aurora A1 forum, in the order its TopicAdapter holds
	 * them.
	 */
	static final List<Integer> A1 = asList(2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010);

	@Before
	public void reset() {
		BaseApplication.isChangeForum = false;
		BaseApplication.bundles = null;
	}

	static View row(Activity a, int list, int pos) {
		ListView lv = (ListView) a.findViewById(list);
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts (view id) of a list's rows, once it has some. */
	static List<String> rows(Activity a, int list, int id) throws Exception {
		final ListView lv = (ListView) a.findViewById(list);
		// Ready once the adapter holds more items than footers, meaning at least one real row. The
		// loop reads only the items before the footers, which come last in a ListView's adapter.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getFooterViewsCount());
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			r.add(((TextView) row(a, list, i).findViewById(id)).getText().toString());
		return r;
	}

	/** Topic ids the screen's TopicAdapter holds once its read is over. */
	static List<Integer> topics(final Activity a) throws Exception {
		// Reads the screen's private adapter, isreading and isover fields by reflection. && binds
		// tighter than ||, so the wait ends when an adapter exists and no read is running, or when
		// isover alone is true.
		waitFor(() -> ReflectionHelpers.getField(a, "adapter") != null && !(Boolean) ReflectionHelpers.getField(a, "isreading")
				|| (Boolean) ReflectionHelpers.getField(a, "isover"));
		TopicAdapter ad = ReflectionHelpers.getField(a, "adapter");
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) ids.add(ad.getItem(i).topicid);
		return ids;
	}

	/** A pick started DefaultAct; its tab HomeAct, started as the TabHost starts it, shows the picked forum. */
	static HomeAct switched(Activity from) {
		// getNextStartedActivity consumes the DefaultAct intent, so a later check in the same test
		// looks at the next started activity.
		assertEquals(DefaultAct.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		return start(HomeAct.class, null);
	}

	/** The pick switched to Aurora A1: its topics, and its name on the switch button. */
	static void switchedToA1(Activity from) throws Exception {
		HomeAct home = switched(from);
		assertEquals(A1, topics(home));
		assertEquals("Aurora A1", text(home, R.id.include_head_btn_swtich_phone_type));
	}

	static ChoosePhoneAct choose() throws Exception {
		HomeAct home = start(HomeAct.class, null);
		home.findViewById(R.id.phone_ace_layou_stwitch_id).performClick();
		ChoosePhoneAct c = next(home, ChoosePhoneAct.class);
		assertEquals(asList("最近访问", "高手论坛50强", "Aurora", "Brisk", "Comet"), rows(c, CHOOSE, R.id.phone_ace_switch_item_text_id));
		return c;
	}

	@Test
	public void switchesViaBrand() throws Exception {
		ChoosePhoneAct choose = choose();
		// Row 2 is the first brand, Aurora, after the recent-visits and top-fifty rows.
		row(choose, CHOOSE, 2).performClick();
		ForumListAct brand = next(choose, ForumListAct.class);
		assertEquals(asList("Aurora A1", "Aurora A2"), rows(brand, FORUMS, NAME));
		row(brand, FORUMS, 0).performClick();
		switchedToA1(brand);
		assertEquals(20001, BaseApplication.currentForumId);
	}

	@Test
	public void topFiftyAndRecentVisits() throws Exception {
		ChoosePhoneAct choose = choose();
		row(choose, CHOOSE, 1).performClick();
		ForumListAct top = next(choose, ForumListAct.class);
		assertEquals(asList("手机报价", "Aurora A1"), rows(top, FORUMS, NAME).subList(0, 2));
		row(top, FORUMS, 1).performClick();
		row(top, FORUMS, 0).performClick();
		row(top, FORUMS, 1).performClick(); // visited again: kept once, newest first
		switchedToA1(top);
		row(choose, CHOOSE, 0).performClick();
		assertEquals(asList("Aurora A1", "手机报价"), rows(next(choose, ForumListAct.class), FORUMS, NAME));
	}

	@Test
	public void clearsRecentVisits() throws Exception {
		// Seeds a single visit for forum 20001 directly in VisitHistory, so the history list
		// starts with exactly that entry.
		new VisitHistory(app()).addVisitForumLog(20001, "Aurora A1", 12, 15);
		ChoosePhoneAct choose = choose();
		row(choose, CHOOSE, 0).performClick();
		ForumListAct his = next(choose, ForumListAct.class);
		assertEquals(asList("Aurora A1"), rows(his, FORUMS, NAME));
		his.findViewById(R.id.clear_history_layout).performClick();
		// Confirms the clear in the dialog. The forum list must be hidden immediately, without
		// reopening the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.ace_white_dialog_positive_btn).performClick();
		assertEquals(View.GONE, his.findViewById(FORUMS).getVisibility());
		row(choose, CHOOSE, 0).performClick();
		final ForumListAct again = next(choose, ForumListAct.class);
		// A history screen opened after the clear has nothing to list, so it must show the error
		// layout with the nothing-visited text.
		waitFor(() -> again.findViewById(R.id.show_error_status_layout).getVisibility() == View.VISIBLE);
		assertEquals(again.getString(R.string.ace_text_sorry_nothing_visit), text(again, R.id.show_error_status_text));
	}

	@Test
	public void usesMyPhonesForum() throws Exception {
		// The default WebView user agent contains Aurora A1, which choose must match to that
		// model's forum.
		ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 4.0; Aurora A1 Build/X)");
		ChoosePhoneAct choose = choose();
		// The phone-type text reads 暂无信息 until the own-model button has been used once.
		assertEquals("暂无信息", text(choose, R.id.ace_text_phone_type_id));
		choose.findViewById(R.id.ace_btn_stwitch_type_id).performClick();
		switchedToA1(choose);
		// After the switch, a new choose screen must show the model name in that text.
		assertEquals("Aurora A1", text(choose(), R.id.ace_text_phone_type_id));
	}

	@Test
	public void searchesModel() throws Exception {
		ChoosePhoneAct choose = choose();
		choose.findViewById(R.id.ace_edit_search_type_id).performClick();
		final SearchAct s = next(choose, SearchAct.class);
		((TextView) s.findViewById(R.id.search_head_results)).setText("zzz");
		s.findViewById(R.id.flea_shoot_btn_search_id).performClick();
		waitFor(() -> "抱歉,没有找到机型".equals(text(s, R.id.show_error_status_text)));
		((TextView) s.findViewById(R.id.search_head_results)).setText("a");
		s.findViewById(R.id.flea_shoot_btn_search_id).performClick();
		assertEquals(asList("Aurora A1", "Aurora A2"), rows(s, FOUND, BTN));
		row(s, FOUND, 0).findViewById(BTN).performClick();
		switchedToA1(s);
	}
}
