/*
 * Shows the user's address book, lets them open an entry for editing, and returns a tapped contact
 * to the caller when started with a "from" extra. onCreate adds a ContactItemsFragment for express
 * contacts to the container. It then calls getData, which reads the intent extras and registers
 * for "contactsChangeNotification"; that notification refreshes the adapter with the manager's
 * express contacts once loading finishes. onDestroy removes the observer. When picking for an
 * order, the back press first checks whether a usable address remains before leaving.
 */
package com.lanletia.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanletia.R;
import com.lanletia.adapter.MyContactsListAdapter;
import com.lanletia.global.AppCommonInfos.IntentRequestCode;
import com.evralin.bean.OrderContactInfoBean;
import com.evralin.beanManger.ContactManager;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;
import com.evralin.view.NavigationBar;

/**
 * 地址簿
 */
public class MyContactsActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Shared contact manager from ManagerCenter; its load state decides in getData whether the
     * spinner is shown, and its lists drive every click and back decision.
     */
    protected ContactManager manager = ManagerCenter.getManagerCenter().getContactManager();
    MyContactsListAdapter expressAdapter;
    private NavigationBar navigationBar;
    /**
     * Null means a normal launch, where taps open the editor; onItemClick treats any non-null
     * value as selection mode, while onBackPressed also requires it to be non-empty.
     */
    private String fromUi = null;
    /**
     * True when picking an address for a seckill item: pickup contacts are refused on tap, and the
     * back checks use the seckill-specific emptiness test and default contact.
     */
    private boolean isSeckill = false;
    private ViewPager pager;
    public static final String EXTRA_IS_SECKILL = "isSeckill";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        initComponents();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the observer added in getData so a late notification cannot touch this activity's
        // views after it is destroyed.
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    private void initComponents() {
        expressAdapter = new MyContactsListAdapter(this, manager.getExpressContacts());
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setOnLeftButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ContactItemsFragment expressFragment = new ContactItemsFragment();
        // The fragment only shows contacts of this type, matching the express list the adapter is
        // built from.
        expressFragment.contactType = "EXPRESS";
        getSupportFragmentManager().beginTransaction().add(R.id.container, expressFragment).commit();
    }

    private void getData() {
        // Extras are read after initComponents, so nothing in initComponents can depend on fromUi
        // or isSeckill.
        fromUi = getIntent().getStringExtra("from");
        isSeckill = getIntent().getBooleanExtra(EXTRA_IS_SECKILL, false);
        // If contacts are already loaded, an empty list is reported at once; otherwise the bar
        // spinner runs until the change notification arrives.
        if (manager.getState() == ContactManager.ContactManagerState.ContactManagerStateLoaded) {
            if (manager.getContactList().isEmpty())
                Toast.makeText(this, "地址簿为空", Toast.LENGTH_SHORT).show();
        } else {
            navigationBar.setLoading(true);
        }

        // Registered in both cases, so later changes to the contacts also stop the spinner, toast
        // on an empty list and push the current express contacts into the adapter.
        NotificationCenter.defaultCenter().addObserver(this, "contactsChangeNotification",
                new NotificationCenter.NotificationListener() {
                    @Override
                    public void onReceiveNotification(Object object) {
                        navigationBar.setLoading(false);
                        if (manager.getContactList().isEmpty()) {
                            Toast.makeText(MyContactsActivity.this, R.string.toast_empty_address, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        expressAdapter.notifyDataSetChanged(manager.getExpressContacts());
                    }
                });
    }

    public void onAddClick(View v) {
        Intent editIntent = new Intent(this, EditExpressContact.class);
        startActivityForResult(editIntent, IntentRequestCode.REQ_MYCONTACTS_NEWCONTACT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        OrderContactInfoBean contact = (OrderContactInfoBean) parent.getAdapter().getItem(position);
        // Normal mode: the editor is chosen by contact type, express or pickup, and the contact is
        // passed as the "contact" extra.
        if (fromUi == null) {
            if (contact.isExpressType()) {
                Intent editIntent = new Intent(this, EditExpressContact.class);
                editIntent.putExtra("contact", contact);
                startActivityForResult(editIntent, IntentRequestCode.REQ_MYCONTACTS_EDITCONTACT);
            } else {
                Intent editIntent = new Intent(this, EditPickupContact.class);
                editIntent.putExtra("contact", contact);
                startActivityForResult(editIntent, IntentRequestCode.REQ_MYCONTACTS_EDITCONTACT);
            }
        } else {
            // Selection mode: a pickup contact for a seckill order only toasts and stays on the
            // page; any other contact is returned with RESULT_OK and the activity closes.
            if (isSeckill && !contact.isExpressType()) {
                Toast.makeText(this, "秒杀商品不能自提", Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent();
                i.putExtra("contact", contact);
                this.setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    /**
     * A long press opens the matching editor in either mode, so contacts can be edited even while
     * picking; returning true consumes the event.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        OrderContactInfoBean contact = (OrderContactInfoBean) parent.getAdapter().getItem(position);
        Intent intent;
        if (contact.isExpressType()) {
            intent = new Intent(this, EditExpressContact.class);
        } else {
            intent = new Intent(this, EditPickupContact.class);
        }
        intent.putExtra("contact", contact);
        startActivityForResult(intent, IntentRequestCode.REQ_MYCONTACTS_EDITCONTACT);
        return true;
    }

    @Override
    public void onBackPressed() {
        boolean isEmpty;
        // The extra checks below apply only when this page was opened to pick an address.
        if (!TextUtils.isEmpty(fromUi)) {
            if (isSeckill) {
                isEmpty = manager.isSeckillContactsEmpty();
            } else {
                isEmpty = manager.isNoContacts();
            }
            // With no usable address, leaving requires confirmation; confirming finishes without
            // setting a result, and cancelling keeps the page open.
            if (isEmpty) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("当前没有可用地址，返回将关闭订单页面，你确定要继续此操作？").setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            } else {
                // With exactly one contact, its default (the seckill default when isSeckill) is
                // returned so the caller gets an address without a tap; with two or more, no
                // result is set here.
                if (manager.getContactList() != null && manager.getContactList().size() == 1) {
                    Intent intent = new Intent();
                    OrderContactInfoBean contactInfo = null;
                    if (isSeckill) {
                        contactInfo = manager.getDefaultSeckillContact();
                    } else {
                        contactInfo = manager.getDefaultContact();
                    }
                    intent.putExtra("contact", contactInfo);
                    setResult(RESULT_OK, intent);
                }
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
