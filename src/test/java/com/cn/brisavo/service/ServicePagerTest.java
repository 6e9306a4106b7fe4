/*
 * Drives the services tab of MainActivity against an HTTP backend. The static service helper
 * publishes services with multipart fields. Each test then calls openTab, waits for the list to
 * hold the posted titles, and checks row texts, the type panel, the sex and city buttons and the
 * map markers. Before each test, ServicePager's static type and sex filters are blanked by
 * reflection, so no choice from an earlier test applies.
 */
package com.cn.brisavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.main.MainActivity;
import com.cn.brisavo.service.tool.CityListActivity;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.view.PullToZoomListView;
import com.cn.britenia.hq.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ServicePagerTest extends AppTestBase {
	private MainActivity main;
	private View pager;
	private ListView list;

	/** Makes a service as the publish screen posts it, with an album and a skill picture; answers its serverId. */
	static String service(String userId, String title, String city, String itemId) throws Exception {
		File picture = File.createTempFile("t9-", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		RequestParams params = new RequestParams();
		// Name and value pairs, read two at a time below; the first test reads the fixed price and
		// place back from a row.
		String[] fields = { "userId", userId, "title", title, "itemId", itemId, "price", "30元/小时", "city", city,
				"locationDesc", "科技园", "latitude", "22.5", "longitude", "113.9" };
		for (int i = 0; i < fields.length; i += 2) {
			params.addBodyParameter(fields[i], fields[i + 1]);
		}
		params.addBodyParameter("album", picture);
		params.addBodyParameter("skill", picture);
		// A one-element array lets the anonymous callback hand back the answer, since it cannot
		// assign a local variable.
		String[] msg = { null };
		new HttpUtils().send(HttpRequest.HttpMethod.POST, ContentValue.PUBLISHSERVER, params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> info) {
				msg[0] = info.result;
			}

			public void onFailure(HttpException error, String m) {
			}
		});
		// The answer comes only through the callback, so the method waits for it before asking for
		// the serverId.
		waitFor(() -> msg[0] != null);
		// Entry 0 of the owner's services is taken as the one just posted, so the list must put
		// the newest first.
		return post("/mobile/server/myServer", "userId", userId).getJSONArray("data").getJSONObject(0).getString("serverId");
	}

	/** The text of a TextView in a view or an activity. */
	static String text(Object in, int id) {
		// An activity is searched from its window's decor view; any other argument must be a View.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The Intent the activity started, checked to open c. */
	static Intent started(Activity from, Class<?> c) {
		Intent intent = next(from);
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Before
	public void allServices() throws Exception {
		for (String filter : new String[] { "itemId", "sex" }) {
			// Both fields are static, so set(null, ...) writes them without an instance.
			Field f = ServicePager.class.getDeclaredField(filter);
			f.setAccessible(true);
			f.set(null, "");
		}
	}

	private void openTab() throws Exception {
		located();
		main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_service).performClick();
		Field pagers = MainActivity.class.getDeclaredField("pagers");
		pagers.setAccessible(true);
		// Entry 1 of MainActivity's private pagers list is taken as the services pager; its root
		// view holds the list, the filter buttons and the type panel.
		pager = ((List<ServicePager>) pagers.get(main)).get(1).getRootView();
		list = pager.findViewById(R.id.listView);
	}

	/** The rows the list knows of, under the map header. */
	private List<View> rows() {
		List<View> rows = new ArrayList<>();
		// Starts at 1 because position 0 is the map header. Each row is built anew with no view to
		// reuse, so it shows the adapter's current data.
		for (int i = 1; i < list.getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (View row : rows()) {
			titles.add(text(row, R.id.serviceName));
		}
		return titles;
	}

	/** Which of the type panel, the ok / cancel bar, the list and the tabs show. */
	private String shown() {
		// The ok / cancel bar and the tabs belong to MainActivity, not the pager.
		View[] views = { pager.findViewById(R.id.choose_type), main.findViewById(R.id.service_buttom), list,
				main.findViewById(R.id.main_radio) };
		String[] names = { "panel", "bar", "list", "tabs" };
		String shown = "";
		for (int i = 0; i < views.length; i++) {
			// Visible names are joined in array order, and GONE and INVISIBLE both count as
			// hidden. For example, panel and bar give " panel bar", trimmed to "panel bar".
			shown += views[i].getVisibility() == View.VISIBLE ? " " + names[i] : "";
		}
		return shown.trim();
	}

	private int markers() {
		// Counts every overlay on the header's map; the tests expect one per listed row.
		return ((PullToZoomListView) list).getMapView().getMap().getOverlays().size();
	}

	@Test
	public void listsTheFixsCityAndARowOpensItsDetail() throws Exception {
		String owner = newPhone();
		String serverId = service(register(owner), "t9看电影", "广东省 深圳市", "1");
		logIn(newPhone());
		openTab();
		waitFor(() -> titles().contains("t9看电影"));
		// The button shows the city word of the posted "广东省 深圳市".
		assertEquals("深圳市", text(pager, R.id.cityFilterBtn));
		int i = titles().indexOf("t9看电影");
		View row = rows().get(i);
		// The nickname expected is the owner's phone, as no nickname was set.
		assertEquals("30元/小时|看电影|科技园|男|深圳市|0人看过|" + owner,
				String.join("|", text(row, R.id.servicePrice), text(row, R.id.serviceType), text(row, R.id.tv_placeName),
						text(row, R.id.sex), text(row, R.id.location), text(row, R.id.personNum), text(row, R.id.nickName)));
		assertEquals(rows().size(), markers());

		// Position i + 1, because rows() skips the header at 0.
		list.performItemClick(row, i + 1, 0);
		Intent detail = started(main, ServerDetailActivity.class);
		assertEquals(serverId, detail.getStringExtra("serverId"));
		ServerDetailActivity shown = open(ServerDetailActivity.class, detail);
		waitFor(() -> text(shown, R.id.contentText).equals("t9看电影"));
		// Opening the detail must add one view on the server.
		waitFor(() -> watchCount(serverId).equals("1"));
	}

	static String watchCount(String serverId) {
		// Failures of post are rethrown unchecked, so callers need not handle checked exceptions.
		try {
			return post("/mobile/server/queryOneServer", "serverId", serverId).getJSONObject("data").getString("watchCount");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void typePanelPicksATypeOkQueriesCancelOnlyCloses() throws Exception {
		String owner = register(newPhone());
		service(owner, "t9听音乐", "广东省 深圳市", "2");
		service(owner, "t9看电影2", "广东省 深圳市", "1");
		openTab();
		waitFor(() -> titles().contains("t9听音乐") && titles().contains("t9看电影2"));
		pager.findViewById(R.id.serviceTypeFilterBtn).performClick();
		assertEquals("panel bar", shown());
		// Clicks lol, its selected mark, music, then movie; only the last choice may stay marked
		// and name the button.
		pager.findViewById(R.id.lolLayout).performClick();
		pager.findViewById(R.id.lolSelected).performClick();
		pager.findViewById(R.id.musicLayout).performClick();
		pager.findViewById(R.id.movieLayout).performClick();
		assertEquals(View.GONE, pager.findViewById(R.id.musicSelected).getVisibility());
		assertEquals(View.VISIBLE, pager.findViewById(R.id.movieSelected).getVisibility());
		assertEquals("看电影", text(pager, R.id.serviceTypeFilterBtn));
		// Cancel closes without a query: after settle the music service is still listed.
		main.cancel.performClick();
		assertEquals("list tabs", shown());
		settle();
		assertTrue(titles().contains("t9听音乐"));
		// Ok runs the query with the type picked before the cancel, so cancel kept that choice.
		pager.findViewById(R.id.serviceTypeFilterBtn).performClick();
		main.ok.performClick();
		assertEquals("list tabs", shown());
		waitFor(() -> !titles().contains("t9听音乐"));
		assertTrue(titles().contains("t9看电影2"));
		for (View row : rows()) {
			assertEquals("看电影", text(row, R.id.serviceType));
		}
		assertEquals(rows().size(), markers());
	}

	@Test
	public void sexButtonStepsAndQueries() throws Exception {
		String woman = register(newPhone());
		// Only this owner gets sex 0, which the loop below treats as 女; the other owner is
		// expected under 男.
		post("/mobile/consumer/updateInfo", "userId", woman, "sex", "0");
		service(woman, "t9她", "广东省 深圳市", "3");
		service(register(newPhone()), "t9他", "广东省 深圳市", "3");
		openTab();
		waitFor(() -> titles().contains("t9她") && titles().contains("t9他"));
		// Each click moves the label one step from the blank filter: 男, 女, then 全部.
		for (String step : new String[] { "男", "女", "全部" }) {
			pager.findViewById(R.id.sexFilterBtn).performClick();
			assertEquals(step, text(pager, R.id.sexFilterBtn));
			// Her service must show unless the step is 男, and his unless it is 女.
			waitFor(() -> titles().contains("t9她") == !step.equals("男") && titles().contains("t9他") == !step.equals("女"));
		}
	}

	@Test
	public void cityPickQueriesThatCityAndNoMatchShowsTheMessage() throws Exception {
		String owner = register(newPhone());
		service(owner, "t9乌鲁木齐", "新疆 乌鲁木齐市", "4");
		service(owner, "t9深圳", "广东省 深圳市", "4");
		openTab();
		waitFor(() -> titles().contains("t9深圳"));
		// 兰州市 has no service and gives the no-match case.
		for (String city : new String[] { "乌鲁木齐市", "兰州市" }) {
			pager.findViewById(R.id.cityFilterBtn).performClick();
			CityListActivity cities = open(CityListActivity.class, started(main, CityListActivity.class));
			ListView names = cities.findViewById(R.id.city_list);
			for (int i = 0; i < names.getCount(); i++) {
				if (names.getItemAtPosition(i).equals(city)) {
					names.performItemClick(null, i, 0);
				}
			}
			// A pick must close the city list at once.
			assertTrue(cities.isFinishing());
			if (city.equals("兰州市")) {
				waitFor(() -> "暂无匹配的服务".equals(toast()));
			} else {
				waitFor(() -> titles().equals(List.of("t9乌鲁木齐")));
			}
			assertEquals(city, text(pager, R.id.cityFilterBtn));
		}
		// The empty answer must also clear the earlier 乌鲁木齐 row and its marker.
		assertEquals(List.of(), titles());
		assertEquals(0, markers());
	}
}
