/*
 * Robolectric tests of the edge cases under the screens both roles share: balance and withdrawal
 * limits, empty lists, failed loads that must dismiss their spinners, follow rows reused by the
 * list, the payment screen's wording for each status and a paid result, and chat's rules on blank
 * text and separate partners. Most tests seed the server through api calls before opening a
 * screen, so what the screen shows can be compared with known data.
 */
package com.dranonex.huoyuntong.main.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.ChatActivity;
import com.dranonex.huoyuntong.main.MapActivity;
import com.dranonex.huoyuntong.main.MyAssessActivity;
import com.dranonex.huoyuntong.main.MyBalanceDetailsActivity;
import com.dranonex.huoyuntong.main.MyFollowActivity;
import com.dranonex.huoyuntong.main.MyNewsActivity;
import com.dranonex.huoyuntong.main.PayActivity;
import com.dranonex.huoyuntong.util.MTool;

import hyt.pay.PayService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The checks and branches the shared jobs rest on. */
public class CommonChecksTest extends CommonTest {

	/**
	 * Resolves the colour through the activity's own resources, giving the same value the rows are
	 * painted with.
	 */
	private static int colour(Activity a, int res) {
		return a.getResources().getColor(res);
	}

	@Test
	public void balanceWithNothingToWithdrawAndTheColoursOfTheHistory() throws Exception {
		// A new shipper has no balance, so the screen shows the no-balance text and withdrawing
		// only toasts, starting no screen.
		Activity none = fromMe(register("客户"), R.id.ll_balance);
		waitFor(() -> "暂无余额".equals(text(none, R.id.tv_money)));
		click(none, R.id.bt_complain);
		assertEquals("暂无提现金额", toast());
		assertNull(shadowOf(none).getNextStartedActivity());

		String driver = register("车主");
		settledBill(register("客户"), driver, "200");
		// The test requires the withdrawal of the whole 200 to answer errcode 0, leaving a balance
		// of zero.
		assertEquals("0", api("/AmountTX.aspx", "username", driver, "je", "200").getString("errcode"));
		Activity spent = fromMe(driver, R.id.ll_balance);
		waitFor(() -> list(spent, R.id.lv_details).getAdapter() != null && !text(spent, R.id.tv_money).isEmpty());
		assertEquals("0.00", text(spent, R.id.tv_money));
		// Row 0 holds the withdrawal and row 1 the income, and each sign is painted in its own
		// colour.
		TextView out = row(spent, R.id.lv_details, 0).findViewById(R.id.tv_money);
		TextView in = row(spent, R.id.lv_details, 1).findViewById(R.id.tv_money);
		assertEquals("-200.00", out.getText().toString());
		assertEquals(colour(spent, R.color.my_balance_color_orange), out.getCurrentTextColor());
		assertEquals(colour(spent, R.color.mediumseagreen), in.getCurrentTextColor());
		// A balance of 0.00 also counts as nothing to withdraw.
		click(spent, R.id.bt_complain);
		assertEquals("暂无提现金额", toast());
		assertNull(shadowOf(spent).getNextStartedActivity());
	}

	@Test
	public void withdrawRefusesWrongAmountsAndShowsTheServersRefusal() throws Exception {
		String driver = register("车主");
		settledBill(register("客户"), driver, "100");
		loggedIn(driver);
		// The withdraw screen is started directly with a limit of 100 in its Intent.
		Activity w = start(MyBalanceDetailsActivity.class, new Intent().putExtra("money", 100));
		// Empty and zero fail the amount check, and 101 is over the 100 limit; resetting the
		// toasts each round means each read sees only that round's toast.
		String[][] refused = {{"", "请输入正确金额"}, {"0", "请输入正确金额"}, {"101", "超出提现最大额度"}};
		for (String[] r : refused) {
			ShadowToast.reset();
			type(w, R.id.et_money, r[0]);
			click(w, R.id.bt_confirm);
			assertEquals(r[1], toast());
		}
		type(w, R.id.et_money, "00");	// passes the screen's checks: the server refuses it
		click(w, R.id.bt_confirm);
		waitForToast("请输入正确金额");
		api("/AmountTX.aspx", "username", driver, "je", "60");	// spent meanwhile: 40 left
		type(w, R.id.et_money, "50");
		click(w, R.id.bt_confirm);
		waitForToast("余额不足");
		// The refused withdrawal keeps the screen open and leaves 40.00 on the server: 100 minus
		// the 60 spent, with the 50 never taken.
		assertFalse(w.isFinishing());
		assertEquals("40.00", api("/GetAmount.aspx", "username", driver).getString("Amount"));
	}

	@Test
	public void screensSayWhenThereIsNothing() {
		String user = register("车主");
		loggedIn(user);
		MyNewsActivity news = start(MyNewsActivity.class);
		// The news screen toasts and sets no adapter at all; the ratings screen puts its empty
		// text in the grade field and shows zero stars.
		waitForToast("暂无消息");
		assertNull(list(news, R.id.user_news_list).getAdapter());
		ShadowToast.reset();
		MyAssessActivity assess = start(MyAssessActivity.class);
		waitForToast("暂无评价");
		assertEquals("暂无评价", text(assess, R.id.tv_grade));
		assertEquals(0f, ((RatingBar) assess.findViewById(R.id.rb_star)).getRating(), 0.01);
		ShadowToast.reset();
		start(MyFollowActivity.class);
		waitForToast("您还未关注任何人");
	}

