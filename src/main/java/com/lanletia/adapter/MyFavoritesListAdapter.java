package com.lanletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.activity.MyFavorites;
import com.evralin.bean.StoreDetailInfoBean;
import com.evralin.view.GJImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MyFavoritesListAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Tag key under which the row position is stored on the remove button, alongside the bean
	 * stored as the plain tag.
	 */
	private int ITEM_POSITION=-578;
	class ViewHolder {
		GJImageView imgvProductImage;
		TextView tvProductName;
		TextView tvProductPrice;
		Button btnRemoveFavorite;
		ImageButton btnAddtoCart;
	}
	private Set<StoreDetailInfoBean> list;
	/**
	 * Grows by one entry per inflated row and is never trimmed, so it holds every remove button
	 * this adapter has built.
	 */
	private List<Button> btnlist;
	private List<ImageButton> imgbtnlist;
	private LayoutInflater inflater;
	private OnItemRemoveListener onItemRemoveListener;
	private OnItemAddtoCartListener onItemAddtoCartListener;
	
	public MyFavoritesListAdapter(Context context,Set<StoreDetailInfoBean> list){
		this.list = list;
		this.btnlist = new ArrayList<Button>();
		this.imgbtnlist=new ArrayList<ImageButton>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Shows every remove button and hides every add-to-cart button; INVISIBLE keeps their space so
	 * the row layout does not shift.
	 */
	public void setButtonVisible(){
		for(Button i:btnlist){
			i.setVisibility(View.VISIBLE);
		}
		for(ImageButton i:imgbtnlist){
			i.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setImgButtonVisivle(){
		for(Button i:btnlist){
			i.setVisibility(View.INVISIBLE);
		}
		for(ImageButton i:imgbtnlist){
			i.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnItemRemoveListener(
			OnItemRemoveListener onItemRemoveListener) {
		this.onItemRemoveListener = onItemRemoveListener;
	}
	
	public void setOnItemAddtoCartListener(
			OnItemAddtoCartListener onItemAddtoCartListener) {
		this.onItemAddtoCartListener = onItemAddtoCartListener;
	}
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		// Copies the set to an array on each call, so a position maps to the same bean only while
		// the set's iteration order stays the same.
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
		fillInViewHolder(position,(ViewHolder) convertView.getTag());
		return convertView;
	}
	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		StoreDetailInfoBean model = (StoreDetailInfoBean) getItem(position);
		// The bean and position are stored on the buttons at bind time so the shared onClick knows
		// which item was tapped.
		viewHolder.btnRemoveFavorite.setTag(model);
		viewHolder.btnRemoveFavorite.setTag(ITEM_POSITION,Integer.valueOf(position));
		viewHolder.btnAddtoCart.setTag(model);
		viewHolder.tvProductPrice.setText("¥"+model.getPrice());
		viewHolder.tvProductName.setText(model.getName());
		// Only the first image path is shown, so the bean must supply at least one.
		viewHolder.imgvProductImage.loadImagePath(model.getImagePathList()[0]);
	}
	private View buildConvertView() {
		View convertView = inflater.inflate(R.layout.list_item_my_favorite,null);
		ViewHolder viewHolder = buildViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}
	private ViewHolder buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgvProductImage = (GJImageView) convertView.findViewById(R.id.imgv_product_image);
		viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
		viewHolder.tvProductPrice = (TextView) convertView.findViewById(R.id.tv_price);
		viewHolder.btnRemoveFavorite = (Button) convertView.findViewById(R.id.btn_rm_favorite);
		viewHolder.btnAddtoCart = (ImageButton) convertView.findViewById(R.id.buyone);
		btnlist.add(viewHolder.btnRemoveFavorite);
		imgbtnlist.add(viewHolder.btnAddtoCart);
		addOnClickListener(viewHolder);
		// Initial visibility follows the static MyFavorites.state when the row is built. Rows
		// already built change only through setButtonVisible or setImgButtonVisivle. If the state
		// matches neither value, the layout's own visibility stays.
		setButtonVisibility(viewHolder);
		return viewHolder;
	}
	
	private void setButtonVisibility(ViewHolder viewHolder) {
		if (MyFavorites.state==MyFavorites.EDITING) {
			viewHolder.btnRemoveFavorite.setVisibility(View.VISIBLE);
			viewHolder.btnAddtoCart.setVisibility(View.INVISIBLE);
		}
		else if (MyFavorites.state==MyFavorites.NOTEDITING) {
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
		// The two buttons are told apart by view id; a click with no listener registered is
		// ignored.
		if (v.getId() == R.id.btn_rm_favorite) {
			if (onItemRemoveListener != null) {
				onItemRemoveListener.onRemove((StoreDetailInfoBean) v.getTag(),(Integer) v.getTag(ITEM_POSITION));
			}
		}else if(v.getId() == R.id.buyone){
			if (onItemAddtoCartListener != null) {
				onItemAddtoCartListener.onAdd((StoreDetailInfoBean) v.getTag());
			}
		}
	}
	
	/**
	 * Receives the bean and its row position when that row's remove button is clicked.
	 */
	public interface OnItemRemoveListener{
		public void onRemove(StoreDetailInfoBean bean,int position);
	}
	public interface OnItemAddtoCartListener{
		public void onAdd(StoreDetailInfoBean bean);
	}
}
