package com.solrano.common.share;

import static org.junit.Assert.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrano.common.com.Phone;
import com.solrano.common.utils.UMD5;
import com.solrano.sjbj.AppTest;

import org.junit.Test;

/** The share record: at app start the channel code goes to sharerecord.aspx with its check value. */
public class ShareTest extends AppTest {

	/** The newest record the stand-in holds for code, after the app's start. */
	JsonObject recorded(final String code) throws Exception {
		app().onCreate();
		waitFor(() -> last(code) != null);
		return last(code);
	}

	JsonObject last(String code) {
		synchronized (server.state) {
			JsonArray all = server.list("sharerecords");
			for (int k = all.size() - 1; k >= 0; k--)
				if (code.equals(all.get(k).getAsJsonObject().get("scode").getAsString())) return all.get(k).getAsJsonObject();
		}
		return null;
	}

	@Test
	public void channelCodeOfTheAssetThenOfTheStoreReachesTheStandIn() throws Exception {
		DBShareParam store = new DBShareParam(app());
		JsonObject r = recorded("sjbj001");
		assertEquals(UMD5.GetMD5("sjbj001" + Phone.IMEI), r.get("check").getAsString());
		assertEquals("sjbj001", store.getShareParam("solranoShareCode"));

		store.AddShareParam("solranoShareCode", "web42");
		assertEquals(UMD5.GetMD5("web42" + Phone.IMEI), recorded("web42").get("check").getAsString());
	}
}
