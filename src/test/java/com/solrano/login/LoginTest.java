/*
 * Tests sign-in through the app's screens against the ForumServer: from DefaultAct's mine tab to
 * LoginAct with a right and a wrong password, and a saved sign-in whose lxt the server no longer
 * holds. Results are read back through LoginHelper and the static UserBean fields, which AppTest
 * clears after each test.
 */
package com.solrano.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.solrano.common.user.UserBean;
import com.solrano.login.utils.LoginHelper;
import com.solrano.sjbj.AppTest;
import com.solrano.sjbj.DefaultAct;
import com.solrano.sjbj.HomeAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign in (right and wrong password), the stored sign-in rechecked at HomeAct, sign out. */
public class LoginTest extends AppTest {

	/**
	 * Tapping the mine tab while signed out must start LoginAct, or next fails the test; the click
	 * on bt_login only starts the request, so callers wait for its outcome.
	 */
	private LoginAct signInFrom(DefaultAct tabs, String name, String password) {
		tabs.findViewById(com.solrano.sjbj.R.id.include_bottom_btn_mine).performClick();
		LoginAct login = next(tabs, LoginAct.class);
		((EditText) login.findViewById(R.id.enter_login_id)).setText(name);
		((EditText) login.findViewById(R.id.enter_password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	@Test
	public void signInFromTabTwoStoresTheSignIn() throws Exception {
		DefaultAct tabs = start(DefaultAct.class, null);
		final LoginAct login = signInFrom(tabs, "tester", "test123");
		waitFor(() -> login.isFinishing());
		LoginHelper lh = new LoginHelper(app());
		assertTrue(lh.isLogin());
		assertEquals(10001, lh.getUserid());
		assertEquals("lxt10001", lh.getUserLxt());
		assertEquals("测试员", lh.getNick());
		// A successful sign-in fills the static UserBean fields as well as the values LoginHelper
		// stores.
		assertEquals(10001, UserBean.userid);
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		DefaultAct tabs = start(DefaultAct.class, null);
		final LoginAct login = signInFrom(tabs, "tester", "nope");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(new LoginHelper(app()).isLogin());
	}

	@Test
	public void staleSignInIsSignedOutAtHomeAndSignInOpens() throws Exception {
		signIn("tester", "test123");
		// Changing the lxt on the server makes the saved one stale, so HomeAct's check signs out,
		// clears UserBean and starts LoginAct.
		server.find("users", "userid", 10001).addProperty("lxt", "lxt10001-new");
		HomeAct home = start(HomeAct.class, null);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(LoginAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new LoginHelper(app()).isLogin());
		assertEquals(0, UserBean.userid);
		assertEquals("", UserBean.lxt);
	}
}