	@Test
	public void aLoadThatFailsTakesItsSpinnerAway() {
		loggedIn(register("客户"));
		// Being offline before the follow screen starts makes its load fail; the spinner dialog
		// caught right after starting must be gone once any toast appears.
		offline();
		start(MyFollowActivity.class);
		Dialog follows = ShadowDialog.getLatestDialog();
		waitFor(() -> toast() != null);
		assertFalse(follows.isShowing());
		// The map gets a start but no end address, so the route search fails and its dialog must
		// close as well.
		start(MapActivity.class, new Intent().putExtra("user", "1").putExtra("startc", "南京市").putExtra("start", "胜太路100号"));
		Dialog route = ShadowDialog.getLatestDialog();
		waitForToast("抱歉，未能找到结果");	// no end address was handed on
		assertFalse(route.isShowing());
	}

	@Test
	public void unfollowingTheLastEmptiesTheListAndARowShowsOnlyItsOwnStars() {
		String shipper = register("客户"), rated = register("车主"), unrated = register("车主");
		api("/PJ.aspx", "username", shipper, "Puser", rated, "pf", "3", "ms", "");
		api("/AttDriver.aspx", "username", shipper, "Duser", rated);
		api("/AttDriver.aspx", "username", shipper, "Duser", unrated);
		loggedIn(shipper);
		MyFollowActivity follow = start(MyFollowActivity.class);
		waitFor(() -> list(follow, R.id.user_follow_list).getAdapter() != null);
		ListView list = list(follow, R.id.user_follow_list);
		// getView is asked for position 1 while recycling row 0's view; the unrated driver must
		// not keep row 0's three stars or score.
		View reused = list.getAdapter().getView(1, row(follow, R.id.user_follow_list, 0), list);
		assertEquals("暂无评分", text(reused, R.id.follow_score));
		assertEquals(0f, ((RatingBar) reused.findViewById(R.id.rb_star)).getRating(), 0.01);

		api("/CancelAttDriver.aspx", "username", shipper, "Duser", rated);	// unfollowed elsewhere meanwhile
		// Unfollowing the driver already unfollowed gets the server's refusal; the reused row then
		// unfollows the other one and the list empties.
		row(follow, R.id.user_follow_list, 0).findViewById(R.id.close_follow).performClick();
		waitForToast("您还没有关注该用户");
		reused.findViewById(R.id.close_follow).performClick();
		waitForToast("您还未关注任何人");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void payShowsWhatIsPaidForEachStatus() {
		// Each case holds status, bid and the expected subject; the bid appears only when given,
		// and status 1 without one shows the plain text.
		String[][] cases = {{"0", "", "接单保证金"}, {"1", "1500", "竞价保证金（竞价1500元）"}, {"1", "", "竞价保证金"},
				{"2", "", "发布保证金"}};
		for (String[] c : cases) {
			PayActivity pay = start(PayActivity.class, new Intent().putExtra("status", c[0]).putExtra("bzj", "200")
					.putExtra("jj", c[1]).putExtra("orderid", "202401010002"));
			assertEquals(c[0] + c[1], c[2], text(pay, R.id.product_subject));
			assertEquals("200元", text(pay, R.id.product_price));
		}
	}

	@Test
	public void aPaidPaymentSetsTheFlagAndClosesTheScreen() {
		// Setting the payment service's static paid flag makes the pay button succeed; compare the
		// unpaid case, where MTool's number string stays 0.
		ReflectionHelpers.setStaticField(PayService.class, "paid", true);
		PayActivity pay = start(PayActivity.class, new Intent().putExtra("status", "2").putExtra("bzj", "58")
				.putExtra("orderid", "202401010003"));
		click(pay, R.id.pay_but);
		waitFor(pay::isFinishing);
		assertEquals("0120", MTool.getNumString());
		assertEquals("支付成功", toast());
	}

	@Test
	public void chatSendsNoBlankTextAndKeepsConversationsApart() {
		// Whitespace alone sends nothing; the message sent to b must not appear in the chat with
		// c, nor in c's own chat with a.
		String a = register("客户"), b = register("车主"), c = register("车主");
		loggedIn(a);
		ChatActivity toB = start(ChatActivity.class, new Intent().putExtra("targetAppKey", b));
		type(toB, R.id.chat_input_et, "   ");
		click(toB, R.id.send_msg_btn);
		assertEquals(0, list(toB, R.id.chat_list).getAdapter().getCount());
		type(toB, R.id.chat_input_et, "给B的消息");
		click(toB, R.id.send_msg_btn);
		ChatActivity toC = start(ChatActivity.class, new Intent().putExtra("targetAppKey", c));
		assertEquals(0, list(toC, R.id.chat_list).getAdapter().getCount());
		loggedIn(c);
		assertEquals(0, list(start(ChatActivity.class, new Intent().putExtra("targetAppKey", a)), R.id.chat_list)
				.getAdapter().getCount());
	}
}
