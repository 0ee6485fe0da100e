/*
 * Adapts the contact form for pickup contacts: the city, area and street rows are hidden, and the
 * province text view holds one pickup place chosen from a list returned by a web service. The
 * extended check requires that a place was chosen, and the extended fill step stores that text as
 * the address with the "PICKUP" delivery type.
 */
package com.lanletia.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletia.R;
import com.lanletia.web.PythonService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.List;

public class EditPickupContact extends EditContact
{
    private View cityLayout, areaLayout, detailLayoutView;
    private View cityLine, areaLine;
    private TextView provinceTextView;
    private String initTextString = "点击选择";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout changes must follow the base onCreate, because the base class sets the
        // content view and binds tvProvince.
        super.onCreate(savedInstanceState);
        configPage();
    }

    private void configPage()
    {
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

        if(updatingOrderContactInfoBean != null){
            // Shows the bean's address as the current place. This runs after the base class
            // attached its text watcher, so it marks the form as unsaved.
            tvProvince.setText(updatingOrderContactInfoBean.getAddress());
        }else{
            tvProvince.setText(initTextString);
        }
    }

    @Override
    protected void fillInUpdatingOrderContactInfo()
    {
        super.fillInUpdatingOrderContactInfo();
        // The chosen place text becomes the whole address; the province, city and county fields
        // are left unset.
        updatingOrderContactInfoBean.setAddress(tvProvince.getText().toString());
        updatingOrderContactInfoBean.setDeliverType("PICKUP");
    }

    @Override
    protected boolean checkFilds()
    {
        if (super.checkFilds())
        {
            // A place counts as chosen only when the text is neither the placeholder prompt nor
            // empty.
            if (tvProvince.getText().toString().equals(initTextString) ||
                    TextUtils.isEmpty(tvProvince.getText().toString())){
                Toast.makeText(this, R.string.error_choose_address, Toast.LENGTH_SHORT).show();
            }else{
                return true;
            }
        }

        return false;
    }

    public void onChooseProvince(View view)
    {
        getAddresses();
    }

    private void getAddresses()
    {
        // The progress dialog is closed before the result is handled; a failed request shows a
        // data error message.
        progress.show();
        final PythonService service = new PythonService();
        service.getPickupPlaces(new BaseWebservice.OnReceiveWebserviceDataListener()
        {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult)
            {
                progress.dismiss();
                if (wsResult.isSuccess())
                {
                    @SuppressWarnings(value = "unchecked")
                    List<String> places = (List<String>) wsResult.getResult();
                    showPlaces(places);
                }
                else
                {
                    showErrorMessage(getString(R.string.error_fail_to_get_data));
                }
            }
        });
    }

    private void showPlaces(List<String> places)
    {
        // A null or empty list shows a no-addresses message instead of a dialog. Picking an entry
        // copies it into tvProvince, which also marks the form as unsaved through the watcher.
        if (places != null && places.size() != 0)
        {
            final String[] p = new String[places.size()];
            places.toArray(p);
            new AlertDialog.Builder(this)
                    .setSingleChoiceItems(p, 0, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            tvProvince.setText(p[which]);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        else
        {
            showErrorMessage(getString(R.string.toast_no_available_addresses));
        }
    }
}
