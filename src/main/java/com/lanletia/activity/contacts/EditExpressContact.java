/*
 * Adds express-delivery address handling to the contact form: the province, city and county are
 * picked in turn from region lists fetched from a web service, and a street is typed in. Picking a
 * level clears the levels below it, so each stored level always belongs to the one above. The
 * extended check requires all four address parts, and the extended fill step writes them into the
 * bean along with the "EXPRESS" delivery type.
 */
package com.lanletia.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.lanletia.R;
import com.lanletia.global.AppCommonInfos.RegionType;
import com.evralin.webservice.AccountService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.List;

public class EditExpressContact extends EditContact
{

    @Override
    protected void fillInUpdatingOrderContactInfo()
    {
        // Base contact fields go first; the address parts and the delivery type are then added on
        // top.
        super.fillInUpdatingOrderContactInfo();
        updatingOrderContactInfoBean.setProvince(getProvince());
        updatingOrderContactInfoBean.setCity(getCity());
        updatingOrderContactInfoBean.setCounty(getCounty());
        updatingOrderContactInfoBean.setStreet(getStreet());
        updatingOrderContactInfoBean.setDeliverType("EXPRESS");
    }
    
    @Override
    protected boolean checkFilds()
    {
    	// The base checks run first; then province, city, county and street are required in that
    	// order, and only the first missing one is reported.
    	if(super.checkFilds()){
    		if (TextUtils.isEmpty(province)){
                showErrorMessage(getString(R.string.error_no_province));
            }else if (TextUtils.isEmpty(city)){
            	showErrorMessage(getString(R.string.error_no_city));
            }else if (TextUtils.isEmpty(county)){
            	this.showErrorMessage(getString(R.string.error_no_county));
            }else{
            	receiverAddress = getStreet();
                if (receiverAddress == null || receiverAddress.equals("")){
                	this.showErrorMessage(getString(R.string.error_no_detail_addr));
                }else{
                	return true;
                }
            }
    	}
        return false;
    }
	
	public void onChooseProvince(View view){
		progress.show();
		// Provinces are fetched under the fixed country value. A valid pick clears city and
		// county, so a stale lower level cannot remain.
		chooseRegions(china, RegionType.PROVINCE_TYPE, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(regions != null && regions.length > which){
					selectedPlaceString=regions[which];
					province = selectedPlaceString;
					tvProvince.setText(selectedPlaceString);
					
					tvCity.setText(null);
					city=null;
					
					tvCounty.setText(null);
					county=null;
				}
				
				dialog.dismiss();
			}
		});
	}
	
	public void onChooseCityClick(View view){
		progress.show();
		// Without a province no list is requested and the progress dialog is closed at once.
		if (province != null) {
			chooseRegions(province, RegionType.CITY_TYPE, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(regions != null && regions.length > which){
						selectedPlaceString=regions[which];
						tvCity.setText(selectedPlaceString);
						city = selectedPlaceString;
						
						tvCounty.setText(null);
						county=null;
					}
					
					dialog.dismiss();
				}
			});
		} else {
			progress.dismiss();
		}
	}
	
	public void onChooseAreaClick(View view){
		// Without a city no list is requested and a prompt to choose a location is shown instead.
		if (city!=null) {
			chooseRegions(city, RegionType.COUNTY_TYPE, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(regions != null && regions.length > which){
						county = regions[which];
						selectedPlaceString=county;
						tvCounty.setText(selectedPlaceString);
					}
					
					dialog.dismiss();
				}
			});
		}else{
			showErrorMessage(getString(R.string.error_choose_location));
		}
	}

	private void chooseRegions(String parent, int regionType, final DialogInterface.OnClickListener listener) {
		AccountService accountService = new AccountService();
		// On success a non-null list replaces the shared regions array, and a single-choice dialog
		// opens with the first item preselected. On failure no dialog appears, but the progress
		// dialog is closed either way.
		accountService.getRegions(parent, regionType, new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				if(wsResult.isSuccess()){
					@SuppressWarnings("unchecked")
					List<String> names = (List<String>) wsResult.getResult();
					if(names != null){
						regions = new String[names.size()];
						names.toArray(regions);
					}
					
					new AlertDialog.Builder(EditExpressContact.this)
					.setSingleChoiceItems(regions, 0, listener)
					.show();
				}
				
				if(progress.isShowing()){
					progress.dismiss();
				}
			}
		});
	}
}
