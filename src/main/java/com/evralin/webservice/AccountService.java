/*
 * Exposes each remote call of the account service as a Java method. Every method puts its
 * arguments into a HashMap under fixed key names and describes the expected reply as a Gson
 * TypeToken of WsResult around a payload type. Most methods hand both to a WebserviceTask, and the
 * reply reaches the supplied listener instead of being returned. getOrderContact and the
 * two-argument addOrder call wsHelper directly and return a WsResult themselves. When their call
 * does not succeed, they return a new WsResult in state FAILED.
 */
package com.evralin.webservice;

import com.google.gson.reflect.TypeToken;
import com.evralin.bean.AccountBean;
import com.evralin.bean.CouponBean;
import com.evralin.bean.DeliverNoteBean;
import com.evralin.bean.JifenActivityBean;
import com.evralin.bean.OrderContactInfoBean;
import com.evralin.bean.OrderInfoBean;
import com.evralin.bean.OrderItemInfoBean;
import com.evralin.bean.RegisterInfoBean;
import com.evralin.bean.StoreBriefInfoBean;
import com.evralin.bean.StoreProductList;
import com.evralin.global.WebConfigs;
import com.evralin.tools.DeviceUtil;
import com.evralin.util.MD5;

import java.util.HashMap;
import java.util.List;

/**
 * <p>Description: 帐户管理webservice </p>
 */
public class AccountService extends BaseWebservice {


    /**
     * Read once when the service object is created; getOrderItems, getOrderById and
     * getOrderContact take their apiKey from it. getCreditExchange and getMyExchange call
     * getWebConfigs again at request time.
     */
    WebConfigs configs = getWebConfigs();

    /**
     * The reply, a WsResult holding a list of OrderItemInfoBean, is delivered through listener;
     * nothing is returned to the caller.
     */
    public void getOrderItems(String orderid, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderid", orderid);
        paramMap.put("apiKey", configs.getAPIKey());
        // The empty anonymous subclass lets Gson read the full generic type, list element
        // included, at run time; a plain type argument would be erased.
        TypeToken<WsResult<List<OrderItemInfoBean>>> targetType = new TypeToken<WsResult<List<OrderItemInfoBean>>>() {
        };

        // A new task is built for every call and started with execute(); the remote name it uses
        // comes from getMethodName().
        WebserviceTask<List<OrderItemInfoBean>> task = new WebserviceTask<List<OrderItemInfoBean>>(
                listener, paramMap, targetType, getMethodName());
        task.execute();
    }

    public void getOrderById(String orderid, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderid", orderid);
        paramMap.put("apiKey", configs.getAPIKey());

        // Same flow as getOrderItems, but the reply payload is a single OrderInfoBean.
        TypeToken<WsResult<OrderInfoBean>> targetType = new TypeToken<WsResult<OrderInfoBean>>() {
        };


        WebserviceTask<OrderInfoBean> task = new WebserviceTask<OrderInfoBean>(
                listener, paramMap, targetType, getMethodName());
        task.execute();
    }


    /**
     * Synchronous variant: the result is the return value rather than a listener callback, and the
     * remote name is the literal getOrderContact.
     */
    public WsResult<OrderContactInfoBean> getOrderContact(String orderid) {


        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderid", orderid);
        paramMap.put("apiKey", configs.getAPIKey());
        String methodName="getOrderContact";
        TypeToken<WsResult<OrderContactInfoBean>> targetType = new TypeToken<WsResult<OrderContactInfoBean>>() {
        };

        WsResultTemp wsResultTemp =
                wsHelper.invokeWsMethod(getWebConfigs(), methodName, paramMap, targetType);
        WsResult<OrderContactInfoBean> result;
        // A non-success outcome becomes an empty WsResult with state FAILED, so callers should
        // check the state rather than test for null.
        if (wsResultTemp.isSuccess()) {
            result = (WsResult) wsResultTemp.getResult();
        } else {
            result = new WsResult();
            result.setState("FAILED");
        }


        return result;
    }


    /**
     * Synchronous overload: it expects an Integer payload, whereas the listener version of
     * addOrder expects an OrderInfoBean. Both send the same two keys.
     */
    public WsResult<Integer> addOrder(OrderInfoBean orderInfoBean, List<OrderItemInfoBean> orderItemInfoBeans) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderInfoBean", orderInfoBean);
        paramMap.put("orderItemInfoBeans", orderItemInfoBeans);
        String methodName="addOrder";
        TypeToken<WsResult<Integer>> targetType = new TypeToken<WsResult<Integer>>() {
        };

