/*
 * Keeps the signed-in user's order contacts in memory and in step with the account. On each
 * accountChangeNotification it downloads the list when signed in or empties it when not, and
 * tracks load progress in mState. Add, update and delete requests go to AccountService first, and
 * the local list changes only after a successful reply. Most changes then post
 * contactsChangeNotification so that views can refresh. A default contact is tracked apart from
 * the list, and the list is also split into express-type contacts and all the others.
 */
package com.evralin.beanManger;

import com.evralin.bean.OrderContactInfoBean;
import com.evralin.util.NotificationCenter;
import com.evralin.webservice.AccountService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;
import java.util.List;

public class ContactManager extends ManagerCenter {
    private static final ContactManager manager = new ContactManager();
    private AccountService accountService;
    private ContactManagerState mState;
    private List<OrderContactInfoBean> mList = new ArrayList<OrderContactInfoBean>();
    /**
     * The entry marked default, or null when none is found; getDefaultContact falls back to the
     * first list entry.
     */
    private OrderContactInfoBean mDefaultContactInfoBean;
    /**
     * Reused lists that are rebuilt on each call to their getters, so a list held by a caller
     * changes on the next call.
     */
    private List<OrderContactInfoBean> expressContacts;
    private List<OrderContactInfoBean> pickUpContacts;

    /**
     * Unload means empty or failed, Loading means a request has been sent, and Loaded means the
     * last download succeeded.
     */
    public enum ContactManagerState {
        ContactManagerStateUnload,
        ContactManagerStateLoading,
        ContactManagerStateLoaded,
    }

    private ContactManager() {
        accountService = new AccountService();
        mState = ContactManagerState.ContactManagerStateUnload;
        // The listener asks AccountManager for isLogin when the notification arrives, rather than
        // reading any data sent with it.
        NotificationCenter.defaultCenter().addObserver(this, accountChangeNotification, new NotificationCenter.NotificationListener() {

            @Override
            public void onReceiveNotification(Object data) {
                if (AccountManager.shareManager().isLogin())
                    getContacts();
                else
                    cleanContacts();
            }
        });
    }

    static ContactManager shareManager() {
        return manager;
    }

