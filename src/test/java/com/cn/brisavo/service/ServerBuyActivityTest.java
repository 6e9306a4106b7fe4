/*
 * Covers the buy screen for a service that another user posted. The buy helper creates the service
 * for a new owner and logs in a new buyer. It checks that the buy button starts nothing before the
 * detail loads, then opens the buy screen from the loaded detail. One test checks that the total
 * follows the count and that a picked date and time is written back as text. The other checks
 * confirm's refusals, the low-balance path to the pay screen, and a successful order that then
 * appears in the buyer's purchases.
 */
package com.cn.brisavo.service;

import static com.cn.brisavo.service.ServicePagerTest.started;
import static com.cn.brisavo.service.ServicePagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.me.MyBuyServerActivity;
import com.cn.brisavo.pay.PayInputActivity;
import com.cn.britenia.hq.R;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServerBuyActivityTest extends AppTestBase {
	/**
	 * Set by buy to the logged-in buyer's id, so the order test can top up that account and query
	 * its orders.
	 */
	private String buyer;

	/** A buyer opens a 30元/小时 service's detail and taps buy. */
	private ServerBuyActivity buy(String title) throws Exception {
		String serverId = ServicePagerTest.service(register(newPhone()), title, "广东省 深圳市", "9");
		buyer = logIn(newPhone());
		Intent opening = new Intent().putExtra("serverId", serverId);
		// Only created, without the wait that detail() performs, so no service data has loaded
		// when its button is clicked.
		ServerDetailActivity early = Robolectric.buildActivity(ServerDetailActivity.class, opening).create().get();
		early.findViewById(R.id.optionBtn).performClick(); // before the detail arrives: nothing to buy yet
		assertNull(next(early));
		ServerDetailActivity detail = ServerDetailActivityTest.detail(serverId);
		detail.findViewById(R.id.optionBtn).performClick();
		return open(ServerBuyActivity.class, started(detail, ServerBuyActivity.class));
	}

	@Test
	public void countGivesTheTotalAndTheReserveTimeIsWrittenBack() throws Exception {
		ServerBuyActivity buy = buy("t9买");
		assertEquals("t9买|30元/小时|0元", String.join("|", text(buy, R.id.serviceName), text(buy, R.id.servicePrice),
				text(buy, R.id.totalValue)));
		EditText count = buy.findViewById(R.id.serverCount);
		count.setText("3");
		// The total is the count times the hourly price: 3 × 30 gives 90元. An empty count shows 0元
		// rather than failing.
		assertEquals("90元", text(buy, R.id.totalValue));
		count.setText("");
		assertEquals("0元", text(buy, R.id.totalValue));

		buy.findViewById(R.id.reserveTimeLayout).performClick();
		ChooseDataActivity choose = open(ChooseDataActivity.class, started(buy, ChooseDataActivity.class));
		((DatePicker) choose.findViewById(R.id.dp_date)).updateDate(2030, 0, 2);
		((TimePicker) choose.findViewById(R.id.tp_time)).setHour(9);
		((TimePicker) choose.findViewById(R.id.tp_time)).setMinute(5);
		choose.findViewById(R.id.tv_right).performClick();
		assertTrue(choose.isFinishing());
		// updateDate takes a zero-based month, so 0 is written as 1月; hour 9 and minute 5 appear
		// without padding as 9时5分.
		assertEquals("2030年1月2日 9时5分", text(buy, R.id.reserveTime));
	}

	@Test
	public void confirmRefusesNoCountAndAShortBalanceThenOrders() throws Exception {
		ServerBuyActivity visit = buy("t9下单");
		visit.findViewById(R.id.reserveTimeLayout).performClick(); // a time picked on an earlier visit
		open(ChooseDataActivity.class, started(visit, ChooseDataActivity.class)).findViewById(R.id.tv_right).performClick();
		// A second buy screen is opened with the same intent. The empty serverTime checked at the
		// end shows that the earlier visit's time did not carry into this order.
		ServerBuyActivity buy = open(ServerBuyActivity.class, visit.getIntent());
		EditText count = buy.findViewById(R.id.serverCount);
		count.setText("");
		buy.findViewById(R.id.confirmIndent).performClick();
		assertEquals("请输入购买数量", toast());
		count.setText("0");
		buy.findViewById(R.id.confirmIndent).performClick();
		assertEquals("数量必须大于0", toast());

		count.setText("2");
		buy.findViewById(R.id.confirmIndent).performClick();
		// Two hours at 30 costs 60元, more than the buyer holds at this point, so a toast appears
		// and the pay screen is started.
		waitFor(() -> "抱歉,您的余额不足.请先去充值再来购买服务吧".equals(toast()));
		started(buy, PayInputActivity.class);

		// A balance of exactly 60 covers 2 × 30, so the same confirm now succeeds and closes the
		// screen.
		Backend.setMoney(buyer, 60);
		buy.findViewById(R.id.confirmIndent).performClick();
		waitFor(buy::isFinishing);
		assertEquals("购买成功", toast());
		ListView bought = open(MyBuyServerActivity.class, new Intent()).findViewById(R.id.listView);
		// The purchases list loads asynchronously, so the wait is on its item count.
		waitFor(() -> bought.getCount() == 1);
		assertEquals("t9下单", text(bought.getAdapter().getView(0, null, bought), R.id.serviceName));
		assertEquals("", post("/mobile/server/buyersOrderList", "userId", buyer).getJSONArray("data").getJSONObject(0)
				.getString("serverTime")); // no time picked for this order
	}
}
