/*
 * Robolectric tests of the jobs both roles share: balance and withdrawal, messages, follows,
 * ratings, paying the freight and chat. Each seeds the server through api calls or a settled bill,
 * opens most screens through fromMe with the row's id, waits for the list's adapter to be set and
 * then checks the rows field by field. The chat test switches the logged-in user partway through
 * to see the other side of one conversation.
 */
package com.dranonex.huoyuntong.main.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.ChatActivity;
import com.dranonex.huoyuntong.main.MyBalanceDetailsActivity;
import com.dranonex.huoyuntong.main.PayActivity;
import com.dranonex.huoyuntong.util.MTool;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The jobs both roles share, one test each, started where the user starts them. */
public class CommonJobsTest extends CommonTest {

	@Test
	public void balanceShowsTheSettledBillAsIncome() throws Exception {
		String shipper = register("客户"), driver = register("车主");
		// settledBill returns the order id, which the income row's title must contain.
		String order = settledBill(shipper, driver, "650");
		Activity balance = fromMe(driver, R.id.ll_balance);
		waitFor(() -> list(balance, R.id.lv_details).getAdapter() != null);
		assertEquals("650.00", text(balance, R.id.tv_money));
		View row = row(balance, R.id.lv_details, 0);
		assertEquals("运费收入（订单" + order + "）", text(row, R.id.tv_name));
		assertEquals("+650.00", text(row, R.id.tv_money));
		click(balance, R.id.bt_complain);
		// The withdraw button hands the balance on as an int extra named money; 650 has no
		// fraction to lose.
		Intent withdraw = next(balance);
		assertEquals(MyBalanceDetailsActivity.class.getName(), withdraw.getComponent().getClassName());
		assertEquals(650, withdraw.getIntExtra("money", -1));
	}

	@Test
	public void withdrawLowersTheBalanceAndShowsAnOutflow() throws Exception {
		String driver = register("车主");
		settledBill(register("客户"), driver, "300.50");
		Activity balance = fromMe(driver, R.id.ll_balance);
		waitFor(() -> text(balance, R.id.tv_money).equals("300.50"));
		click(balance, R.id.bt_complain);
		Activity withdraw = start(MyBalanceDetailsActivity.class, next(balance));
		// A 300.50 balance arrives as the int 300, so the withdraw screen shows only the whole
		// part.
		assertEquals("300", text(withdraw, R.id.tv_money));
		type(withdraw, R.id.et_money, "120");
		click(withdraw, R.id.bt_confirm);
		waitFor(withdraw::isFinishing);
		assertEquals("提现成功", toast());
		// Opened again, the page shows 300.50 minus 120, which is 180.50, with the withdrawal in
		// row 0 and the income after it, two rows in all.
		Activity again = fromMe(driver, R.id.ll_balance);
		waitFor(() -> list(again, R.id.lv_details).getAdapter() != null && "180.50".equals(text(again, R.id.tv_money)));
		View row = row(again, R.id.lv_details, 0);
		assertEquals("提现", text(row, R.id.tv_name));
		assertEquals("-120.00", text(row, R.id.tv_money));
		assertEquals(2, list(again, R.id.lv_details).getAdapter().getCount());
	}

