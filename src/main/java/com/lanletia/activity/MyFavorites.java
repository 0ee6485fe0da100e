/*
 * Shows the user's favorites in a list backed by the favourite manager's set, and refreshes it
 * with notifyDataSetChanged after fetching, removing or resuming. The navigation bar's right
 * button toggles an edit mode that shows per-item remove buttons. A removal is confirmed in a
 * dialog and then sent to the manager. An add-to-cart button copies the item's fields into a
 * ProductBriefInfoBean and adds it to the application cart. Tapping a row opens ProductDetails,
 * and the floating cart view is shown only while this screen is resumed.
 */
package com.lanletia.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.lanletia.adapter.MyFavoritesListAdapter;
import com.lanletia.view.FloatCartView;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.bean.StoreDetailInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

public class MyFavorites extends ListActivity {

    public static final Integer EDITING = 1;
    public static final Integer NOTEDITING = 2;
    /**
     * Static, so the edit state is shared across instances; initComponents resets it to NOTEDITING
     * on every creation.
     */
    public static Integer state;

    private MyFavoritesListAdapter adapter;
    private NavigationBar navigationBar;

    private ListView lvMyFavorites;

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("收藏列表");
        MobclickAgent.onResume(this);

        // Shown here and hidden in onPause, so the floating cart appears only while this screen is
        // in front.
        FloatCartView.getView().setViewVisibility(View.VISIBLE);
        // Redraws rows on return, so favorites changed on other screens show up.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        FloatCartView.getView().setViewVisibility(View.GONE);

        MobclickAgent.onPageEnd("收藏列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_favorites);

        initComponents();
        // Must follow initComponents, because the fetch callback calls notifyDataSetChanged on the
        // adapter.
        fetchDataFromWeb();

    }

    private void initComponents() {

        state = NOTEDITING;
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        lvMyFavorites = getListView();

        // Toggles edit mode: leaving edit mode restores the right-button label and calls
        // setImgButtonVisivle; entering it changes the label and calls setButtonVisible.
        navigationBar.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
            public void onClick(View view) {
                if (state == EDITING) {
                    navigationBar.setRightButtonText("编辑");
                    adapter.setImgButtonVisivle();
                    state = NOTEDITING;
                } else if (state == NOTEDITING) {
                    navigationBar.setRightButtonText("取消");
                    adapter.setButtonVisible();
                    state = EDITING;
                }
            }
        });

        // The adapter is built over the collection returned by favouriteSet(), and the code
        // refreshes it only through notifyDataSetChanged after the manager changes.
        adapter = new MyFavoritesListAdapter(this, ManagerCenter.getManagerCenter().getFavouriteManager().favouriteSet());
        adapter.setOnItemRemoveListener(new MyFavoritesListAdapter.OnItemRemoveListener() {
            public void onRemove(final StoreDetailInfoBean bean, int index) {
                final StoreDetailInfoBean bean_f = bean;
                AlertDialog dialog = new AlertDialog.Builder(MyFavorites.this)
                        .setTitle("取消收藏确认")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes by store id, not product id, then hides the edit button
                                // if the set is now empty.
                                removeMyFavority(bean_f.getStoreid());
                                adapter.notifyDataSetChanged();
                                configRightButton();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                dialog.show();
            }
        });

        adapter.setOnItemAddtoCartListener(new MyFavoritesListAdapter.OnItemAddtoCartListener(){
            public void onAdd(StoreDetailInfoBean bean){
                ProductBriefInfoBean brief = new ProductBriefInfoBean();
                brief.setId(bean.getProductid());
                brief.setName(bean.getName());
                brief.setImagepath(bean.getImagepath());
                brief.setSpecial(bean.getSpecial());
                brief.setInventorycount(bean.getInventorycount());
                brief.setSpecialprice(bean.getSpecialprice());
                brief.setPrice(bean.getPrice());
                brief.setStoretime(bean.getStoretime());
                brief.setSellcount(bean.getSellcount());
                // An item with inventory 0 only gets a toast; it is not added to the cart.
                if (brief.getInventorycount() == 0){
                    Toast.makeText(MyFavorites.this, "sorry,没有货了", Toast.LENGTH_SHORT).show();
                    return;
                }

                MyApplication.buyCart.addToBuyCart(brief);
                // The added quantity is one per tap.
                Toast.makeText(MyFavorites.this, "成功加入" + 1 + "件到购物车", Toast.LENGTH_SHORT).show();

                MobclickAgent.onEvent(MyFavorites.this, "addToCart", "MyFavouritesAddToCart");
            }
        });

        lvMyFavorites.setAdapter(adapter);
        lvMyFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreDetailInfoBean bean = (StoreDetailInfoBean) parent.getAdapter().getItem(position);

                Intent intent = new Intent(MyFavorites.this, ProductDetails.class);
                // ProductDetails is keyed by the product id, while removal uses the store id.
                intent.putExtra("productId", bean.getProductid());
                startActivity(intent);
            }
        });
    }

    private void configRightButton() {
        // Hides the edit button while there are no favorites left.
        if (ManagerCenter.getManagerCenter().getFavouriteManager().favouriteSet().isEmpty()) {
            navigationBar.setRightButtonVisibility(View.GONE);
        } else {
            navigationBar.setRightButtonVisibility(View.VISIBLE);
        }
    }

    private void removeMyFavority(int storeid) {
        // The list is refreshed both right after the request is made and again when the manager
        // reports back, along with a success or failure toast.
        ManagerCenter.getManagerCenter().getFavouriteManager().removeFavourite(storeid, new ManagerCenter.OnManagerFinishJobListener() {
            public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                if (success) {
                    Toast.makeText(MyFavorites.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyFavorites.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void fetchDataFromWeb() {
        // The list is refreshed only on success; a failed fetch leaves the current rows.
        ManagerCenter.getManagerCenter().getFavouriteManager().getFavourites(new ManagerCenter.OnManagerFinishJobListener() {
            public void onManagerFinishJob(boolean success, String message, Object userInfo) {
                if (success) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
