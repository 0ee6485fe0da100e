/*
 * Shows the lines of a shopping cart from a list of BuyItemBean and lets the user change each
 * line's quantity and selection. Rows are recycled through a ViewHolder kept in the row's tag.
 * fillInViewHolder also stores the bean in the tags of the amount button and the checkbox, so the
 * shared click and checked-change handlers can find their bean from the view alone. Tapping the
 * amount opens WheelDialog, whose confirm button writes the new count into MyApplication.buyCart
 * and refreshes the list. Quantity and selection changes both post "buyCartChangedNotification" so
 * listeners can recompute the cart summary.
 */
package com.zennomex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.evralin.bean.BuyItemBean;
import com.evralin.tools.FormatUtil;
import com.evralin.util.NotificationCenter;
import com.evralin.view.GJImageView;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CartListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private List<BuyItemBean> list;

    private LayoutInflater inflater;

    private Context mcontext;

    /**
     * The list is kept by reference, so the caller's changes to it show up after
     * notifyDataSetChanged.
     */
    public CartListAdapter(Context context, List<BuyItemBean> list) {
        mcontext = context;
        this.list = list;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs only for rows the ListView has not yet created; later getView calls take the holder
     * back from the tag instead of calling findViewById again.
     */
    private View buildConvertView() {
        View convertView = this.inflater.inflate(R.layout.list_item_cart, null);
        ViewHolder viewHolder = buildViewHolder(convertView);
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * The adapter itself is the listener for every row's amount button, image and checkbox. One
     * handler therefore serves all rows and tells them apart by view id and tag.
     */
    private ViewHolder buildViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.cart_product_name);
        viewHolder.tvProductPrice = (TextView) convertView.findViewById(R.id.cart_product_price);
        viewHolder.tvAmount = (Button) convertView.findViewById(R.id.cart_item_amount);
        viewHolder.tvAmount.setOnClickListener(this);
        viewHolder.imProductImage = (GJImageView) convertView.findViewById(R.id.product_image);
        viewHolder.imProductImage.setOnClickListener(this);
        viewHolder.tvTotalPrice = (TextView) convertView.findViewById(R.id.item_total_price);
        viewHolder.isChoosen = (CheckBox) convertView.findViewById(R.id.is_check);
        viewHolder.isChoosen.setOnCheckedChangeListener(this);
        return viewHolder;
    }

    /**
     * A non-null convertView is a recycled row that still shows another position's data, so every
     * field it displays is rewritten below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = buildConvertView();
        }

        ViewHolder viewHolder = getViewHolder(convertView);

        fillInViewHolder(position, viewHolder);
        return convertView;
    }

    private ViewHolder getViewHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        return holder;
    }

    /**
     * A null entry leaves the recycled row's views as they were.
     */
    private void fillInViewHolder(int position, ViewHolder viewHolder) {
        BuyItemBean model = list.get(position);

        if (model != null) {
            // onClick reads this tag through getBuyItemBeanbyView to know which cart line to edit.
            viewHolder.tvAmount.setTag(model);
            viewHolder.tvProductName.setText(model.getCartItem().getName());

            viewHolder.tvProductPrice.setText("¥"
                    + FormatUtil.getFormatNum(model.getCartItem().getPrice().floatValue()));

            viewHolder.tvAmount.setText(model.getNumber().toString());

            // Only the first image path is shown, and the bean's image path array must have at
            // least one element, or this line throws.
            viewHolder.imProductImage.loadImagePath(model.getImagePathList()[0]);
            viewHolder.imProductImage.setTag(Integer.valueOf(position));

            String format = mcontext.getString(R.string.txt_format_total_price);
            viewHolder.tvTotalPrice.setText(String.format(format, model.getFormatTotalPrice()));
            // The tag is set before setChecked because, on a recycled row whose state differs,
            // setChecked fires onCheckedChanged, which reads the bean from this tag. In this order
            // the event updates the current bean, not the row's previous one.
            viewHolder.isChoosen.setTag(model);
            viewHolder.isChoosen.setChecked(model.isChoosen());

        }
    }

    /**
     * Image clicks also reach this handler, but only the amount button's id opens the wheel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cart_item_amount) {
            new WheelDialog(mcontext, getBuyItemBeanbyView(v), v).show();
        }
    }

    private BuyItemBean getBuyItemBeanbyView(View v) {
        return ((BuyItemBean) v.getTag());
    }

    private BuyItemBean getBuyItemBeanbyPosition(View v) {
        int position = ((Integer) v.getTag()).intValue();
        return list.get(position);
    }

    class ViewHolder {
        TextView tvProductName;

        TextView tvProductPrice;

        Button tvAmount;
        TextView tvTotalPrice;

        View vItemContainer;
        GJImageView imProductImage;
        CheckBox isChoosen;
    }

    /**
     * Lets the user pick a quantity from 0 to 99; v is the amount button that opened it and
     * supplies the starting value.
     */
    class WheelDialog extends Dialog {

        Context context;

        Button cancel;
        BuyItemBean bean;
        Button confirm;
        View v;

        public WheelDialog(Context context, BuyItemBean bean,View v) {
            super(context);
            this.context = context;
            this.bean = bean;
            this.v = v;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.number_wheel_dialog);

            cancel = (Button) findViewById(R.id.amount_cancel);
            confirm = (Button) findViewById(R.id.amount_confirm);

            final WheelView numberWheel = (WheelView) findViewById(R.id.wheeldialog);
            numberWheel.setVisibleItems(3);

            // Entry i holds the text of i, so a wheel index equals the quantity it shows.
            String[] list = new String[100];

            for (int i = 0; i <= 99; i++) {
                list[i] = i + "";
            }

            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), list);
            numberWheel.setViewAdapter(adapter);

            // The button text comes from the bean's number in fillInViewHolder. parseInt throws
            // NumberFormatException if the text is not an integer.
            numberWheel.setCurrentItem(Integer.parseInt(((Button)v).getText().toString()));




            cancel.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancel();
                }

            });

            confirm.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Because index equals value, the selected index is the new amount: scrolling
                    // to entry "3" sets the line's count to 3.
                    Integer newAmount = numberWheel.getCurrentItem();
                    MyApplication.buyCart.changeNumberOfBuyItem(bean.getCartItem(), newAmount.intValue());
                    // Calls the outer adapter, so every visible row is rebound and shows the new
                    // amount and total.
                    notifyDataSetChanged();
                    changeSummary();
                    cancel();
                }

            });
        }

    }

    /**
     * Every row's checkbox shares this handler; the bean comes from the tag set in
     * fillInViewHolder.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        BuyItemBean modelBean = (BuyItemBean) buttonView.getTag();
        modelBean.setChoosen(isChecked);
        changeSummary();
    }

    /**
     * The notification carries no data, so receivers must read the cart's current state
     * themselves.
     */
    private void changeSummary() {
        NotificationCenter.defaultCenter().postNotification(
                "buyCartChangedNotification");
    }
}
