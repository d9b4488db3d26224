/*
 * Checks Car_Goods_DetailActivity as a driver sees it: the fields of a published order, the photo
 * slots and the enlarged photo dialog, and the route in MapActivity. Orders are published with an
 * img value listing upload URLs on the test server. ImageLoader's loading URI for each ImageView
 * shows which photo went into which slot. The last test builds the detail while offline, then
 * points the app back at the server and resumes it to see the data arrive late.
 */
package com.dranonex.huoyuntong.main.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.MapActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The cargo detail, its photos and the route map. */
public class CarGoodsTest extends CarTest {

	@Test
	public void cargoDetailShowsOrderPhotosAndRoute() {
		String shipper = shipper("公司"), p = product("钢管");
		// Four URLs joined by a comma and a space, which the detail must split into separate
		// photos.
		String u = server.base() + "/upload/", img = u + "1.jpg, " + u + "2.jpg, " + u + "3.jpg, " + u + "4.jpg";
		String id = publish(shipper, p, "客户出价", "1500", "img", img);
		driver(false);
		Car_MainActivity home = start(Car_MainActivity.class);
		waitFor(() -> row(home, p) >= 0);
		rowView(home, p).findViewById(R.id.ll_click).performClick();
		Intent open = next(home);
		// The row passes the order id and the shipper as orderid and mpeople, and the detail is
		// started with them.
		assertEquals(id, open.getStringExtra("orderid"));
		assertEquals(shipper, open.getStringExtra("mpeople"));
		Car_Goods_DetailActivity d = start(Car_Goods_DetailActivity.class, open);
		waitFor(() -> p.equals(text(d, R.id.goods_name)));
		assertEquals("南京市玄武区中山路1号", text(d, R.id.start_addr));
		assertEquals("杭州市西湖区文三路2号", text(d, R.id.end_addr));
		assertEquals("2030-01-02 08:00", text(d, R.id.out_time));
		assertEquals("2030-01-03 18:00", text(d, R.id.arrive_time));
		assertFalse(text(d, R.id.stop_time).isEmpty());
		assertEquals("纸箱", text(d, R.id.goods_type));
		assertEquals("20", text(d, R.id.goods_num));
		assertEquals("10吨", text(d, R.id.goods_weight));
		assertEquals("12.5", text(d, R.id.car_size));
		assertEquals("栏板", text(d, R.id.car_type));
		assertEquals("1500元", text(d, R.id.kh_price));
		assertEquals(View.VISIBLE, d.findViewById(R.id.kh_but).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.cz_but).getVisibility());
		// With four photos, the second to fourth slots and the second row show, while the fifth
		// slot stays hidden.
		for (int pic : new int[] {R.id.iv_pic2, R.id.iv_pic3, R.id.iv_pic4, R.id.ll2}) {
			assertEquals(View.VISIBLE, d.findViewById(pic).getVisibility());
		}
		assertEquals(View.GONE, d.findViewById(R.id.iv_pic5).getVisibility());

		click(d, R.id.iv_pic2);
		Dialog photo = ShadowDialog.getLatestDialog();
		ImageView big = (ImageView) photo.findViewById(R.id.iv_image);
		// Tapping a photo enlarges that same photo in a dialog 50 pixels narrower than the screen;
		// tapping the image closes it.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(big).startsWith(u + "2.jpg"));
		assertEquals(d.getResources().getDisplayMetrics().widthPixels - 50, photo.getWindow().getAttributes().width);
		big.performClick();
		assertFalse(photo.isShowing());

		click(d, R.id.look_map);
		Intent route = next(d);
		assertEquals(MapActivity.class.getName(), route.getComponent().getClassName());
		MapActivity map = start(MapActivity.class, route);
		// The distance arrives later, so the test waits for the unit before checking that it is a
		// whole number of kilometres.
		waitFor(() -> text(map, R.id.tv_distance).endsWith("公里"));
		assertTrue(text(map, R.id.tv_distance).matches("\\d+公里"));
	}

	@Test
	public void detailWithoutAddressesCountOrSeveralPhotos() {
		String shipper = shipper("个人"), photo = server.base() + "/upload/only.jpg";
		// An empty count hides goods_num; with no addresses, the map only shows a toast and leaves
		// the distance blank.
		String id = publish(shipper, product("棉花"), "客户出价", "800", "sl", "", "caddress", "", "daddress", "", "img", photo);
		driver(false);
		Car_Goods_DetailActivity d = detail(id, shipper);
		assertEquals(View.GONE, d.findViewById(R.id.goods_num).getVisibility());
		// A single URL without a comma still fills the first slot and opens in the dialog.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) d.findViewById(R.id.iv_pic1)).startsWith(photo));
		click(d, R.id.iv_pic1);
		ImageView big = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(big).startsWith(photo));

		click(d, R.id.look_map);
		MapActivity map = start(MapActivity.class, next(d));
		assertEquals("暂无位置信息", toast());
		settle();
		assertEquals("", text(map, R.id.tv_distance));
	}

	@Test
	public void theFirstPhotoTappedBeforeTheDetailCameAndABracketedList() {
		String shipper = shipper("个人"), u = server.base() + "/upload/";
		String id = publish(shipper, product("木材"), "客户出价", "600", "img", "[" + u + "a.jpg, " + u + "b.jpg]");
		driver(false);
		// The detail comes up offline with no data, and tapping the first photo at that point must
		// not crash.
		offline();
		ActivityController<Car_Goods_DetailActivity> screen = Robolectric.buildActivity(Car_Goods_DetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), Car_Goods_DetailActivity.class).putExtra("orderid", id)
						.putExtra("mpeople", shipper)).setup();
		Car_Goods_DetailActivity d = screen.get();
		settle();
		click(d, R.id.iv_pic1);
		// Sets hyt.server to the test server; the pause and resume then make the detail load its
		// data.
		System.setProperty("hyt.server", server.base());
		screen.pause().resume();
		waitFor(() -> !text(d, R.id.goods_name).isEmpty());
		String second = ImageLoader.getInstance().getLoadingUriForView((ImageView) d.findViewById(R.id.iv_pic2));
		// A list wrapped in square brackets loses them: the second photo's URI is b.jpg with no
		// closing bracket.
		assertTrue(second, second.startsWith(u + "b.jpg") && !second.contains("]"));
	}
}
