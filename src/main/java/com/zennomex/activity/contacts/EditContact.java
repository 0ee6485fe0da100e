/*
 * Base screen for creating or editing one order contact. onCreate reads an optional serialized
 * contact from the launching Intent, fills the form, and attaches a TextWatcher to every input so
 * that edits mark the form unsaved. A submit validates with checkFilds, copies the inputs into the
 * shared bean with fillInUpdatingOrderContactInfo, and sends an add or an update through the
 * contact manager, finishing with RESULT_OK on success. Subclasses override those two hooks to add
 * address rules and a delivery type. A back press with unsaved edits asks whether to save first.
 */
package com.zennomex.activity.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.R;
import com.zennomex.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.OrderContactInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EditContact extends Activity implements TextWatcher {
    /**
     * Bean that is filled and sent: a fresh empty one in add mode, replaced by the Intent's
     * contact in edit mode, so an update carries that contact's id and other stored fields.
     */
    protected OrderContactInfoBean updatingOrderContactInfoBean = new OrderContactInfoBean();
    /**
     * Cleared only by getInputDatas when a contact arrives; it picks the submit or save label, the
     * add or update call, and whether set-as-default is offered.
     */
    protected boolean isAddMode = true;

    /**
     * Starts true and is set false by any text change in a watched field; while true, a back press
     * finishes without the save prompt.
     */
    private boolean isSubmmit = true;

    protected Button btnSetAsDefault;
    protected Button btnSubmitOrSave;
    protected NavigationBar navigationBar;

    protected EditText etReceiverName;
    protected EditText etReceiverPhone;
    protected EditText etTelphoneNum;
    protected EditText etStreet;

    protected String receiverName;
    protected String receiverPhone;
    protected String receiverTel;
    protected String receiverAddress;

    protected TextView tvProvince;
    protected TextView tvCity;
    protected TextView tvCounty;
    protected String selectedPlaceString;
    protected String china = "中国";
    /**
     * Preset province and city shown in add mode; edit mode for an express contact overwrites them
     * with the stored values, even null ones.
     */
    String province = "广东";
    protected String city = "潮州";
    protected String county;
    protected String street;
    /**
     * Options of the last region list loaded by a subclass; single-choice listeners index into it
     * with the chosen position.
     */
    String[] regions = null;
    protected ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_contact);
        // Must run before initComponents, which reads the fields filled here to prefill the views.
        getInputDatas();
        initComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are paired calls to MobclickAgent analytics; keep both so that each
        // resume has a matching pause.
        MobclickAgent.onPause(EditContact.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(EditContact.this);
    }

    /**
     * An absent "contact" extra leaves add mode in place. A non-empty address marks a pickup
     * contact; otherwise the separate province, city, county and street values are read.
     */
    protected void getInputDatas() {
        OrderContactInfoBean orderContactInfoBean = (OrderContactInfoBean) getIntent()
                .getSerializableExtra("contact");
        if (orderContactInfoBean != null) {
            this.updatingOrderContactInfoBean = orderContactInfoBean;
            this.isAddMode = false;
            this.receiverName = orderContactInfoBean.getRecevier();
            this.receiverPhone = orderContactInfoBean.getMobile();
            this.receiverTel = orderContactInfoBean.getTel();
            if (!TextUtils.isEmpty(orderContactInfoBean.getAddress())) {
                // 自提联系人只有地址字段，以逗号分隔
                String[] pickupAddress = orderContactInfoBean.getAddress().split(",", 3);
                if (pickupAddress != null && pickupAddress.length >= 2) {
                    county = pickupAddress[0];
                    receiverAddress = pickupAddress[1];
                }
            } else {
                // 快递联系人带省市县和街道信息
                province = orderContactInfoBean.getProvince();
                selectedPlaceString = orderContactInfoBean.getCity();
                city = orderContactInfoBean.getCity();
                county = orderContactInfoBean.getCounty();
                street = orderContactInfoBean.getStreet();
            }
        }
    }

    protected void initComponents() {
        getViewReference();
        configNavigationBar();
        if (isAddMode) {
            btnSubmitOrSave.setText(R.string.submit);
        } else {
            btnSubmitOrSave.setText(R.string.save);
        }
        // Views are prefilled before the TextWatcher is added below, so loading stored values does
        // not count as an unsaved edit.
        if (receiverName != null) {
            etReceiverName.setText(receiverName);
        }
        if (receiverPhone != null) {
            etReceiverPhone.setText(receiverPhone);
        }
        if (receiverTel != null) {
            etTelphoneNum.setText(receiverTel);
        }
        if (province != null) {
            tvProvince.setText(province);
        }

        if (city != null) {
            tvCity.setText(city);
        }

        if (county != null) {
            tvCounty.setText(county);
        }

        if (!TextUtils.isEmpty(street)) {
            etStreet.setText(street);
        }
        // configNavigationBar has already labelled the right button for deletion, so this must
        // come after it for add mode to blank that label.
        if (isAddMode) {
            btnSetAsDefault.setVisibility(View.GONE);
            navigationBar.setRightButtonText("");
        } else {
            // A contact that is already the default hides the button; any other stored contact
            // gets an enabled set-as-default label.
            if (updatingOrderContactInfoBean != null && updatingOrderContactInfoBean.getIsdefault()) {
                btnSetAsDefault.setVisibility(View.GONE);
            } else if (!updatingOrderContactInfoBean.getIsdefault()) {
                btnSetAsDefault.setText("设为默认");
                btnSetAsDefault.setEnabled(true);
            }
        }
        etStreet.addTextChangedListener(this);
        etReceiverName.addTextChangedListener(this);
        etReceiverPhone.addTextChangedListener(this);
        etTelphoneNum.addTextChangedListener(this);
        tvProvince.addTextChangedListener(this);
        tvCity.addTextChangedListener(this);
        tvCounty.addTextChangedListener(this);
        initProgressDialog();
    }

    /**
     * Non-cancelable indeterminate dialog shared by add submits and subclass list loading; callers
     * show it and their callbacks dismiss it.
     */
    private void initProgressDialog() {
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.setMessage("正在加载，请稍候...");
    }

    /**
     * The positive answer starts deleteContactInfo; the negative one only closes the dialog.
     */
    private void showDelAddressAlertDialog() {
        new AlertDialog.Builder(EditContact.this).setMessage("是否要删除本地址")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // 设置取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // 设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteContactInfo();
                    }
                }).show();
    }

    private void getViewReference() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        etReceiverName = (EditText) findViewById(R.id.et_receiver_name);
        etReceiverPhone = (EditText) findViewById(R.id.et_receiver_phone);
        etTelphoneNum = (EditText)findViewById(R.id.et_receiver_short_phone);
        etStreet = (EditText)findViewById(R.id.et_receiver_address);
        tvProvince = (TextView)findViewById(R.id.tv_receiver_address_province);
        tvCity = (TextView)findViewById(R.id.tv_receiver_address_city);
        tvCounty = (TextView)findViewById(R.id.tv_receiver_address_area);
        btnSetAsDefault = (Button)findViewById(R.id.btn_set_as_default);
        btnSubmitOrSave = (Button)findViewById(R.id.btn_submit_or_save);
    }

    private void configNavigationBar() {
        navigationBar.setOnLeftButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        navigationBar.setRightButtonText("删除地址");
        navigationBar.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
            @Override
            public void onClick(View v) {
                showDelAddressAlertDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A pending edit opens popupWin, whose save choice runs submit and whose other choice
        // finishes without saving.
        if (isSubmmit) {
            finish();
        } else {
            popupWin();
        }
    }

    private void popupWin() {
        new AlertDialog.Builder(EditContact.this).setTitle("温馨提示").setMessage("您刚才编辑的信息尚未保存，是否保存呢亲？")
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        submit();
                    }
                }).show();
    }

    /**
     * Runs the same checks as a save, including a subclass's overrides, then marks the bean as
     * default and sends an update; initComponents hides this button in add mode.
     */
    public void onSetDefaultClick(View view) {
        // updateContactInfo also copies the current name, phone and tel fields into the bean
        // before sending, once they pass the same checks as a save.
        if (checkFilds()) {
            updatingOrderContactInfoBean.setIsdefault(true);
            updateContactInfo();
        }
    }

    public void onSubmitOrSaveClick(View view) {
        submit();
    }

    /**
     * Deletes by the contact id of the bean received in getInputDatas; success returns RESULT_OK
     * with an empty Intent.
     */
    private void deleteContactInfo() {
        navigationBar.setLoading(true);
        ManagerCenter.getManagerCenter().getContactManager()
                .deleteOrderContactInfo(updatingOrderContactInfoBean.getContactid(), new ManagerCenter.OnManagerFinishJobListener() {
                    @Override
                    public void onManagerFinishJob(boolean isSuccess, String errorString, Object obj) {
                        navigationBar.setLoading(false);
                        if (isSuccess) {
                            ToastUtils.toastShow("删除成功", false);
                            Intent data = new Intent();
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            showErrorMessage(errorString);
                        }
                    }
                });
    }

    /**
     * isSubmmit turns true as soon as the request is sent, before its callback, so a back press
     * while waiting finishes without the prompt; failed checks leave it unchanged.
     */
    private void submit() {
        if (checkFilds()) {
            if (isAddMode) {
                addContactInfo();
            } else {
                updateContactInfo();
            }
            isSubmmit = true;
        }
    }

    /**
     * Checks run in the order name, mobile, then mobile format, stopping at the first failure with
     * a message. The short phone is only copied into receiverTel and never rejected. Subclasses
     * call this first and add their own checks.
     */
    protected boolean checkFilds() {
        String receiverName = getName();
        if (receiverName == null || receiverName.equals("")) {
            Toast.makeText(this, "姓名呢？", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            String receiverPhone = getPhone();
            if (receiverPhone == null || receiverPhone.equals("")) {
                Toast.makeText(this, "手机号码呢？", Toast.LENGTH_SHORT).show();
                return false;
            }
            receiverTel = getTel();
            // validate the phone number
            if (receiverPhone.equals("13800138000")) {
                showErrorMessage("你确定是13800138000？");
                return false;
            } else {
                // Accepts 11 digits: a prefix of 13x, 15x except 154, 18x except 181 and 184, or
                // 145 or 147, then 8 more digits. For example 15912345678 matches, while
                // 15412345678 and 1591234567 fail.
                Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[02356789])|(14[57]))\\d{8}$");
                Matcher m = p.matcher(receiverPhone);
                if (!(m.matches())) {
                    showErrorMessage("手机号码格式不正确");
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Unlike an update, this also shows the blocking progress dialog; success hands the filled
     * bean back to the caller in the "contact" extra.
     */
    private void addContactInfo() {
        fillInUpdatingOrderContactInfo();
        navigationBar.setLoading(true);
        progress.show();
        ManagerCenter.getManagerCenter().getContactManager()
                .addOrderContactInfo(updatingOrderContactInfoBean, new ManagerCenter.OnManagerFinishJobListener() {
                    @Override
                    public void onManagerFinishJob(boolean isSuccess, String errorString, Object obj) {
                        navigationBar.setLoading(false);
                        progress.dismiss();
                        if (isSuccess) {
                            ToastUtils.toastShow("添加成功", false);
                            Intent data = new Intent();
                            data.putExtra("contact", updatingOrderContactInfoBean);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            showErrorMessage(errorString);
                        }
                    }
                });
    }

    /**
     * Sends the edited bean; success returns RESULT_OK with an empty Intent, so callers get no
     * bean back. onSetDefaultClick uses this too.
     */
    private void updateContactInfo() {
        fillInUpdatingOrderContactInfo();
        navigationBar.setLoading(true);
        ManagerCenter.getManagerCenter().getContactManager()
                .updateOrderContactInfo(updatingOrderContactInfoBean, new ManagerCenter.OnManagerFinishJobListener() {
                    @Override
                    public void onManagerFinishJob(boolean isSuccess, String errorString, Object obj) {
                        navigationBar.setLoading(false);
                        if (isSuccess) {
                            ToastUtils.toastShow("更新成功", false);
                            Intent data = new Intent();
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            showErrorMessage(errorString);
                        }
                    }
                });
    }

    /**
     * Copies name, mobile and short phone from the views, plus the current account's username as
     * buyer name; subclasses call this first and then add their address fields and delivery type.
     */
    protected void fillInUpdatingOrderContactInfo() {
        updatingOrderContactInfoBean.setMobile(getPhone());
        updatingOrderContactInfoBean.setRecevier(getName());
        updatingOrderContactInfoBean.setTel(getTel());
        updatingOrderContactInfoBean.setBuyerName(ManagerCenter.getManagerCenter()
                .getAccountManager().getAccount().getUsername());
    }

    private String getTel() {
        String receiverShortPhone = etTelphoneNum.getText().toString();
        return receiverShortPhone;

    }

    protected String getStreet() {
        return etStreet.getText().toString();
    }

    /**
     * Province, city and county come from fields rather than views, because the express subclass
     * updates the fields as regions are chosen.
     */
    protected String getProvince() {
        return province;
    }

    protected String getCity() {
        return city;
    }

    protected String getCounty() {
        return county;
    }

    private String getPhone() {
        String receiverPhone = etReceiverPhone.getText().toString();
        return receiverPhone;
    }

    private String getName() {
        String receiverName = etReceiverName.getText().toString();
        return receiverName;
    }

    /**
     * A null error string shows a fixed network-failure text instead.
     */
    protected void showErrorMessage(String errorString) {
        if (errorString == null) {
            ToastUtils.toastShow("网络连接失败", false);
        } else {
            ToastUtils.toastShow(errorString, false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any change in a watched field, including region labels set by a subclass, marks the form
     * unsaved.
     */
    @Override
    public void afterTextChanged(Editable s) {
        isSubmmit = false;
    }

}
