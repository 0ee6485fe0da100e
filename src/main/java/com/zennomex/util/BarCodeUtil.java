/*
 * Runs a barcode scan from an Activity and turns the result into a product screen. startScan
 * launches CaptureActivity under REQ_SEARCH_CAPTURE, and the caller's onActivityResult must pass
 * the result on to onScanResult. That method stores the dialog in a static field and looks the
 * code up through ManagerCenter's market manager. On success it opens ProductDetails with the
 * found bean under the "brief" extra. Failures and empty results show a centered long toast
 * instead.
 */
package com.zennomex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.zennomex.R;
import com.zennomex.activity.ProductDetails;
import com.zennomex.global.AppCommonInfos.IntentRequestCode;
import com.google.zxing.CaptureActivity;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.beanManger.ManagerCenter;

/**
 * 处理二维码扫描工具类
 *
 */
public class BarCodeUtil {
	
	//进度框
	private static ProgressDialog progressDialog;
	/**
	 * 启动扫描窗口, 结果在Activity的onActivityResult中返回
	 * @param context 调用的Activity
	 */
	public static void startScan(Activity context){
		Intent intent= new Intent(context, CaptureActivity.class);
		context.startActivityForResult(intent, IntentRequestCode.REQ_SEARCH_CAPTURE);
	}
	
	/**
	 * 处理二维码扫描窗口返回
	 * @param resultCode 返回码
	 * @param data 扫描返回结果
	 * @param dialog 提示窗口
	 * @param context 调用的Activity
	 */
	public static void onScanResult(int resultCode, Intent data, ProgressDialog dialog, Activity context) {
		// Kept in a static so the asynchronous callback can dismiss it; a later scan replaces it,
		// and a null dialog just skips showing and dismissing.
		progressDialog = dialog;
		if (resultCode == Activity.RESULT_OK) {
			String barcode = data.getStringExtra("barcode");
			// A missing or empty barcode ends the flow silently, with no dialog shown.
			if (barcode != null && !barcode.equals("")) {
				searchProductByBarcode(barcode, context);
			}
				
		}
	}
	/**
	 * 根据搜索条码
	 * @param barcode
	 */
	private static void searchProductByBarcode(String barcode, final Activity context) {
		if (progressDialog != null)
			progressDialog.show();
		ManagerCenter.getManagerCenter().getMarketManager().getProductByBarCode(barcode, 
				new ManagerCenter.OnManagerFinishJobListener() {

					@Override
					public void onManagerFinishJob(boolean success, String message, Object userinfo) {
						// The dialog is dismissed before either branch, so it closes on failure
						// too.
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						if (success) {
							handleBarcodeSearchResult(userinfo, context);
						} else
							showErrorMsg(context.getString(R.string.error_no_product), context);
					}
		});
		
	}

	/**
	 * 显示错误提示
	 * @param message
	 */
	private static void showErrorMsg(String message, Activity context){
		Toast toast;
		// A null message falls back to the connect_error string resource.
		if (message == null)
			toast = Toast.makeText(context,
					R.string.connect_error,
					Toast.LENGTH_LONG);
		else
			toast = Toast.makeText(context, message,
					Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 处理搜索条码结果
	 * @param userinfo
	 */
	private static void handleBarcodeSearchResult(Object userinfo, Activity context){
		// A null result that still reports success is shown like a failed lookup.
		ProductBriefInfoBean productBriefInfoBean = (ProductBriefInfoBean) userinfo; 
		if (productBriefInfoBean != null)
			showProductDetail(productBriefInfoBean, context);
		else
			showErrorMsg(context.getString(R.string.error_no_product), context);
	}
	
	/**
	 * 显示商品详情
	 * @param info
	 */
	private static void showProductDetail(ProductBriefInfoBean info, Activity context){
		Intent intent = new Intent(context, ProductDetails.class);
		intent.putExtra("brief", info);
		context.startActivity(intent);
	}
}