        // It calls invokeWsMethod_NoRetry, not the invokeWsMethod that getOrderContact uses.
        WsResultTemp wsResultTemp =
                wsHelper.invokeWsMethod_NoRetry(getWebConfigs(), methodName, paramMap, targetType);
        WsResult<Integer> result;
        // Same failure mapping as getOrderContact: an unsuccessful call yields a result in state
        // FAILED.
        if (wsResultTemp.isSuccess()) {
            result = (WsResult) wsResultTemp.getResult();
        } else {
            result = new WsResult();
            result.setState("FAILED");
        }


        return result;
    }


    /**
     * Only username, realname, phone, email and address are copied from newAccount; other fields
     * of the bean are not sent. The reply payload is an AccountBean.
     */
    public void updateUserInfo(AccountBean newAccount, final OnReceiveWebserviceDataListener listener) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("username", newAccount.getUsername());
        paramMap.put("realname", newAccount.getRealname());
        paramMap.put("phone", newAccount.getPhone());
        paramMap.put("email", newAccount.getEmail());
        paramMap.put("address", newAccount.getAddress());
        TypeToken<WsResult<AccountBean>> targetType = new TypeToken<WsResult<AccountBean>>() {
        };

        WebserviceTask<AccountBean> task = new WebserviceTask<AccountBean>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 增强登录
     *
     * @param listener
     */
    public void loginEx(String username, String password, boolean isThirdParty, String bdp_userID, String bdp_channelID, final OnReceiveWebserviceDataListener listener) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("username", username);
        // Only the MD5.MD5Encode form of the password goes into the map, not the string the caller
        // passed.
        paramMap.put("password", MD5.MD5Encode(password));
        paramMap.put("isThirdParty", isThirdParty);
        paramMap.put("bdp_channelID", bdp_channelID);
        paramMap.put("bdp_userID", bdp_userID);
        // deviceId is added only for third-party logins; for ordinary logins the key is absent
        // rather than mapped to null.
        if (isThirdParty) {
            paramMap.put("deviceId", DeviceUtil.getDeviceId());
        }


        TypeToken<WsResult<AccountBean>> targetType = new TypeToken<WsResult<AccountBean>>() {
        };

        WebserviceTask<AccountBean> task = new WebserviceTask<AccountBean>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }


    /**
     * 增强注册
     */
    public void registerEx(RegisterInfoBean registerInfoBean, final OnReceiveWebserviceDataListener listener) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // The whole RegisterInfoBean goes in as one value; the reply payload is an Integer.
        paramMap.put("registerInfoBean", registerInfoBean);

        TypeToken<WsResult<Integer>> targetType = new TypeToken<WsResult<Integer>>() {
        };

        WebserviceTask<Integer> task = new WebserviceTask<Integer>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }


    public void isUsernameExist(String userName, final OnReceiveWebserviceDataListener listener) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // The reply payload is a Boolean.
        paramMap.put("username", userName);

        TypeToken<WsResult<Boolean>> targetType = new TypeToken<WsResult<Boolean>>() {
        };

        WebserviceTask<Boolean> task = new WebserviceTask<Boolean>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 获取订单联系人信息
     * <p>
     * featureId:getOrderContactInfos
     *
     * @param listener
     */
    public void getOrderContactInfos(String username, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("username", username);

        TypeToken<WsResult<List<OrderContactInfoBean>>> targetType = new TypeToken<WsResult<List<OrderContactInfoBean>>>() {
        };

        WebserviceTask<List<OrderContactInfoBean>> task = new WebserviceTask<List<OrderContactInfoBean>>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 更新订单联系人信息
     * <p>
     * featureId:updateOrderContactInfo
     *
     * @param listener
     */
    public void updateOrderContactInfo(OrderContactInfoBean contactInfo, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // This update reports a Boolean payload, while addOrderContactInfo, which sends the same
        // key, reports an Integer.
        paramMap.put("contactInfo", contactInfo);

        TypeToken<WsResult<Boolean>> targetType = new TypeToken<WsResult<Boolean>>() {
        };

        WebserviceTask<Boolean> task = new WebserviceTask<Boolean>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 新增订单联系人信息
     * <p>
     * featureId:addOrderContactInfo
     *
     * @param listener
     */
    public void addOrderContactInfo(OrderContactInfoBean contactInfo, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("contactInfo", contactInfo);

        TypeToken<WsResult<Integer>> targetType = new TypeToken<WsResult<Integer>>() {
        };

        WebserviceTask<Integer> task = new WebserviceTask<Integer>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 删除订单联系人信息
     * <p>
     * featureId:deleteOrderContactInfo
     *
     * @param listener
     */
    public void deleteOrderContactInfo(Integer contactid, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // contactid is an Integer, so a null argument is stored in the map as a null value.
        paramMap.put("contactid", contactid);

        TypeToken<WsResult<Integer>> targetType = new TypeToken<WsResult<Integer>>() {
        };

        WebserviceTask<Integer> task = new WebserviceTask<Integer>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 删除收藏
     * <p>
     * featureId:deleteShoucang
     *
     * @param listener
     */
    public void deleteShoucang(Integer storeId, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // The storeId argument is sent under the key shoucangId.
        paramMap.put("shoucangId", storeId);

        TypeToken<WsResult<Boolean>> targetType = new TypeToken<WsResult<Boolean>>() {
        };

        WebserviceTask<Boolean> task = new WebserviceTask<Boolean>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 添加收藏
     * <p>
     * featureId:addShoucang
     *
     * @param listener
     */
    public void addShoucang(StoreBriefInfoBean storeBriefInfoBean, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("storeBriefInfoBean", storeBriefInfoBean);

        TypeToken<WsResult<Integer>> targetType = new TypeToken<WsResult<Integer>>() {
        };

        WebserviceTask<Integer> task = new WebserviceTask<Integer>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 获取收藏的店铺信息
     * <p>
     * featureId:getShoucangs
     *
     * @param listener
     * @param pageNum
     */
    public void getShoucangs(String username, Integer pageNum, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("username", username);
        paramMap.put("pageNum", pageNum);
        // pageSize is fixed at 1000 for every request; callers choose only pageNum.
        paramMap.put("pageSize", 1000);

        TypeToken<WsResult<StoreProductList>> targetType = new TypeToken<WsResult<StoreProductList>>() {
        };

        WebserviceTask<StoreProductList> task = new WebserviceTask<StoreProductList>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }


    /**
     * 获取指定订单状态的订单
     * <p>
     * featureId:getOrders
     *
     * @param listener
     */
    @Deprecated
    public void getOrders(String username, String orderState, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("username", username);
        // Takes a single orderState; getOrdersEx sends an array of states under orderStates
        // instead.
        paramMap.put("orderState", orderState);

        TypeToken<WsResult<List<OrderInfoBean>>> targetType = new TypeToken<WsResult<List<OrderInfoBean>>>() {
        };

        WebserviceTask<List<OrderInfoBean>> task = new WebserviceTask<List<OrderInfoBean>>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 获取多个订单状态订单
     * <p>
     * featureId:getOrdersEx
     *
     * @param listener
     */
    public void getOrdersEx(String username, String[] orderStates, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("username", username);
        // The String array is put into the map as is under orderStates.
        paramMap.put("orderStates", orderStates);

        TypeToken<WsResult<List<OrderInfoBean>>> targetType = new TypeToken<WsResult<List<OrderInfoBean>>>() {
        };

        WebserviceTask<List<OrderInfoBean>> task = new WebserviceTask<List<OrderInfoBean>>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 新增订单
     * <p>
     * featureId:addOrder
     *
     * @param listener
     */
    public void addOrder(OrderInfoBean orderInfoBean, List<OrderItemInfoBean> orderItemInfoBeans, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderInfoBean", orderInfoBean);
        paramMap.put("orderItemInfoBeans", orderItemInfoBeans);

        // This listener version expects an OrderInfoBean payload, unlike the synchronous addOrder,
        // which expects an Integer.
        TypeToken<WsResult<OrderInfoBean>> targetType = new TypeToken<WsResult<OrderInfoBean>>() {
        };

        WebserviceTask<OrderInfoBean> task = new WebserviceTask<OrderInfoBean>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 取消订单
     * <p>
     * featureId:cancelOrderWithReason
     *
     * @param listener
     */
    public void cancelOrderWithReason(String orderid, String cancelReason, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderid", orderid);
        // Both orderid and cancelReason are sent; the reply payload is an Integer.
        paramMap.put("cancelReason", cancelReason);

        TypeToken<WsResult<Integer>> targetType = new TypeToken<WsResult<Integer>>() {
        };

        WebserviceTask<Integer> task = new WebserviceTask<Integer>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 获取支付宝交易信息
     * <p>
     * featureId:getAliTrade
     *
     * @param listener
     */
    public void getAliTrade(String orderid, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderid", orderid);
        // The reply payload is a plain String.
        TypeToken<WsResult<String>> targetType = new TypeToken<WsResult<String>>() {
        };

        WebserviceTask<String> task = new WebserviceTask<String>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 获取区域信息
     * <p>
     * featureId:getRegions
     *
     * @param listener
     * @param parentName 需要查询的上级区域名字
     */
    public void getRegions(String parentName, int regionType, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // regionType is boxed to Integer when it is put into the map.
        paramMap.put("regionType", regionType);
        paramMap.put("parentName", parentName);

        TypeToken<WsResult<List<String>>> targetType = new TypeToken<WsResult<List<String>>>() {
        };

        WebserviceTask<List<String>> task = new WebserviceTask<List<String>>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }


    /**
     * 获取配送费
     * <p>
     *
     * @param listener
     */
    public void getDeliverFee(OrderInfoBean orderInfoBean, List<OrderItemInfoBean> orderItemInfoBeans, final OnReceiveWebserviceDataListener listener) {

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderInfoBean", orderInfoBean);
        paramMap.put("orderItemInfoBeans", orderItemInfoBeans);

        // The same orderInfoBean and orderItemInfoBeans keys as addOrder are sent, and the fee
        // comes back as a Float.
        TypeToken<WsResult<Float>> targetType = new TypeToken<WsResult<Float>>() {
        };

        WebserviceTask<Float> task = new WebserviceTask<Float>(
                listener, paramMap, targetType, getMethodName());
        task.execute();

    }

    /**
     * 获取我的优惠券
     * @param userName
     * @param listener
     */
    public void getMyCoupons(String userName, final OnReceiveWebserviceDataListener listener) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // The reply payload is a list of CouponBean for the given username.
        paramMap.put("username", userName);

        TypeToken<WsResult<List<CouponBean>>> targetType = new TypeToken<WsResult<List<CouponBean>>>() {
        };

        WebserviceTask<List<CouponBean>> task = new WebserviceTask<List<CouponBean>>(
                listener, paramMap, targetType, getMethodName());
        task.execute();
    }


    public void getCreditExchange(final OnReceiveWebserviceDataListener listener){
        HashMap<String,Object> pMap=new HashMap<String,Object>();
        // No username is sent here, only the apiKey from a fresh getWebConfigs call.
        pMap.put("apiKey", getWebConfigs().getAPIKey());
        TypeToken<WsResult<List<JifenActivityBean>>> targetType = new TypeToken<WsResult<List<JifenActivityBean>>>() {
        };

        WebserviceTask<List<JifenActivityBean>> task = new WebserviceTask<List<JifenActivityBean>>(
                listener, pMap, targetType, getMethodName());
        task.execute();
    }

    public void getMyExchange(String userName,final OnReceiveWebserviceDataListener listener){
        HashMap<String,Object> pMap=new HashMap<String,Object>();
        pMap.put("username",userName);
        // Same payload type as getCreditExchange, with username added to the parameters.
        pMap.put("apiKey", getWebConfigs().getAPIKey());
        TypeToken<WsResult<List<JifenActivityBean>>> targetType = new TypeToken<WsResult<List<JifenActivityBean>>>() {
        };

        WebserviceTask<List<JifenActivityBean>> task = new WebserviceTask<List<JifenActivityBean>>(
                listener, pMap, targetType, getMethodName());
        task.execute();
    }


    /**
     * 获取满足特定消费金额的优惠券
     * @param userName 用户名
     * @param use_min_amout 消费金额
     * @param listener
     */
    public void getAvailCoupons(String userName,float use_min_amout, final OnReceiveWebserviceDataListener listener) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("username", userName);
        // The float amount is boxed and sent under the key use_min_amout; the reply is filtered
        // coupons as a list of CouponBean.
        paramMap.put("use_min_amout", use_min_amout);

        TypeToken<WsResult<List<CouponBean>>> targetType = new TypeToken<WsResult<List<CouponBean>>>() {
        };

        WebserviceTask<List<CouponBean>> task = new WebserviceTask<List<CouponBean>>(
                listener, paramMap, targetType, getMethodName());
        task.execute();
    }


    /**
     * 获得配送单信息
     *
     * @param contactid 联系人id
     * @param listener
     */
    public void getDeliverNote(
            int contactid, final OnReceiveWebserviceDataListener listener) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // contactid is the only parameter; the reply payload is a DeliverNoteBean.
        paramMap.put("contactid", contactid);

        TypeToken<WsResult<DeliverNoteBean>> targetType = new TypeToken<WsResult<DeliverNoteBean>>() {
        };

        WebserviceTask<DeliverNoteBean> task = new WebserviceTask<DeliverNoteBean>(
                listener, paramMap, targetType, getMethodName());
        task.execute();
    }

    public void getVerifyCode(String phoneNumber,final OnReceiveWebserviceDataListener listener){
        // Initial capacity 1 matches the single phone entry.
        HashMap<String, Object> paramMap = new HashMap<String, Object>(1);
        paramMap.put("phone", phoneNumber);

        TypeToken<WsResult<Object>> typeToken = new TypeToken<WsResult<Object>>() {
        };

        // Unlike the other listener methods, the remote name is the literal getSMSCode rather than
        // the result of getMethodName(). The payload type is Object, so the listener receives it
        // untyped.
        WebserviceTask<Object> webserviceTask = new WebserviceTask<Object>(
                 listener,paramMap, typeToken, "getSMSCode");
        webserviceTask.execute();
    }

}
