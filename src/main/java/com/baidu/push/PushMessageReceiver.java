/*
 * Handles push-service callbacks: a bind result saves the app, channel and user ids to private
 * preferences, and a notification click is routed by its custom JSON content. No content opens the
 * app, an order_state_change key goes to handleOrderStateChange, and other content goes to
 * whenReceiveNotification for product or promotion screens. Each route checks isAppRunning,
 * starting the target screen directly when running and otherwise starting Splash with the target's
 * class name in targetName. The remaining callbacks do nothing.
 */
package com.baidu.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.zennomex.activity.Main;
import com.zennomex.activity.Mine;
import com.zennomex.activity.OrderDetail;
import com.zennomex.activity.ProductDetails;
import com.zennomex.activity.Splash;
import com.zennomex.activity.productlist.ProductListActivity;
import com.zennomex.activity.productlist.SearchEngineFactory;
import com.evralin.beanManger.ManagerCenter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {

    final static String action_boot = "android.intent.action.BOOT_COMPLETED";

    public void Receive(Context context, Intent intent) {
    }

    /**
     * 绑定结果回调，保存appid、channel id和user id。
     * 
     * @param context  BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值
     * @param appid  应用id
     * @param userId 应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
    	        // The ids go to the "bdpush" preferences file under appid, channel_id and user_id,
    	        // and commit writes them synchronously before onBind returns.
    	        SharedPreferences sp = context.getSharedPreferences("bdpush", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
        			editor.putString("appid", appid);
        	        editor.putString("channel_id", channelId);
        	        editor.putString("user_id", userId);
        	        editor.commit();

    }

    @Override
    public void onMessage(Context context, String message,
            String customContentString) {

    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        // isEmpty is true for both null and "", so a click without custom content just brings the
        // app forward.
        if (TextUtils.isEmpty(customContentString)) {
            openApp(context);
        } else {
            try {
                // Malformed JSON, or an order message without an orderid key, throws a
                // JSONException that is only printed, so the click opens nothing.
                JSONObject jsonObject = new JSONObject(customContentString);

                if (jsonObject != null) {
                    //订单状态变更
                    if (jsonObject.has("order_state_change")) {
                        String id = jsonObject.getString("orderid");
                        handleOrderStateChange(id, context);
                    }else{
                        // 商品或推广通知
                        whenReceiveNotification(context, title, description, customContentString);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * When running, Main.instance switches to tab 0 without starting an activity, and nothing
     * happens if that instance is null; otherwise Splash is started.
     */
    private void openApp(Context context) {
        if (isAppRunning(context)) {
            Main main = (Main)Main.instance;
            if (main != null) {
                main.selectTab(0);
            }
        } else {
            Intent intent = new Intent(context, Splash.class);
            // The task flag is needed because this context belongs to a receiver, not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        
    }
    
    /**
     * A null orderId or context does nothing. When running, a logged-in account opens OrderDetail
     * and other users open Mine, both with push_orderid; otherwise Splash gets push_orderid and
     * targetName naming Mine.
     */
    private void handleOrderStateChange(String orderId, Context context){
        if (orderId != null && context != null) {
            if (isAppRunning(context)) {
                if (ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
                    Intent intent = new Intent(context, OrderDetail.class);
                    intent.putExtra("push_orderid", orderId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, Mine.class);
                    intent.putExtra("push_orderid", orderId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                
                
            } else {
                Intent intent = new Intent(context, Splash.class);
                intent.putExtra("push_orderid", orderId);
                intent.putExtra("targetName", "com.zennomex.activity.Mine");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Title and description are added only when non-empty, then the content is read twice in
     * order: an int "product" opens ProductDetails, failing that an int "promotion" opens
     * ProductListActivity in promotion search mode. For {"promotion":5} the product lookup throws,
     * then the list starts with home=5.
     */
    private void whenReceiveNotification(Context context, String title, String description, String customContentString){
        Intent intent = new Intent(); 
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("notification_title", title);
        }
        if (!TextUtils.isEmpty(description)) {
            intent.putExtra("notification_content", description);
        }
        if (!TextUtils.isEmpty(customContentString)) {
          try {
              // getInt throws before putExtra runs when "product" is missing or not convertible to
              // an int, so productId is set only on success.
              intent.putExtra("productId", new JSONObject(customContentString).getInt("product"));
              //是否运行app需要增加判断，如果没有运行，则需要开启app
              if (isAppRunning(context)) {
                  intent.setClass(context, ProductDetails.class);
              } else {
                intent.setClass(context, Splash.class);
                intent.putExtra("targetName", "com.zennomex.activity.ProductDetails");
              }
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(intent);
          } catch (JSONException e1) {
              e1.printStackTrace();
              //判断是否为推广内容，推广内容需要开启商品列表界面，并显示推广中的商品列表
              try {
                  intent.putExtra("home", new JSONObject(customContentString).getInt("promotion"));
                  intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_PROMOTION);
                  //是否运行app需要增加判断，如果没有运行，则需要开启app
                  if (isAppRunning(context)) {
                      intent.setClass(context, ProductListActivity.class);
                  } else {
                    intent.setClass(context, Splash.class);
                    intent.putExtra("targetName", "com.zennomex.activity.productlist.ProductListActivity");
                  }
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(intent);
              } catch (JSONException e2) {
                  // If neither key parses, both exceptions are only printed and no activity
                  // starts.
                  e2.printStackTrace();
              }
          }
        }
    }
    
    /**
     * Scans at most 100 running tasks and returns true on the first whose top or base activity has
     * the package name in MY_PKG_NAME; an empty list leaves it false.
     */
    private boolean isAppRunning(Context context) { 
        boolean isAppRunning = false; 
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100); 
        String MY_PKG_NAME = "com.zennomex";
        for (ActivityManager.RunningTaskInfo info : list) { 
            // Checking baseActivity too counts the app as running when another package's activity
            // sits on top of its task.
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) 
                    || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) { 
                isAppRunning = true; 
                break; 
            } 
        } 
        
        return isAppRunning; 
    }

    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
    }

    /**
     * Unbinding is ignored, so the ids saved by onBind stay in preferences.
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

}
