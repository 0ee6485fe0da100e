/*
 * Robolectric tests of the shared cart: merging lines for the same item, changing and removing
 * counts, saving and loading again, and keeping a buy-now cart apart from the saved one. Each test
 * starts with the ".cf1" file deleted and no shared instance, so shareCart builds the cart anew.
 */
package com.evralin.bean;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuyCartTest {

	@Before
	public void freshCart() {
		// Without this reset, lines added in an earlier test would show up in the next one through
		// the singleton.
		RuntimeEnvironment.getApplication().deleteFile(".cf1");
		BuyCart.shareCart = null;
	}

	private static ProductBriefInfoBean product(int id, float price) {
		ProductBriefInfoBean bean = new ProductBriefInfoBean();
		bean.setId(id);
		bean.setPrice(price);
		bean.setName("商品" + id);
		return bean;
	}

	/** A product whose type is none of the shop's, e.g. a second line for the same id. */
	private static ProductBriefInfoBean ofAnotherType(int id) {
		// Overriding getType gives a product with the same id but another type. The cart keeps it
		// as its own line, as zeroRemovesEveryLineOfTheId expects.
		ProductBriefInfoBean bean = new ProductBriefInfoBean() {
			@Override
			public Integer getType() {
				return 1;
			}
		};
		bean.setId(id);
		return bean;
	}

	@Test
	public void addingTheSameItemRaisesItsCountAndTheTotals() {
		BuyCart cart = BuyCart.shareCart(RuntimeEnvironment.getApplication());
		cart.addToBuyCart(product(1, 2.5f), 3);
		cart.addToBuyCart(product(1, 2.5f));
		cart.addToBuyCart(product(2, 1.0f), 2);

		assertEquals(2, cart.getCartItems().size());
		// Product 1 was added with 3 and then with 1, so its line holds 4. The item count is 4 + 2
		// = 6, and the money is 4 × 2.5 + 2 × 1.0 = 12.0.
		assertEquals(4, (int) cart.getCartItems().get(0).getNumber());
		assertEquals(6, cart.getCartItemCount());
		assertEquals(12.0f, cart.summaryMoney(), 0.001f);
	}

	@Test
	public void changingTheNumberSetsItAndZeroRemovesTheLine() {
		BuyCart cart = BuyCart.shareCart(RuntimeEnvironment.getApplication());
		cart.addToBuyCart(product(1, 2.0f));
		cart.addToBuyCart(product(2, 3.0f));

		cart.changeNumberOfBuyItem(1, 5);
		assertEquals(5, (int) cart.getCartItems().get(0).getNumber());

		cart.changeNumberOfBuyItem(1, 0);
		assertEquals(1, cart.getCartItems().size());
		assertEquals(Integer.valueOf(2), cart.getCartItems().get(0).getCartItem().getId());

		cart.clear();
		assertTrue(cart.isEmpty());
	}

	@Test
	public void zeroRemovesEveryLineOfTheId() {
		BuyCart cart = BuyCart.shareCart(RuntimeEnvironment.getApplication());
		cart.addToBuyCart(product(1, 2.0f));
		cart.addToBuyCart(ofAnotherType(1));
		assertEquals(2, cart.getCartItems().size());

		cart.changeNumberOfBuyItem(1, 0);
		assertTrue(cart.isEmpty());
	}

	@Test
	public void theCartIsSavedAndLoadedAgain() {
		BuyCart cart = BuyCart.shareCart(RuntimeEnvironment.getApplication());
		cart.addToBuyCart(product(7, 9.9f), 2);

		// Dropping the shared instance makes shareCart load again what the earlier add left
		// behind.
		BuyCart.shareCart = null;
		BuyCart loaded = BuyCart.shareCart(RuntimeEnvironment.getApplication());

		assertEquals(1, loaded.getCartItems().size());
		assertEquals(2, loaded.getCartItemCount());
		assertEquals("商品7", loaded.getCartItems().get(0).getCartItem().getName());
	}

	@Test
	public void aOneItemCartForBuyingNowLeavesTheSavedCartAlone() {
		BuyCart.shareCart(RuntimeEnvironment.getApplication()).addToBuyCart(product(7, 9.9f), 2);
		// A cart built from one BuyItemBean is separate from the shared cart. Clearing its checked
		// items must leave the saved 2 of product 7 in place.
		BuyCart buyNow = new BuyCart(new BuyItemBean(product(8, 1.0f)));
		buyNow.clearCheckedItems(); // as NewOrder does once the order is placed

		BuyCart.shareCart = null;
		assertEquals(2, BuyCart.shareCart(RuntimeEnvironment.getApplication()).getCartItemCount());
	}
}
