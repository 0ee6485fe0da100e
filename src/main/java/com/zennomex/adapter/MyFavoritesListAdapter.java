/*
 * Lists favourite store items held in a Set, with per-row remove and add-to-cart buttons whose
 * clicks are forwarded to listeners set by the caller. Rows are built by buildConvertView and
 * buildViewHolder, which also record each created button in btnlist and imgbtnlist so
 * setButtonVisible and setImgButtonVisivle can switch all built rows at once between editing mode
 * (remove shown) and normal mode (cart shown). New rows take their starting mode from the static
 * MyFavorites.state. The adapter itself is the click listener, and each button carries its row's
 * bean as a tag so onClick knows which item was pressed.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennomex.R;
import com.zennomex.activity.MyFavorites;
import com.evralin.bean.StoreDetailInfoBean;
import com.evralin.view.GJImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MyFavoritesListAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	private Set<StoreDetailInfoBean> list;
	private LayoutInflater inflater;
	private OnItemRemoveListener onItemRemoveListener;
	private OnItemAddtoCartListener onItemAddtoCartListener;
	private List<Button> btnlist;//移除按钮
	private List<ImageButton> imgbtnlist;//加入购物车图片按钮

	/**
	 * Key passed to View.setTag(int, Object) so the remove button can hold the row position next
	 * to its bean tag.
	 */
	private int ITEM_POSITION = -578;

	public MyFavoritesListAdapter(Context context,
			Set<StoreDetailInfoBean> list) {
		this.list = list;
		this.btnlist = new ArrayList<Button>();
		this.imgbtnlist = new ArrayList<ImageButton>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Editing mode: shows every recorded remove button and hides every cart button; INVISIBLE
	 * keeps the hidden button's space in the row.
	 */
	public void setButtonVisible() {
		for (Button button : btnlist) {
			button.setVisibility(View.VISIBLE);
		}
		for (ImageButton button : imgbtnlist) {
			button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Normal mode, the reverse of setButtonVisible.
	 */
	public void setImgButtonVisivle() {
		for (Button button : btnlist) {
			button.setVisibility(View.INVISIBLE);
		}
		for (ImageButton button : imgbtnlist) {
			button.setVisibility(View.VISIBLE);
		}
	}

	public void setOnItemRemoveListener(OnItemRemoveListener listener) {
		this.onItemRemoveListener = listener;
	}

	public void setOnItemAddtoCartListener(OnItemAddtoCartListener listener) {
		this.onItemAddtoCartListener = listener;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The set is copied to an array on each call, so positions follow the set's iteration
		// order, which has to stay the same between calls for a position to keep mapping to the
		// same item.
		return list.toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = buildConvertView();
		}

		fillInViewHolder(position, (ViewHolder) convertView.getTag());
		return convertView;
	}

	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		// Tags are reset on every bind because a recycled row's buttons would otherwise still
		// point to the previous item.
		StoreDetailInfoBean model = (StoreDetailInfoBean) getItem(position);
		viewHolder.btnRemoveFavorite.setTag(model);
		viewHolder.btnRemoveFavorite.setTag(ITEM_POSITION, position);
		viewHolder.btnAddtoCart.setTag(model);
		viewHolder.tvProductPrice.setText("¥" + model.getPrice());
		viewHolder.tvProductName.setText(model.getName());
		// Only the first image path is shown, so the bean's path array must hold at least one
		// entry.
		viewHolder.imgvProductImage.loadImagePath(model.getImagePathList()[0]);
	}

	private View buildConvertView() {
		View convertView = inflater.inflate(R.layout.list_item_my_favorite,
				null);
		ViewHolder viewHolder = buildViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private ViewHolder buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgvProductImage = (GJImageView) convertView
				.findViewById(R.id.imgv_product_image);
		viewHolder.tvProductName = (TextView) convertView
				.findViewById(R.id.tv_product_name);
		viewHolder.tvProductPrice = (TextView) convertView
				.findViewById(R.id.tv_price);
		viewHolder.btnRemoveFavorite = (Button) convertView
				.findViewById(R.id.btn_rm_favorite);
		viewHolder.btnAddtoCart = (ImageButton) convertView
				.findViewById(R.id.buyone);
		
		// Buttons are recorded only when a row is first built, not when it is recycled, so each
		// list gets one entry per created row.
		btnlist.add(viewHolder.btnRemoveFavorite);
		imgbtnlist.add(viewHolder.btnAddtoCart);
		addOnClickListener(viewHolder);
		setButtonVisibility(viewHolder);
		return viewHolder;
	}

	private void setButtonVisibility(ViewHolder viewHolder) {
		// If state is neither EDITING nor NOTEDITING, the visibility from the layout file is kept.
		if (MyFavorites.state == MyFavorites.EDITING) {
			viewHolder.btnRemoveFavorite.setVisibility(View.VISIBLE);
			viewHolder.btnAddtoCart.setVisibility(View.INVISIBLE);
		} else if(MyFavorites.state==MyFavorites.NOTEDITING){
			viewHolder.btnRemoveFavorite.setVisibility(View.INVISIBLE);
			viewHolder.btnAddtoCart.setVisibility(View.VISIBLE);
		}
	}

	private void addOnClickListener(ViewHolder viewHolder) {
		viewHolder.btnRemoveFavorite.setOnClickListener(this);
		viewHolder.btnAddtoCart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The two buttons are told apart by view id; a click with no listener registered does
		// nothing.
		if (v.getId() == R.id.btn_rm_favorite) {
			if (onItemRemoveListener != null) {
				onItemRemoveListener.onRemove(
						(StoreDetailInfoBean) v.getTag(),
						(Integer) v.getTag(ITEM_POSITION));
			}
		} else if (v.getId() == R.id.buyone) {
			if(onItemAddtoCartListener!=null){
				onItemAddtoCartListener.onAdd((StoreDetailInfoBean) v.getTag());
			}
		}
	}

	class ViewHolder {
		GJImageView imgvProductImage;
		TextView tvProductName;
		TextView tvProductPrice;
		Button btnRemoveFavorite;
		ImageButton btnAddtoCart;
	}

	public interface OnItemRemoveListener {
		public void onRemove(StoreDetailInfoBean model, int item_position);
	}

	public interface OnItemAddtoCartListener {
		public void onAdd(StoreDetailInfoBean model);
	}
}
