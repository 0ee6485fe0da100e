/*
 * Pickup version of the contact editor: it hides the city, area and street rows and reuses the
 * province row as a single pickup-place picker. The chosen place's text becomes the saved address,
 * with delivery type "PICKUP". Places come from PythonService and are shown in a single-choice
 * dialog, and saving is refused while the row still shows the placeholder.
 */
package com.zennomex.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennomex.R;
import com.zennomex.util.ToastUtils;
import com.zennomex.web.PythonService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.List;

public class EditPickupContact extends EditContact {
    private View cityLayout;
    private View areaLayout;
    private View detailLayoutView;
    private View cityLine;
    private View areaLine;
    private TextView provinceTextView;
    /**
     * Placeholder shown until a place is chosen; checkFilds treats it like an empty choice.
     */
    private String initTextString = "点击选择";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets the layout and has already written the default
        // province into tvProvince; configPage overwrites that text.
        configPage();
    }

    private void configPage() {
        cityLayout = findViewById(R.id.city_layout);
        areaLayout = findViewById(R.id.area_layout);
        detailLayoutView = findViewById(R.id.detail_layout);
        cityLine = findViewById(R.id.city_line);
        areaLine = findViewById(R.id.area_line);
        provinceTextView = (TextView) findViewById(R.id.province_text);

        cityLayout.setVisibility(View.GONE);
        areaLayout.setVisibility(View.GONE);
        detailLayoutView.setVisibility(View.GONE);
        cityLine.setVisibility(View.GONE);
        areaLine.setVisibility(View.GONE);
        provinceTextView.setText(R.string.txt_choose_location);
        // An edited pickup contact shows its whole stored address here, not the comma pieces read
        // by getInputDatas. Because the TextWatcher is already attached, this text change also
        // counts as an unsaved edit.
        if (updatingOrderContactInfoBean != null && !TextUtils.isEmpty(updatingOrderContactInfoBean.getAddress())) {
            tvProvince.setText(updatingOrderContactInfoBean.getAddress());
        } else {
            tvProvince.setText(initTextString);
        }

    }

    @Override
    protected void fillInUpdatingOrderContactInfo() {
        super.fillInUpdatingOrderContactInfo();
        // The chosen place label is stored as the full address.
        updatingOrderContactInfoBean.setAddress(tvProvince.getText().toString());
        updatingOrderContactInfoBean.setDeliverType("PICKUP");
    }

    @Override
    protected boolean checkFilds() {
        if (super.checkFilds()) {
            if (tvProvince.getText().toString().equals(initTextString) || TextUtils.isEmpty(tvProvince.getText().toString())) {
                ToastUtils.toastShow("请先选择地址", false);
            } else {
                return true;
            }
        }
        return false;
    }

    public void onChooseProvince(View view) {
        getAddresses();
    }

    private void getAddresses() {
        progress.show();
        new PythonService().getPickupPlaces(new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                // The dialog is closed before either outcome is handled; a failure shows a fixed
                // fetch error.
                progress.dismiss();
                if (wsResult.isSuccess()) {
                    List<String> places = (List<String>) wsResult.getResult();
                    showPlaces(places);
                } else {
                    showErrorMessage(getString(R.string.error_fail_to_get_data));
                }
            }
        });
    }

    private void showPlaces(List<String> places) {
        // A null or empty list shows a no-addresses message instead of an empty dialog.
        if (places == null || places.size() == 0) {
            showErrorMessage(getString(R.string.toast_no_available_addresses));
        } else {
            final String[] items = new String[places.size()];
            places.toArray(items);
            // The first entry is preselected, but tvProvince changes only when the user taps an
            // entry.
            new AlertDialog.Builder(this).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tvProvince.setText(items[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

}
