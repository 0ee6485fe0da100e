// Small working replacement for the kankan wheel library's array adapter: the texts a WheelView shows.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length || items[index] == null)
			return "";
		return items[index].toString();
	}
}
