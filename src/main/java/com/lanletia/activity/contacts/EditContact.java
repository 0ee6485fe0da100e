/*
 * Shows a form for adding or editing an order contact and sends it through the contact manager.
 * onCreate reads an optional serialized contact from the intent to pick edit or add mode, then
 * binds the views, pre-fills them and attaches a text watcher. Saving runs checkFilds, copies the
 * form into the shared bean through fillInUpdatingOrderContactInfo, and issues an add or update
 * request. Delete and set-default act on the same bean. Subclasses override the check and fill
 * steps to add address data, and the isSubmmit flag, cleared by any text change, decides whether
 * leaving the screen asks to save first.
 */
package com.lanletia.activity.contacts;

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

import com.lanletia.R;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.OrderContactInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EditContact extends Activity implements TextWatcher
{
    /* data */
    protected OrderContactInfoBean updatingOrderContactInfoBean = new OrderContactInfoBean();
    protected boolean isAddMode = true;
    /**
     * True while the form has no unsaved edits; afterTextChanged sets it false and submit sets it
     * back to true, and onBackPressed reads it.
     */
    private boolean isSubmmit = true;
    protected NavigationBar navigationBar;
    protected EditText etReceiverName, etReceiverPhone, etTelphoneNum, etStreet;
    /**
     * city starts with a preset value and county starts null; getInputDatas overwrites them only
     * for a contact taken from the intent.
     */
    protected String receiverName, receiverPhone, receiverTel, receiverAddress,
            city = "潮州", county, street,china = "中国",selectedPlaceString;
    String province = "广东";
    /**
     * Filled by subclasses with the latest region list received, and read later by their choice
     * dialog listeners.
     */
    String[] regions = null;
    protected TextView tvProvince, tvCity, tvCounty;
    protected Button btnSetAsDefault, btnSubmitOrSave;
    protected ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // getInputDatas must run before initComponents, because the latter pre-fills the views and
        // sets the button text from the fields it sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_contact);
        getInputDatas();
        initComponents();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void getInputDatas()
    {
        // A missing "contact" extra keeps the new empty bean and add mode; a present one switches
        // to edit mode and copies its fields.
        OrderContactInfoBean bean = (OrderContactInfoBean) getIntent().getSerializableExtra("contact");
        if (bean != null)
        {
            updatingOrderContactInfoBean = bean;
            isAddMode = false;
            receiverName = bean.getRecevier();
            receiverPhone = bean.getMobile();
            receiverTel = bean.getTel();
            if (!TextUtils.isEmpty(bean.getAddress()))
            {
                // A combined address is split into at most three parts: "A,B,C" gives county "A"
                // and receiverAddress "B" and drops "C", while "A" alone gives one part and sets
                // neither.
                String[] address = bean.getAddress().split(",", 3);
                if (address != null && address.length >= 2)
                {
                    county = address[0];
                    receiverAddress = address[1];
                }
            }
            else
            {
                // With no combined address, the location comes from the bean's separate fields,
                // and selectedPlaceString starts as its city.
                province = bean.getProvince();
                selectedPlaceString = bean.getCity();
                city = bean.getCity();
                county = bean.getCounty();
                street = bean.getStreet();
            }
        }

    }

    protected void initComponents()
    {
        getViewReference();
        configNavigationBar();

        // Add mode labels the main button as submit; edit mode labels it as save.
        if (isAddMode)
        {
            btnSubmitOrSave.setText(R.string.submit);
        }
        else
        {
            btnSubmitOrSave.setText(R.string.save);
        }
        if (receiverName != null)
        {
            etReceiverName.setText(receiverName);
        }

        if (receiverPhone != null)
        {
            etReceiverPhone.setText(receiverPhone);
        }

        if (receiverTel != null)
        {
            etTelphoneNum.setText(receiverTel);
        }

        // Null fields leave the matching views untouched, so the presets in the layout stay shown.
        if (province != null)
        {
            tvProvince.setText(province);
        }
        if (city != null)
        {
            tvCity.setText(city);
        }
        if (county != null)
        {
            tvCounty.setText(county);
        }
        if (!TextUtils.isEmpty(street))
        {
            etStreet.setText(street);
        }

        // The set-default button is hidden in add mode and for a contact that is already the
        // default. Otherwise it is labelled and enabled. Blanking the right bar button here
        // overrides the delete label that configNavigationBar set just before.
        if (isAddMode)
        {
            btnSetAsDefault.setVisibility(View.GONE);
            navigationBar.setRightButtonText("");
        }
        else if (updatingOrderContactInfoBean != null &&
                updatingOrderContactInfoBean.getIsdefault())
        {
            btnSetAsDefault.setVisibility(View.GONE);
        }
        else if (!updatingOrderContactInfoBean.getIsdefault())
        {
            btnSetAsDefault.setText("设为默认");
            btnSetAsDefault.setEnabled(true);
        }

        // Watchers are attached only after pre-filling, so loading an existing contact does not
        // count as an unsaved edit; later changes, including ones made in code, do.
        etStreet.addTextChangedListener(this);
        etReceiverName.addTextChangedListener(this);
        etReceiverPhone.addTextChangedListener(this);
        etTelphoneNum.addTextChangedListener(this);
        tvProvince.addTextChangedListener(this);
        tvCity.addTextChangedListener(this);
        tvCounty.addTextChangedListener(this);

        initProgressDialog();
    }

    private void initProgressDialog()
    {
        // The dialog cannot be dismissed by the user and has no progress value; the request
        // callbacks close it.
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.setMessage("正在加载，请稍候...");
    }

    private void showDelAddressAlertDialog()
    {
        // Deleting starts only from the positive button; the negative one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否要删除本地址")
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteContactInfo();
                    }
                }).show();
    }

    private void getViewReference()
    {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        etReceiverName = (EditText) findViewById(R.id.et_receiver_name);
        etReceiverPhone = (EditText) findViewById(R.id.et_receiver_phone);
        etTelphoneNum = (EditText) findViewById(R.id.et_receiver_short_phone);
        etStreet = (EditText) findViewById(R.id.et_receiver_address);
        tvProvince = (TextView) findViewById(R.id.tv_receiver_address_province);
        tvCity = (TextView) findViewById(R.id.tv_receiver_address_city);
        tvCounty = (TextView) findViewById(R.id.tv_receiver_address_area);

        btnSetAsDefault = (Button) findViewById(R.id.btn_set_as_default);
        btnSubmitOrSave = (Button) findViewById(R.id.btn_submit_or_save);
    }

    private void configNavigationBar()
    {
        navigationBar.setOnLeftButtonClickListener(new NavigationBar.OnBarButtonClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        // Every screen gets a delete action on the right bar button; initComponents blanks its
        // text again in add mode.
        navigationBar.setRightButtonText("删除地址");
        navigationBar.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDelAddressAlertDialog();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Leaving is immediate with no unsaved edits; otherwise the user chooses between
        // discarding and saving.
        if (isSubmmit)
        {
            finish();
        }
        else
        {
            popupWin();
        }

    }

    private void popupWin()
    {
        // Choosing save goes through submit, so failed checks show their message and the screen
        // stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示")
                .setMessage("您刚才编辑的信息尚未保存，是否保存呢亲？")
                .setNegativeButton("不保存", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        submit();
                    }
                }).show();
    }

    public void onSetDefaultClick(View view)
    {
        // Marks the contact as default, then saves it together with the current form contents,
        // once they pass the same checks as a save.
        if (checkFilds())
        {
            updatingOrderContactInfoBean.setIsdefault(true);
            // The default flag is set on the bean before fillInUpdatingOrderContactInfo copies the
            // form, and an update is sent even though the request is not a new contact.
            updateContactInfo();
        }
    }

    public void onSubmitOrSaveClick(View view)
    {
        submit();
    }

    private void deleteContactInfo()
    {
        // The bar shows loading until the callback runs; success returns RESULT_OK with an empty
        // intent and closes the screen, while failure keeps it open and shows the message.
        navigationBar.setLoading(true);

        ManagerCenter.getManagerCenter().getContactManager()
                .deleteOrderContactInfo(updatingOrderContactInfoBean.getContactid(),
                        new ManagerCenter.OnManagerFinishJobListener()
                        {
                            @Override
                            public void onManagerFinishJob(boolean success, String message,
                                                           Object userinfo)
                            {
                                navigationBar.setLoading(false);
                                if (success)
                                {
                                    Toast.makeText(EditContact.this, "删除成功", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                                else
                                {
                                    showErrorMessage(message);
                                }
                            }
                        });
    }

    private void submit()
    {
        // Nothing is sent unless every check passes. isSubmmit is set true once the request is
        // issued, before its result arrives.
        if (checkFilds())
        {
            if (isAddMode)
            {
                addContactInfo();
            }
            else
            {
                updateContactInfo();
            }
            isSubmmit = true;
        }
    }

    protected boolean checkFilds()
    {

        // Checks run in a fixed order and stop at the first failure, each showing its own message:
        // name, then phone, then one rejected number, then the number pattern.
        String receiverName = getName();
        if (receiverName == null || receiverName.equals(""))
        {
            Toast.makeText(this, "姓名呢？", Toast.LENGTH_SHORT).show();
            return false;
        }

        String receiverPhone = getPhone();
        if (receiverPhone == null || receiverPhone.equals(""))
        {
            Toast.makeText(this, "手机号码呢？", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The optional landline value is stored as a side effect and is never checked.
        receiverTel = getTel();

        if (receiverPhone.equals("13800138000"))
        {
            this.showErrorMessage("你确定是13800138000？");
            return false;
        }

        // Accepts 11 digits beginning 130 to 139, 15x except 154, 180 or 182, 183, 185 to 189, 145
        // or 147. For example "15912345678" matches, while "15412345678" and the ten-digit
        // "1591234567" do not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[02356789])|(14[57]))\\d{8}$");
        Matcher m;
        m = p.matcher(receiverPhone);
        if (!m.matches())
        {
            this.showErrorMessage("手机号码格式不正确");
            return false;
        }

        return true;
    }

    /**
     * The bean is filled before the request so it carries the current form. On success the saved
     * bean is returned to the caller under the "contact" key with RESULT_OK.
     */
    private void addContactInfo()
    {
        fillInUpdatingOrderContactInfo();
        navigationBar.setLoading(true);
        progress.show();
        ManagerCenter.getManagerCenter().getContactManager()
                .addOrderContactInfo(updatingOrderContactInfoBean,
                        new ManagerCenter.OnManagerFinishJobListener()
                        {
                            @Override
                            public void onManagerFinishJob(boolean success, String message,
                                                           Object userinfo)
                            {
                                navigationBar.setLoading(false);
                                // Both the bar loading state and the blocking dialog are cleared
                                // before success or failure is handled.
                                progress.dismiss();
                                if (success)
                                {
                                    Toast.makeText(EditContact.this, "添加成功", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent();
                                    intent.putExtra("contact", updatingOrderContactInfoBean);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                                else
                                {
                                    showErrorMessage(message);
                                }
                            }
                        });
    }

    /**
     * Unlike adding, no blocking dialog is shown. Success returns RESULT_OK with an empty intent.
     */
    private void updateContactInfo()
    {

        fillInUpdatingOrderContactInfo();
        navigationBar.setLoading(true);
        ManagerCenter.getManagerCenter().getContactManager()
                .updateOrderContactInfo(updatingOrderContactInfoBean,
                        new ManagerCenter.OnManagerFinishJobListener()
                        {
                            @Override
                            public void onManagerFinishJob(boolean success, String message,
                                                           Object userinfo)
                            {
                                navigationBar.setLoading(false);
                                if (success)
                                {
                                    Toast.makeText(EditContact.this, "更新成功", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                                else
                                {
                                    showErrorMessage(message);
                                }
                            }
                        });
    }

    /**
     * Copies only name, mobile and landline from the views, plus the buyer name from the current
     * account, which must exist. Subclasses add the address fields.
     */
    protected void fillInUpdatingOrderContactInfo()
    {
        updatingOrderContactInfoBean.setMobile(getPhone());
        updatingOrderContactInfoBean.setRecevier(getName());
        updatingOrderContactInfoBean.setTel(getTel());
        updatingOrderContactInfoBean.setBuyerName(ManagerCenter.getManagerCenter()
                .getAccountManager().getAccount().getUsername());
    }

    private String getTel()
    {
        // Values come straight from the views, so an empty field yields an empty string rather
        // than null.
        String receiverShortPhone = etTelphoneNum.getText().toString();
        return receiverShortPhone;
    }

    protected String getStreet()
    {
        return etStreet.getText().toString();
    }

    /**
     * Province, city and county come from fields rather than views, because the region choosers
     * set those fields directly.
     */
    protected String getProvince()
    {
        return province;
    }

    protected String getCity()
    {
        return city;
    }

    protected String getCounty()
    {
        return county;
    }

    private String getPhone()
    {
        String receiverPhone = etReceiverPhone.getText().toString();
        return receiverPhone;
    }

    private String getName()
    {
        String receiverName = etReceiverName.getText().toString();
        return receiverName;
    }

    protected void showErrorMessage(String message)
    {
        // A null message, as a failed request may pass, falls back to the generic connection error
        // string.
        if (message == null)
        {
            Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Any text change in any watched view marks the form as unsaved.
        isSubmmit = false;
    }
}
