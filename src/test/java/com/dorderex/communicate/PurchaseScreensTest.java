/*
 * Checks that the recharge, gift and buy screens only fill labels and toasts. Picking a recharge
 * option sets the price and year labels, and committing just closes the screen. The single gift
 * opens a buy screen whose button shows a toast. No screen is started by either purchase step.
 */
package com.dorderex.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dorderex.communicate.activity.HotGiftActivity;
import com.dorderex.communicate.activity.PanicBuyActivity;
import com.dorderex.communicate.activity.ReChargeActivity;

/** The recharge, gift and buy screens; they sell nothing. */
public class PurchaseScreensTest extends AppTestBase {

	@Test
	public void rechargeFillsTheLabelsAndBuyingIsNotOffered() {
		ReChargeActivity recharge = Robolectric.buildActivity(ReChargeActivity.class).setup().get();
		click(recharge.getWindow().getDecorView(), R.id.rl_toCharge);
		// Item 5 of the price dialog is the option whose labels are asserted next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("100元", ((TextView) recharge.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("年限:一年", ((TextView) recharge.findViewById(R.id.tv_year)).getText().toString());
		click(recharge.getWindow().getDecorView(), R.id.bt_commit);
		assertTrue(recharge.isFinishing());
		// Nothing queued to start means committing launches no payment screen.
		assertNull(shadowOf(recharge).getNextStartedActivity());

		HotGiftActivity gifts = Robolectric.buildActivity(HotGiftActivity.class).setup().get();
		ListView list = (ListView) gifts.findViewById(R.id.lv_gift_list);
		assertEquals(1, list.getAdapter().getCount());
		// Passing a null view still reaches the item listener with position 0.
		list.performItemClick(null, 0, 0);
		PanicBuyActivity buy = next(gifts, PanicBuyActivity.class);
		click(buy.getWindow().getDecorView(), R.id.bt_buy);
		assertEquals("敬请期待", lastToast());
		assertFalse(buy.isFinishing());
		// The buy button leaves the screen open and queues nothing to start.
		assertNull(shadowOf(buy).getNextStartedActivity());
	}
}