	@Test
	public void myMessagesShowDateTimeAndText() {
		String driver = register("车主");
		api("/SendMessage.aspx", "Username", driver, "content", "货主已经确认您中标！");
		api("/SendMessage.aspx", "Username", driver, "content", "货物已送达");
		// The two messages are sent in order, and the later one is expected in row 0.
		Activity news = fromMe(driver, R.id.lay_news);
		waitFor(() -> list(news, R.id.user_news_list).getAdapter() != null);
		assertEquals(2, list(news, R.id.user_news_list).getAdapter().getCount());
		View row = row(news, R.id.user_news_list, 0);
		assertEquals("货物已送达", text(row, R.id.news_content));
		// The date text ends with a space and the time has no seconds; the patterns pin both
		// formats.
		assertTrue(text(row, R.id.news_date), text(row, R.id.news_date).matches("\\d{4}-\\d\\d-\\d\\d "));
		assertTrue(text(row, R.id.news_state), text(row, R.id.news_state).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void peopleIFollowWithRatingsAndUnfollow() {
		String shipper = register("客户"), rated = register("车主"), unrated = register("车主");
		// Only the first driver is rated, with 4, so one row shows a score and four stars and the
		// other the no-score text.
		api("/PJ.aspx", "username", shipper, "Puser", rated, "pf", "4", "ms", "准时");
		api("/AttDriver.aspx", "username", shipper, "Duser", rated);
		api("/AttDriver.aspx", "username", shipper, "Duser", unrated);
		Activity follow = fromMe(shipper, R.id.lay_follow);
		waitFor(() -> list(follow, R.id.user_follow_list).getAdapter() != null);
		assertEquals(2, list(follow, R.id.user_follow_list).getAdapter().getCount());
		View first = row(follow, R.id.user_follow_list, 0);
		assertEquals("王师傅", text(first, R.id.follow_name));
		assertEquals(rated, text(first, R.id.follow_phone));
		assertEquals("4分", text(first, R.id.follow_score));
		assertEquals(4f, ((RatingBar) first.findViewById(R.id.rb_star)).getRating(), 0.01);
		View second = row(follow, R.id.user_follow_list, 1);
		assertEquals("暂无评分", text(second, R.id.follow_score));
		// performClick returns true only when the button has a click listener; the list must then
		// shrink to the unrated driver.
		assertTrue(first.findViewById(R.id.close_follow).performClick());
		waitFor(() -> list(follow, R.id.user_follow_list).getAdapter().getCount() == 1);
		assertEquals(unrated, text(row(follow, R.id.user_follow_list, 0), R.id.follow_phone));
	}

	@Test
	public void myRatingsShowTheRoundedAverageAndEachRating() {
		String shipper = register("客户"), driver = register("车主");
		// Ratings of 5 and 4 average 4.5: the grade text shows 5 after rounding, while the bar
		// keeps 4.5.
		api("/PJ.aspx", "username", shipper, "Puser", driver, "pf", "5", "ms", "很好");
		api("/PJ.aspx", "username", shipper, "Puser", driver, "pf", "4", "ms", "还行");
		Activity assess = fromMe(driver, R.id.lay_evaluate);
		waitFor(() -> list(assess, R.id.lv_assess).getAdapter() != null);
		assertEquals("5分", text(assess, R.id.tv_grade));
		assertEquals(4.5f, ((RatingBar) assess.findViewById(R.id.rb_star)).getRating(), 0.01);
		assertEquals(2, list(assess, R.id.lv_assess).getAdapter().getCount());
		// Row 0 holds the later rating, the 4.
		View row = row(assess, R.id.lv_assess, 0);
		assertEquals("李经理", text(row, R.id.tv_name));
		assertEquals("还行", text(row, R.id.tv_msg));
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.rb_star)).getRating(), 0.01);
		assertTrue(text(row, R.id.tv_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void payingTheFreightAnswersUnpaid() {
		PayActivity pay = start(PayActivity.class, new Intent().putExtra("status", "3").putExtra("bzj", "650.00")
				.putExtra("orderid", "202401010001"));
		// Status 3 is the freight balance; the price text adds the currency sign to the bzj extra
		// exactly as given, so 650.00 keeps its decimals.
		assertEquals("运费尾款", text(pay, R.id.product_subject));
		assertEquals("650.00元", text(pay, R.id.product_price));
		assertEquals("202401010001", text(pay, R.id.tv_orderID));
		click(pay, R.id.pay_but);
		// Without a paid result the screen reports the payment as unfinished, stays open and
		// leaves MTool's number string at 0.
		waitFor(() -> text(pay, R.id.pay_state).equals("支付未完成"));
		assertFalse(pay.isFinishing());
		assertEquals("0", MTool.getNumString());
	}

	@Test
	public void chatShowsTheConversationAndAClickedMessageOpensIt() {
		String shipper = register("客户"), driver = register("车主");
		loggedIn(shipper);
		ChatActivity mine = start(ChatActivity.class, new Intent().putExtra("targetAppKey", driver));
		type(mine, R.id.chat_input_et, "师傅您好，明早八点装货");
		click(mine, R.id.send_msg_btn);
		assertEquals(1, list(mine, R.id.chat_list).getAdapter().getCount());
		loggedIn(driver);
		// The driver's notification click is stood in for by the first message of the single
		// conversation with the shipper; the next started activity is read from the application's
		// shadow, not from an activity's.
		JMessageClient.notificationClicked(Conversation.createSingleConversation(shipper).getAllMessage().get(0));
		settle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(shipper, opened.getStringExtra("targetAppKey"));
		ChatActivity chat = start(ChatActivity.class, opened);
		assertEquals(shipper, text(chat, R.id.tv_title));
		assertEquals("师傅您好，明早八点装货", text(row(chat, R.id.chat_list, 0), R.id.msg_content));
		type(chat, R.id.chat_input_et, "好的");
		click(chat, R.id.send_msg_btn);
		// Sending clears the input and appends the reply to the same list, after the received
		// message.
		assertEquals("", text(chat, R.id.chat_input_et));
		assertEquals(2, list(chat, R.id.chat_list).getAdapter().getCount());
		assertEquals("好的", text(row(chat, R.id.chat_list, 1), R.id.msg_content));
		assertEquals(1, list(chat, R.id.chat_list).getAdapter().getItemViewType(0));	// received
		assertEquals(0, list(chat, R.id.chat_list).getAdapter().getItemViewType(1));	// sent
	}
}
