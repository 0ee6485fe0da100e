/*
 * Holds a product's selectable properties and its stock variants, and tracks the user's choice of
 * at most one value per property. A choice is written as "|name:value|" and matched by substring
 * against each variant's values string. This lets the grid ask which values are still selectable,
 * given the other properties' choices and in-stock variants. It also lets a complete choice be
 * resolved to one variant.
 */
package com.lanletia.web;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductProperties implements Serializable{
	
	private static final long serialVersionUID = -7277643416666931766L;

	List<VariantValues> variants;
	List<PropertyInfo> property;
	//属性值
	public static class PropertyInfo implements Serializable{
		
		private List<String> values;
		
		String name="";
		
		/**
		 * Checked flags that run parallel to values and are built lazily as all false; every
		 * accessor below calls getIsCheckedList first, so the list exists and matches values in
		 * size.
		 */
		List<Boolean> isChecked;
		public List<String> getPropertyValues() {
			getIsCheckedList();
			return values;
		}
		
		public String getPropertyValueAtIndex(int index){
			// An index at or past the end, or missing values, gives an empty string.
			return values!=null&&index<values.size()?values.get(index):"";
		}
		
		public String getPropertyName() {
			return name;
		}
		
		public List<Boolean> getIsCheckedList() {
			// Rebuilt only when missing or empty, so existing choices survive repeated calls.
			if((isChecked==null||isChecked.size()==0)&&values!=null){
				isChecked = new ArrayList<Boolean>();
				for (int i = 0; i < values.size(); i++) {
					isChecked.add(false);
				}
			}
			return isChecked;
		}
		
		public Boolean getIsChecekAtIndex(int index){
			getIsCheckedList();
			return isChecked!=null&&index<isChecked.size()?isChecked.get(index):false;
		}
		
		//设置当前属性值的选择状态
		public void setCheckedAtIndex(int position, boolean isChecked) {
			getIsCheckedList();
			// Out-of-range positions are ignored; otherwise all flags are cleared before one is
			// set, so unchecking a value leaves the property with no choice.
			if(position<this.isChecked.size()){
				for (int i = 0; i < this.isChecked.size(); i++) {
					this.isChecked.set(i, false);
				}
				this.isChecked.set(position, isChecked);
			}
		}
		
		
		public String getCheckedString() {
			String textString = "";
			getIsCheckedList();
			for (int i = 0; i < isChecked.size(); i++) {
				if(isChecked.get(i)){
					textString += "|"+name+":"+values.get(i)+"|";
					// Because only one value can be checked, the first checked value is the whole
					// result; for name color and value red it is "|color:red|", and it is empty
					// when nothing is checked.
					break;
				}
			}
			return textString;
		}

		public boolean isPropertyChecked() {
			getIsCheckedList();
			for(Boolean v:isChecked){
				if(v){
					return true;
				}
			}
			return false;
		}
	}
	
	
	public static class VariantValues implements Serializable{
		float price;
		int inventorycount;
		String values;
		String imagepath;
		int product_id;
		String product_name;
		public float getPrice() {
			return price;
		}
		
		public int getInventorycount() {
			return inventorycount;
		}
		
		public String getValues() {
			return values;
		}
		
		public int getProduct_id() {
			return product_id;
		}
		
		public String getProduct_name() {
			return product_name==null?"":product_name;
		}
		
		public String getImagePath() {
			// Stores the empty string in place of null, whereas getProduct_name above substitutes
			// without storing.
			if(imagepath==null){
				imagepath = "";
			}
			return imagepath;
		}
	}
	
	public int getPropertyCount(){
		return property==null?0:property.size();
	}
	
	/**
	 * Leaves out the queried property's own choice so its sibling values are not blocked by it;
	 * with nothing chosen elsewhere, every value is clickable.
	 */
	public boolean isPropertyClickable(String currentPropertyName,String currentPropertyValue){
		List<String> selectedvalues = getCheckedItems(currentPropertyName);
		if(selectedvalues==null||selectedvalues.size()==0){
			return true;
		}else{
			String flagText = "|"+currentPropertyName+":"+currentPropertyValue+"|";
			for (VariantValues variantInfo : variants) {
				// Counts the leading chosen strings this variant contains and stops at the first
				// miss, so i equals the list size only when all of them are contained.
				int i = 0;
				for (String value : selectedvalues) {
					if(variantInfo.getValues().contains(value)){
						i++;
					}else{
						break;
					}
				}
				// Example: with "|color:red|" chosen elsewhere, size M is clickable if some
				// variant's values contain both "|color:red|" and "|size:M|" and its inventory is
				// above zero.
				if(hasInventoryWithAllProperty(flagText, selectedvalues, variantInfo, i)){
					return true;
				}
			}
		}
		return false;
	}
	

	private boolean hasInventoryWithAllProperty(String flagText,List<String> selectedvalues ,VariantValues variantInfo,int i) {
		return  i==selectedvalues.size()&&
				variantInfo.getValues().contains(flagText)&&
				variantInfo.getInventorycount()>0;
	}
	
	public List<String>  getCheckedItems(String notInCludedProperty) {
		List<String> list = new ArrayList<String>();
		if(property!=null&&property.size()!=0){
			for(PropertyInfo propertyInfo:property){
				// Only checked properties other than the excluded name contribute, each as one
				// "|name:value|" string.
				if(propertyInfo.isPropertyChecked()&&!propertyInfo.getPropertyName().equals(notInCludedProperty)){
					list.add(propertyInfo.getCheckedString());
				}
			}
		}
		return list;
	}

	public PropertyInfo getPropertyInfoAtIndex(int index) {
		return property!=null&&index<property.size()?property.get(index):null;
	}
	
	public PropertyInfo getPropertyByName(String nameString){
		if(property==null||property.size()==0){
			return null;
		}else{
			for(PropertyInfo info:property){
				if(info.getPropertyName().equals(nameString)){
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * 检查当前所有属性是否都已指定属性
	 * @return true 都检查收用户指定了属性,false 至少有一个没有
	 */
	public boolean isProductChoosenProperly() {
		boolean checkedAll = false;
		if(property!=null){
			List<String> list = getCheckedItems("");
			// The choice is complete when every property contributed one; a non-null empty
			// property list also counts as complete, since both sizes are zero.
			if(list.size()==property.size()){
				checkedAll = true;
			}
		}
		return checkedAll;
	}

	public VariantValues getVariantByCheckedItems() {
		if(isProductChoosenProperly()){
			List<String> list = getCheckedItems("");
			// Returns the first variant that contains every chosen string; the result is null if
			// the choice is incomplete or nothing matches.
			for (VariantValues product : variants) {
				boolean isFlag = true;
				for (String value : list) {
					if(!product.getValues().contains(value)){
						isFlag = false;
						break;
					}
				}
				if(isFlag){
					return product;
				}
			}
		}
		return null;
	}

	
}
