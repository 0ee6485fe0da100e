/*
 * Models a product's selectable properties and its variants, and decides which choices are still
 * possible. Each PropertyInfo keeps a value list and a parallel list of check flags, with at most
 * one flag set through setCheckedAtIndex. A checked value is expressed as a token such as
 * "|color:Red|". Each variant's values string is searched for these tokens, so a variant matches a
 * choice when it contains that choice's token. Clickability, completeness and the chosen variant
 * are all computed from the tokens that getCheckedItems collects.
 */
package com.zennomex.web;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductProperties implements Serializable {
	private static final long serialVersionUID = -7277643416666931766L;

	public static class PropertyInfo implements Serializable {
		String name = "";
		private List<String> values;
		List<Boolean> isChecked;

		public List<String> getPropertyValues() {
			// Ensures the check flags exist before the values are handed out.
			getIsCheckedList();
			return values;
		}

		public String getPropertyValueAtIndex(int index) {
			if (values != null && index < values.size()) {
				return values.get(index);
			}
			return "";
		}

		public String getPropertyName() {
			return name;
		}

		public List<Boolean> getIsCheckedList() {
			// Creates one false flag per value when the flags are missing or empty, so the two
			// lists stay the same length.
			if ((isChecked == null || isChecked.size() == 0) && values != null) {
				isChecked = new ArrayList<Boolean>();
				for (int i = 0; i < values.size(); i++) {
					isChecked.add(false);
				}
			}
			return isChecked;
		}

		public Boolean getIsChecekAtIndex(int index) {
			getIsCheckedList();
			if (isChecked != null && index < isChecked.size()) {
				return isChecked.get(index);
			}
			return false;
		}

		public void setCheckedAtIndex(int index, boolean chekcedStatus) {
			getIsCheckedList();
			if (index < isChecked.size()) {
				//先清空
				for(int i = 0 ; i < isChecked.size(); i ++){
					isChecked.set(i, false);
				}
				isChecked.set(index, chekcedStatus);
			}

		}

		public String getCheckedString() {
			String textString = "";
			getIsCheckedList();
			for (int i = 0; i < isChecked.size(); i++) {
				if (isChecked.get(i)) {
					// Only the first checked value is used; a property named "color" with Blue
					// checked at index 1 gives "|color:Blue|".
					textString += "|" + name + ":" + values.get(i) + "|";
					break;
				}
			}
			return textString;
		}

		public boolean isPropertyChecked() {
			getIsCheckedList();
			for (boolean checkedItem : isChecked) {
				if (checkedItem) {
					return true;
				}
			}
			return false;
		}
	}

	public static class VariantValues implements Serializable {
		String values;

		float price;
		String imagepath;

		public float getPrice() {
			return price;
		}

		int inventorycount;

		public int getInventorycount() {
			return inventorycount;
		}

		public String getValues() {
			return values;
		}

		public int getProduct_id() {
			return product_id;
		}

		int product_id;
		String product_name;

		public String getProduct_name() {
			if (product_name == null) {
				return "";
			}
			return product_name;
		}

		public String getImagePath() {
			if (imagepath == null) {
				imagepath = "";
			}
			return imagepath;
		}
	}

	public int getPropertyCount() {
		if (property == null) {
			return 0;
		}
		return property.size();
	}

	public boolean isPropertyClickable(String currentPropertyName, String currentPropertyValue) {
		boolean result = false;
		// Tokens from every other checked property; the property under test is skipped so that its
		// own current choice does not restrict it.
		List<String> checkedItems = getCheckedItems(currentPropertyName);
		if (checkedItems == null || checkedItems.size() == 0) {
			return true;
		}
		String propertyValueText = "|" + currentPropertyName + ":" + currentPropertyValue + "|";
		// Example: with Red chosen for color, size M is clickable if some variant's string
		// contains both "|color:Red|" and "|size:M|" and its inventory count is above zero.
		for (VariantValues values : variants) {
			int correctItemCount = 0;
			for (String checkedItem : checkedItems) {
				if (values.getValues().contains(checkedItem)) {
					correctItemCount++;
				} else {
					// Stops at the first missing token, so the count equals the list size only
					// when every token is present.
					break;
				}
			}
			if (hasInventoryWithAllProperty(propertyValueText, checkedItems, values, correctItemCount)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private boolean hasInventoryWithAllProperty(String propertyValueText, List<String> checkedItems, VariantValues values, int correctItemCount) {
		return correctItemCount == checkedItems.size() && values.getValues().contains(propertyValueText) && values.getInventorycount() > 0;
	}

	public List<String> getCheckedItems(String notInCludedProperty) {
		List<String> checkedItems = new ArrayList<String>();
		if (property == null || property.size() == 0) {
			return checkedItems;
		}
		for (PropertyInfo info : property) {
			if (!info.isPropertyChecked() || info.getPropertyName().equals(notInCludedProperty)) {
				continue;
			}
			checkedItems.add(info.getCheckedString());
		}
		return checkedItems;
	}

	List<PropertyInfo> property;

	public PropertyInfo getPropertyInfoAtIndex(int index) {
		if (property != null && index < property.size()) {
			return property.get(index);
		}
		return null;
	}

	public PropertyInfo getPropertyByName(String nameString) {
		if (property != null && property.size() != 0) {
			for (PropertyInfo info : property) {
				if (info.getPropertyName().equals(nameString)) {
					return info;
				}
			}
		}
		return null;
	}

	public boolean isProductChoosenProperly() {
		boolean result = false;

		if (property != null) {
			List<String> list = getCheckedItems("");
			// The choice is complete when the number of collected tokens equals the number of
			// properties, meaning each property has a choice.
			if (list.size() == property.size()) {
				result = true;
			}
		}

		return result;
	}

	List<VariantValues> variants;

	/** 获取已经选中属性对应的规格，如果没有返回null */
	public VariantValues getVariantByCheckedItems() {
		if (isProductChoosenProperly()) {
			List<String> list = getCheckedItems("");
			// The order of the variants list decides which variant wins when several contain every
			// token.
			for (VariantValues variant : variants) {
				boolean isFlag = true;
				for (String item : list) {
					if (!variant.getValues().contains(item)) {
						isFlag = false;
						break;
					}
				}

				if (isFlag) {
					return variant;
				}
			}
		}
		return null;
	}
}