    /**
     * Needs a signed-in account, because getAccount() is dereferenced. The reply is handled in the
     * order list, then default, then notification, so observers see both updated.
     */
    private void getContacts() {
        mState = ContactManagerState.ContactManagerStateLoading;
        accountService.getOrderContactInfos(AccountManager.shareManager().getAccount().getUsername(), new BaseWebservice.OnReceiveWebserviceDataListener() {

            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                loadContactList(wsResult);
                findDefaultContactInfo();
                tellOthersContactsHasChanged();
            }
        });
    }

    private void loadContactList(WsResult<?> wsResult) {
        // A reply that comes after logout belongs to the account that left.
        if (wsResult.isSuccess() && AccountManager.shareManager().isLogin()) {
            @SuppressWarnings("unchecked")
            List<OrderContactInfoBean> downloadList = (List<OrderContactInfoBean>) wsResult.getResult();
            mList.clear();
            mList.addAll(downloadList);
            mState = ContactManagerState.ContactManagerStateLoaded;
        } else
            mState = ContactManagerState.ContactManagerStateUnload;
    }

    /**
     * Keeps the first entry marked default. If none is marked, the previous default is left as it
     * was.
     */
    private void findDefaultContactInfo() {
        for (OrderContactInfoBean aContact : mList) {
            if (aContact.getIsdefault()) {
                mDefaultContactInfoBean = aContact;
                break;
            }
        }
    }

    /**
     * For example, with no default and the list [A, B] this returns A; with an empty list it
     * returns null.
     */
    public OrderContactInfoBean getDefaultContact() {
        return mDefaultContactInfoBean != null ? mDefaultContactInfoBean : (mList.size() > 0 ? mList.get(0) : null);
    }

    /**
     * Posts contactsChangeNotification even when the list was already empty.
     */
    private void cleanContacts() {
        mList.clear();
        mState = ContactManagerState.ContactManagerStateUnload;
        mDefaultContactInfoBean = null;
        tellOthersContactsHasChanged();
    }

    /**
     * Returns the live list itself, so changes made through it post no notification.
     */
    public List<OrderContactInfoBean> getContactList() {
        return mList;
    }

    public boolean isNoContacts() {
        return mList.size() == 0;
    }

    public ContactManagerState getState() {
        return mState;
    }

    public void updateOrderContactInfo(final OrderContactInfoBean contactInfo, final OnManagerFinishJobListener listener) {
        accountService.updateOrderContactInfo(contactInfo, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                // Counts as success only when the reply succeeds and its result is true. If the
                // reply succeeds but the result is false, the listener gets true while the local
                // list stays unchanged.
                if (wsResult.isSuccess() && (Boolean) wsResult.getResult()) {
                    ContactManager.this.updateContactToContactList(contactInfo);
                    listener.onManagerFinishJob(true, wsResult.getMsg(), null);
                } else {
                    listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), null);
                }
            }
        });
    }

    /**
     * Replaces the entry with the same contactid in its place, keeping its position; an id that is
     * not in the list changes nothing and posts nothing.
     */
    private void updateContactToContactList(OrderContactInfoBean updatedContactInfo) {
        int index = findIndexOfContactInfo(updatedContactInfo.getContactid());
        if (index == Integer.MAX_VALUE)
            return;
        mList.remove(index);
        mList.add(index, updatedContactInfo);
        checkDefaultChanged(updatedContactInfo);
        tellOthersContactsHasChanged();
    }

    /**
     * A new default unmarks the previous default bean. If the updated contact was the default and
     * is no longer marked, the default becomes null and getDefaultContact falls back to the first
     * entry.
     */
    private void checkDefaultChanged(OrderContactInfoBean updatedContactInfo) {
        if (updatedContactInfo.getIsdefault()) {
            if (mDefaultContactInfoBean != null) {
                mDefaultContactInfoBean.setIsdefault(false);
            }
            mDefaultContactInfoBean = updatedContactInfo;
        } else if (mDefaultContactInfoBean != null && mDefaultContactInfoBean.getContactid().equals(updatedContactInfo.getContactid())) {
            mDefaultContactInfoBean = null;
        }
    }


    /**
     * The server returns the new id, which is set on the caller's bean before it is appended. The
     * default is not updated, even if the bean is marked default.
     */
    public void addOrderContactInfo(final OrderContactInfoBean contactInfo, final OnManagerFinishJobListener listener) {
        accountService.addOrderContactInfo(contactInfo, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                if (wsResult.isSuccess()) {
                    contactInfo.setContactid((Integer) wsResult.getResult());
                    mList.add(contactInfo);
                    tellOthersContactsHasChanged();
                    listener.onManagerFinishJob(true, wsResult.getMsg(), null);
                } else {
                    listener.onManagerFinishJob(false, wsResult.getMsg(), null);
                }
            }
        });
    }

    /**
     * If the removed contact was the default, the default is cleared. The listener is called
     * before the notification, the opposite order to add.
     */
    public void deleteOrderContactInfo(final Integer contactid, final OnManagerFinishJobListener listener) {
        accountService.deleteOrderContactInfo(contactid, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                if (wsResult.isSuccess()) {
                    int index = findIndexOfContactInfo(contactid);
                    if (index != Integer.MAX_VALUE) {
                        OrderContactInfoBean bean = mList.get(index);
                        if (bean.getIsdefault()) {
                            mDefaultContactInfoBean = null;
                        }
                        mList.remove(index);
                    }
                    listener.onManagerFinishJob(true, wsResult.getMsg(), null);
                    tellOthersContactsHasChanged();
                } else {
                    listener.onManagerFinishJob(false, wsResult.getMsg(), null);
                }
            }
        });

    }

    /**
     * Integer.MAX_VALUE is the not-found marker that callers check, since it is never a valid list
     * index.
     */
    private int findIndexOfContactInfo(int contactInfoID) {
        for (OrderContactInfoBean aContactInfo : mList) {
            if (aContactInfo.getContactid() == contactInfoID) {
                return mList.indexOf(aContactInfo);
            }
        }
        return Integer.MAX_VALUE;
    }

    private void tellOthersContactsHasChanged() {
        NotificationCenter.defaultCenter().postNotification(contactsChangeNotification);
    }


    /**
     * Reports failures as well as successes, and checks the listener for null.
     */
    public void getDeliverNotices(int contactid, final OnManagerFinishJobListener listener) {
        accountService.getDeliverNote(contactid, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                if (wsResult.isSuccess()) {
                    if (listener != null) listener.onManagerFinishJob(true, wsResult.getMsg(), wsResult.getResult());
                } else {
                    if (listener != null) listener.onManagerFinishJob(false, wsResult.getMsg(), null);
                }
            }
        });
    }

    /**
     * Rebuilds expressContacts from mList on every call and returns that same list object.
     */
    public List<OrderContactInfoBean> getExpressContacts() {
        if (this.expressContacts == null)
            this.expressContacts = new ArrayList<>();

        this.expressContacts.clear();

        if(mList == null || mList.size() == 0){
            return this.expressContacts;
        }
        for (OrderContactInfoBean contactInfoBean: mList){
            if(contactInfoBean.isExpressType())
                this.expressContacts.add(contactInfoBean);
        }

        return this.expressContacts;
    }

    /**
     * The complement of getExpressContacts: every contact whose isExpressType is false.
     */
    public List<OrderContactInfoBean> getPickUpContacts() {
        if (this.pickUpContacts == null)
            this.pickUpContacts = new ArrayList<>();

        this.pickUpContacts.clear();

        if(mList == null||mList.size() == 0){
            return this.pickUpContacts;
        }

        for (OrderContactInfoBean contact:mList){
            if(!contact.isExpressType())
                this.pickUpContacts.add(contact);
        }

        return this.pickUpContacts;
    }

    /**
     * Called for its side effect of refreshing expressContacts from mList.
     */
    public boolean isSeckillContactsEmpty() {
        this.getExpressContacts();
        return this.expressContacts.isEmpty();
    }

    /**
     * Prefers the default contact when it is express type; otherwise returns the first express
     * contact, or null if there is none.
     */
    public OrderContactInfoBean getDefaultSeckillContact() {
        if (mDefaultContactInfoBean != null && mDefaultContactInfoBean.isExpressType())
            return mDefaultContactInfoBean;

        this.getExpressContacts();

        return this.expressContacts.isEmpty()?null:this.expressContacts.get(0);

    }
}
