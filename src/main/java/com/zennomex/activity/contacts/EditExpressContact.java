/*
 * Express-delivery version of the contact editor: it adds province, city, county and street to the
 * saved bean with delivery type "EXPRESS", and requires each of them before saving. Regions are
 * picked in three dependent steps. Each step loads its choices from AccountService for the parent
 * picked before it and shows them in a single-choice dialog. Choosing a higher level clears the
 * levels below it, so they must be picked again.
 */
package com.zennomex.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.zennomex.R;
import com.zennomex.global.AppCommonInfos.RegionType;
import com.evralin.webservice.AccountService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.List;

public class EditExpressContact extends EditContact {

    @Override
    protected void fillInUpdatingOrderContactInfo() {
        super.fillInUpdatingOrderContactInfo();
        updatingOrderContactInfoBean.setProvince(getProvince());
        updatingOrderContactInfoBean.setCity(getCity());
        updatingOrderContactInfoBean.setCounty(getCounty());
        updatingOrderContactInfoBean.setStreet(getStreet());
        updatingOrderContactInfoBean.setDeliverType("EXPRESS");
    }

    @Override
    protected boolean checkFilds() {
        // Base checks run first; a missing province, city or county shows its message and falls
        // through to return false.
        if (super.checkFilds()) {
            if (TextUtils.isEmpty(province)) {
                showErrorMessage(getString(R.string.error_no_province));
            } else if (TextUtils.isEmpty(city)) {
                showErrorMessage(getString(R.string.error_no_city));
            } else if (TextUtils.isEmpty(county)) {
                showErrorMessage(getString(R.string.error_no_county));
            } else {
                receiverAddress = getStreet();
                if (receiverAddress == null || receiverAddress.equals("")) {
                    showErrorMessage(getString(R.string.error_no_detail_addr));
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public void onChooseProvince(View view) {
        progress.show();
        // Provinces are listed under the fixed country name held in china.
        chooseRegions(china, RegionType.PROVINCE_TYPE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (regions != null && regions.length > which) {
                    selectedPlaceString = regions[which];
                    province = selectedPlaceString;
                    tvProvince.setText(selectedPlaceString);
                    // Clearing city and county forces them to be chosen again for the new
                    // province; onChooseAreaClick refuses to load until a city is picked.
                    tvCity.setText(null);
                    city = null;
                    tvCounty.setText(null);
                    county = null;
                }
                dialog.dismiss();
            }
        });
    }

    public void onChooseCityClick(View view) {
        progress.show();
        // Without a province nothing is loaded, and the progress dialog just shown is closed
        // again.
        if (province != null) {
            chooseRegions(province, RegionType.CITY_TYPE, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (regions != null && regions.length > which) {
                        selectedPlaceString = regions[which];
                        tvCity.setText(selectedPlaceString);
                        city = selectedPlaceString;
                        tvCounty.setText(null);
                        county = null;
                    }
                    dialog.dismiss();
                }
            });
        } else {
            progress.dismiss();
        }
    }

    public void onChooseAreaClick(View view) {
        // No progress dialog is shown here; a missing city shows the choose-location error instead
        // of loading.
        if (city != null) {
            chooseRegions(city, RegionType.COUNTY_TYPE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (regions != null && regions.length > which) {
                        county = regions[which];
                        selectedPlaceString = county;
                        tvCounty.setText(selectedPlaceString);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            showErrorMessage(getString(R.string.error_choose_location));
        }
    }

    /**
     * The result list is copied into the shared regions array before the dialog appears, because
     * each listener reads the choice as regions[which]. The dialog preselects the first entry, but
     * only a tap calls the listener. On failure no dialog or message appears. Either way, the
     * progress dialog is closed if it is showing.
     */
    private void chooseRegions(String parent, final int regionType, final DialogInterface.OnClickListener listener) {
        new AccountService().getRegions(parent, regionType, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                if (wsResult.isSuccess()) {
                    List<String> items = (List<String>) wsResult.getResult();
                    if (items != null) {
                        regions = new String[items.size()];
                        items.toArray(regions);
                    }
                    new AlertDialog.Builder(EditExpressContact.this).setSingleChoiceItems(regions, 0, listener).show();
                }
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }
}
