/*
 * Shows a list of product sets in a pull-to-refresh list whose refreshing is turned off, so data
 * is loaded once when the screen opens. The intent's type picks the path. A category screen loads
 * the sets under the given group id straight away. Any other type first fetches the groups for
 * that type and then loads the sets of the first group only. Tapping a set that is not a leaf
 * opens another instance of this screen in category mode for that set; a leaf opens either a web
 * page or a product list. The isTop flag decides whether an id is sent as a group id or a parent
 * id, and its current value is handed on to child screens.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanletia.R;
import com.lanletia.activity.productlist.ProductListActivity;
import com.lanletia.activity.productlist.SearchEngineFactory;
import com.lanletia.adapter.LargeImgAndTextListAdapter;
import com.lanletia.web.ProductSetBean;
import com.lanletia.web.PythonService;
import com.evralin.view.NavigationBar;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.List;

public class ProductSetList extends Activity{
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_GROUP_ID = "groupid";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IS_TOP = "isTop";

    /**
     * Maps the server's type strings to the navigation title shown for each; TypeCategory has an
     * empty title because getData takes the title from the intent instead.
     */
    public enum ProductSetTypeEnum {
        TypeLazy("LAZY", "懒人专区"),
        TypeGeneral("GENERAL", "疯狂领"),
        TypeHoliday("FESTIVAL", "节日专区"),
        TypeCategory("TYPE", ""),
        TypePromotion("PROMOTION", "促销卖场");

        String typeValue;
        String naviTitle;

        private ProductSetTypeEnum(String value, String title) {
            typeValue = value;
            naviTitle = title;
        }

        /**
         * Linear search over all constants; a null or unknown value falls back to TypeGeneral. For
         * example, "FESTIVAL" gives TypeHoliday, but a missing extra gives TypeGeneral.
         */
        public static ProductSetTypeEnum getTypeByValue(String value) {
            for (ProductSetTypeEnum pste : values()) {
                if (pste.typeValue.equals(value)) {
                    return pste;
                }
            }
            return TypeGeneral;
        }
    }

    PullToRefreshListView productSetList;
    LargeImgAndTextListAdapter adapter;
    List<ProductSetBean> productSets;
    NavigationBar navigationBar;
    /**
     * True means the next subset request sends its id as a group id; getSubSet clears it after
     * that first request.
     */
    boolean isTop = true;
    ProductSetTypeEnum setType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.large_img_list);

        initComponents();
        // Must run after initComponents, because it uses navigationBar and starts requests whose
        // results fill productSetList.
        getData();
    }

    private void initComponents() {
        productSetList = (PullToRefreshListView) findViewById(R.id.productListView);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        setListView();
    }

    private void getData() {
        String typevale = getIntent().getStringExtra(EXTRA_TYPE);
        // Defaults to true when the extra is absent.
        isTop = getIntent().getBooleanExtra(EXTRA_IS_TOP, true);
        setType = ProductSetTypeEnum.getTypeByValue(typevale);
        String title = setType.naviTitle;
        if (setType == ProductSetTypeEnum.TypeCategory) {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            // Falls back to 0 when no group id was passed.
            int idLong = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
            getSubSet(idLong);
        } else {
            getProductSets();
        }
        navigationBar.setTitle(title);
    }

    private void setListView() {
        // With pull-to-refresh disabled, the only load is the one getData starts.
        stopRefreshable();

        productSetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean is taken from the list's own adapter by position, not from productSets.
                ProductSetBean bean = (ProductSetBean) parent.getAdapter().getItem(position);
                if (bean.isleaf()) {
                    handleLeafSet(bean);
                } else {
                    openNewSameActivity(bean);
                }
            }

            // Child screens are always started in category mode with this set's id and name, so
            // their getData skips the group lookup and calls getSubSet directly.
            private void openNewSameActivity(ProductSetBean bean) {
                Intent intent = new Intent(ProductSetList.this, ProductSetList.class);
                intent.putExtra(EXTRA_GROUP_ID, bean.getId());
                // Passes the current flag; once this screen's first getSubSet has run it is false,
                // so the child sends the id as a parent id.
                intent.putExtra(EXTRA_IS_TOP, isTop);
                intent.putExtra(EXTRA_TITLE, bean.getName());
                intent.putExtra(EXTRA_TYPE, ProductSetTypeEnum.TypeCategory.typeValue);
                startActivity(intent);
            }

            // Link sets open their HTML link in a web view; other leaves open a product list that
            // searches by activity using the set's id and name.
            private void handleLeafSet(ProductSetBean bean) {
                if (bean.islink()) {
                    Intent intent = new Intent(ProductSetList.this, CommonWebView.class);
                    intent.putExtra(CommonWebView.extra_url, bean.getHtmlLink());
                    intent.putExtra(CommonWebView.extra_title, bean.getName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ProductSetList.this, ProductListActivity.class);
                    intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_ACTIVITY);
                    intent.putExtra("typeId", bean.getId());
                    intent.putExtra("typeName", bean.getName());
                    startActivity(intent);
                }
            }
        });
    }

    private void stopRefreshable() {
        productSetList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Two-step load: first the groups for this type, then getSubSet on the first group's id. A
     * failure, a null or empty list, or a null first entry stops here, and the list keeps no
     * adapter.
     */
    private void getProductSets() {
        navigationBar.setLoading(true);
        new PythonService().getActivityGroups(setType.typeValue, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                navigationBar.setLoading(false);
                if(wsResult.isSuccess()){
                    List<ProductSetBean> list = (List<ProductSetBean>) wsResult.getResult();
                    if(list!=null&&list.size()>0){
                        ProductSetBean bean = list.get(0);
                        if(bean!=null){
                            getSubSet(bean.getId());
                        }
                    }
                }
            }
        });
    }

    /**
     * The first result becomes productSets and the adapter is built around it. Later results
     * replace the contents in place, so the adapter keeps the same list object. If the first
     * result is null, productSets stays null and the next result takes the first branch again.
     */
    private void handleSucessResult(WsResult<?> wsResult) {
        if (productSets == null) {
            productSets = (List<ProductSetBean>) wsResult.getResult();
            initAdapter();
            productSetList.setAdapter(adapter);
        } else {
            List<ProductSetBean> list = (List<ProductSetBean>) wsResult.getResult();
            if (list != null) {
                productSets.clear();
                productSets.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initAdapter() {
        // Category screens build the adapter with the extra 1.0f argument; all other types use the
        // two-argument constructor.
        if (setType == ProductSetTypeEnum.TypeCategory) {
            adapter = new LargeImgAndTextListAdapter(ProductSetList.this, productSets, 1.0f);
        } else {
            adapter = new LargeImgAndTextListAdapter(ProductSetList.this, productSets);
        }
    }


    /**
     * Exactly one of groupId and parentId is non-null. With isTop true and id 7, the request sends
     * groupId 7 and parentId null, and isTop turns false; a later call with 7 would send parentId
     * 7 instead.
     */
    private void getSubSet(Integer id) {
        navigationBar.setLoading(true);
        Integer groupId = null;
        Integer parentId = null;
        if (isTop) {
            groupId = id;
            isTop = false;
        } else {
            parentId = id;
        }
        new PythonService().getActivities(groupId, parentId, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                // The loading indicator is cleared on every response, but only a successful one
                // changes the list.
                navigationBar.setLoading(false);
                if(wsResult.isSuccess()){
                    handleSucessResult(wsResult);
                }
            }
        });
    }
}
