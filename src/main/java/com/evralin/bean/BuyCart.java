/*
 * Shopping cart kept as a list of BuyItemBean lines, one per distinct item id and type pair, each
 * with a quantity and a chosen flag. shareCart(Context) builds the shared cart once and loads the
 * saved list from the cache file. Every mutating method then goes through commitChange, which
 * saves the list only for that shared cart and always posts the cart-changed notification through
 * NotificationCenter. Money, quantity and weight totals are recomputed from the list on each call,
 * over all lines or over the chosen ones only.
 */
package com.evralin.bean;

import android.content.Context;

import com.evralin.beanManger.ManagerCenter;
import com.evralin.global.Constant;
import com.evralin.tools.FormatUtil;
import com.evralin.util.NotificationCenter;
import com.evralin.util.SerializeUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BuyCart implements Serializable {
	private static final long serialVersionUID = -2080511705546571347L;
	/**
	 * Never null after construction: an empty list replaces it when nothing could be read.
	 */
	private List<BuyItemBean> buyCartItemList = null;
	static BuyCart shareCart;
	private static Context mContext;
	DecimalFormat format = new DecimalFormat("####0.##");

	private static final String TAG = "BuyCart";

	private List<OnChangedListener> onChangedListeners;

	/**
	 * Reads mContext, so that field must be set before this runs; shareCart(Context) does that.
	 */
	private BuyCart() {
		if (null != mContext) {
			buyCartItemList = (List<BuyItemBean>) SerializeUtil.read(Constant.file.FILENAME_CACHE_BUYCART, mContext);
		}
		if (null == buyCartItemList) {
			buyCartItemList = new ArrayList<BuyItemBean>();
		}
		onChangedListeners = new LinkedList<BuyCart.OnChangedListener>();
	}

	/**
	 * Standalone one-item cart, not loaded from disk nor saved to ".cf1".
	 */
	public BuyCart(BuyItemBean currentBuyBean) {
		buyCartItemList = new ArrayList<BuyItemBean>();
		onChangedListeners = new LinkedList<BuyCart.OnChangedListener>();
		buyCartItemList.add(currentBuyBean);
	}

	/**
	 * The Context is stored only on the first call; later calls return the same cart and ignore
	 * their argument.
	 */
	public static BuyCart shareCart(Context context) {
		if (shareCart == null) {
			mContext = context;
			shareCart = new BuyCart();
		}
		return shareCart;
	}

	/**
	 * Returns null until shareCart(Context) has run once.
	 */
	public static BuyCart shareCart() {
		return shareCart;
	}

	/**
	 * Returns the live list, so changes made through it are neither saved nor announced until the
	 * next commitChange.
	 */
	public List<BuyItemBean> getCartItems() {
		return buyCartItemList;
	}

	// 获取所有商品的简要信息
	public List<InventoryBean> getInventoryBeans() {
		List<InventoryBean> inventoryBeans = new ArrayList<InventoryBean>();
		for (BuyItemBean buyItemBean : buyCartItemList) {
			// One entry per line, in cart order.
			inventoryBeans.add(buyItemBean.getInventoryBean());
		}
		return inventoryBeans;
	}

	/**
	 * 购物车中是否存在此物品
	 * 
	 * @param cartItem
	 * @return 返回物品在购物车中的位置，-1表示不存在
	 */
	public int isExist(ICartItem cartItem) {
		for (int i = 0; i < buyCartItemList.size(); i++) {
			BuyItemBean buyitem_element = buyCartItemList.get(i);
			if (cartItem.getId().equals(buyitem_element.getCartItem().getId() // 商品id一致
					) && cartItem.getType().equals(buyitem_element.getCartItem().getType())) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 添加一项物品，默认数量为1
	 * 
	 * @param cartItem
	 */
	public void addToBuyCart(ICartItem cartItem) {
		addToBuyCart(cartItem, 1);
	}

	private void commitChange() {
		// The identity check keeps carts built with the public constructor off disk, but they
		// still post the shared notification below.
		if (mContext != null && this == shareCart) {
			SerializeUtil.write(Constant.file.FILENAME_CACHE_BUYCART, buyCartItemList, mContext);
		}
		tryNotifyChanged();
	}

	/**
	 * 添加一项物品
	 * 
	 * @param cartItem
	 * @param add
	 *            物品的添加数量
	 */
	public void addToBuyCart(ICartItem cartItem, int add) {
		// Example: adding an item already held with quantity 2, with add 3, leaves one line at 5;
		// a new item gets its own line with quantity add.
		int itemIndex = isExist(cartItem);
		if (itemIndex >= 0) { // 存在
			// 购物项一致，则添加数量
			BuyItemBean buyitem = buyCartItemList.get(itemIndex);
			buyitem.setNumber(buyitem.getNumber() + add);
		} else { // 不存在，则添加购物车商品
			BuyItemBean bean = new BuyItemBean(cartItem);
			bean.setNumber(add);
			buyCartItemList.add(bean);
		}
		commitChange();
	}

	/**
	 * 计算购物车商品的总额
	 * 
	 * @return
	 */
	public float summaryMoney() {
		float totalmoney = 0.0f;

		if (buyCartItemList.size() > 0) {
			for (int i = 0; i < buyCartItemList.size(); i++) {
				BuyItemBean buyitem_element = buyCartItemList.get(i);
				// Example: lines priced 2.5 x 3 and 4 x 1 give 7.5 + 4 = 11.5.
				totalmoney += buyitem_element.getCartItem().getPrice() * buyitem_element.getNumber();
			}
		}
		return totalmoney;
	}

	/**
	 * 已选中商品总额
	 * 
	 * @return
	 */
	public float summaryCheckedItemMoney() {
		float totalmoney = 0.0f;

		if (buyCartItemList.size() > 0) {
			for (int i = 0; i < buyCartItemList.size(); i++) {
				BuyItemBean buyitem_element = buyCartItemList.get(i);
				if (buyitem_element.isChoosen()) {
					totalmoney += buyitem_element.getCartItem().getPrice() * buyitem_element.getNumber();
				}
			}
		}
		return totalmoney;
	}

	/**
	 * 已选中商品数量
	 * 
	 * @return
	 */
	public int getCheckItemNum() {
		int num = 0;
		if (buyCartItemList.size() == 0) {
			return num;
		}
		for (BuyItemBean bean : buyCartItemList) {
			if (bean.isChoosen()) {
				// Sums quantities, not lines: two chosen lines of 2 and 3 give 5.
				num += bean.getNumber();
			}
		}
		return num;
	}

	/**
	 * Matches on id only, ignoring type. A count of 1 or more is set on every line with that id,
	 * and 0 or less removes every such line. Saves even when nothing matched.
	 */
	public void changeNumberOfBuyItem(Integer commodityid, int count) {
		if (buyCartItemList.size() > 0) {
			for (int i = 0; i < buyCartItemList.size(); i++) {
				BuyItemBean buyitem_element = buyCartItemList.get(i);
				if (commodityid.equals(buyitem_element.getCartItem().getId())) {
					if (count >= 1) {
						buyitem_element.setNumber(count);
					}
					if (count <= 0) // 删除元素
						buyCartItemList.remove(i--);
				}
			}
		}
		commitChange();
	}

	public void changeNumberOfBuyItem(ICartItem cartItem, int count) {
		changeNumberOfBuyItem(cartItem.getId(), count);
	}

	/**
	 * 通过cartItem移除商品
	 * 
	 * @param cartItem
	 */
	public void removeItemFromBuyCartByCartItem(ICartItem cartItem) {
		for (int i = 0; i < buyCartItemList.size(); i++) {
			BuyItemBean buyitem_element = buyCartItemList.get(i);
			// Only the first line matching both id and type is removed, and the list is saved even
			// if nothing matched.
			if (cartItem.getId().equals(buyitem_element.getCartItem().getId()) && cartItem.getType().equals(buyitem_element.getCartItem().getType())) {
				buyCartItemList.remove(buyitem_element);
				break;
			}
		}
		commitChange();
	}

	public void clear() {
		buyCartItemList.clear();
		commitChange();
	}

	public boolean isEmpty() {
		if (buyCartItemList.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	private void tryNotifyChanged() {
		NotificationCenter.defaultCenter().postNotification(ManagerCenter.buyCartChangedNotification);
	}

	public void addOnChangedListener(OnChangedListener onChangedListener) {
		onChangedListeners.add(onChangedListener);
	}

	public int getCartItemCount() {
		int cnt = 0;
		for (BuyItemBean item : buyCartItemList) {
			cnt += item.getNumber();
		}
		return cnt;
	}

	public float getAllCartItemWeight() {
		float weight = 0;
		for (BuyItemBean item : buyCartItemList) {
			weight += item.getTotalWeight();
		}
		return weight;
	}

	public String getFormatWeight() {
		float weight = getAllCartItemWeight();
		return FormatUtil.getFormatWeight(weight);
	}

	public float getCheckedItemWeight() {
		float weight = 0;
		for (BuyItemBean item : buyCartItemList) {
			if (item.isChoosen()) {
				weight += item.getTotalWeight();
			}
		}
		return weight;
	}

	public String getCheckedFormatWeight() {
		float weight = getCheckedItemWeight();
		return FormatUtil.getFormatWeight(weight);
	}

	public List<BuyItemBean> getCheckedItems() {
		List<BuyItemBean> list = new ArrayList<BuyItemBean>();
		for (BuyItemBean item : buyCartItemList) {
			if (item.isChoosen()) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 删除选中商品
	 */
	public void clearCheckedItems() {
		List<BuyItemBean> items = new ArrayList<BuyItemBean>();
		// Matches are gathered first and removed afterwards, because removing inside the for-each
		// loop would throw ConcurrentModificationException.
		for (BuyItemBean item : buyCartItemList) {
			if (item.isChoosen()) {
				items.add(item);
			}
		}
		buyCartItemList.removeAll(items);
		commitChange();
	}

	/**
	 * 设置全部选中状态
	 * 
	 * @param isChecked
	 */
	public void setAllItemChecked(boolean isChecked) {
		for (BuyItemBean item : buyCartItemList) {
			item.setChoosen(isChecked);
		}
		// Saving here also persists the chosen flags.
		commitChange();
	}

	public static interface OnChangedListener {
		public void onChanged(BuyCart cart);
	}

}
