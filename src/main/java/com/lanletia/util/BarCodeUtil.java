/*
 * Starts the barcode capture screen and turns its result into a product lookup. startScan opens
 * CaptureActivity with REQ_SEARCH_CAPTURE, and the caller passes the activity result to
 * onScanResult. onScanResult asks the market manager for the product by barcode and, on a match,
 * opens ProductDetails with the bean. A progress dialog kept in a static field is shown during the
 * lookup and dismissed in the callback, and a failure or empty result shows a centred toast.
 */
package com.lanletia.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.google.zxing.CaptureActivity;
import com.lanletia.R;
import com.lanletia.activity.ProductDetails;
import com.lanletia.global.AppCommonInfos.IntentRequestCode;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.beanManger.ManagerCenter;

public class BarCodeUtil {
	private static ProgressDialog progressDialog;

	public static void startScan(Activity context) {
		Intent intent = new Intent(context, CaptureActivity.class);
		context.startActivityForResult(intent, IntentRequestCode.REQ_SEARCH_CAPTURE);
	}

	public static void onScanResult(int resultCode, Intent data, ProgressDialog dialog, final Activity context) {
		// The dialog is kept in a static field because the asynchronous callback reads it later; a
		// second scan before the first returns replaces it.
		progressDialog = dialog;
		if (resultCode == Activity.RESULT_OK) {
			String barcode = data.getStringExtra("barcode");

			// A cancelled scan or an empty barcode does nothing and shows no message.
			if (barcode != null && !barcode.equals("")) {
				searchProductByBarcode(barcode, context);
			}
		}
	}

	private static void searchProductByBarcode(String barcode, final Activity context) {

		if (progressDialog != null) {
			progressDialog.show();
		}
		ManagerCenter.getManagerCenter().getMarketManager()
				.getProductByBarCode(barcode, new ManagerCenter.OnManagerFinishJobListener() {

					@Override
					public void onManagerFinishJob(boolean isSuccess, String errorMessage, Object userinfo) {
						// The dialog is dismissed before the branch, so it closes on both success
						// and failure.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (isSuccess) {
							handleBarcodeSearchResult(userinfo, context);
						} else {
							showErrorMsg(context.getString(R.string.error_no_product), context);
						}
					}
				});
	}

	private static void showErrorMsg(String message, Activity context) {
		Toast toast = null;
		// A null message falls back to the generic connection-error string.
		if (message == null) {
			toast = Toast.makeText(context, R.string.connect_error,
					Toast.LENGTH_LONG);
		} else {
			toast = Toast
					.makeText(context, message, Toast.LENGTH_LONG);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private static void handleBarcodeSearchResult(Object userinfo, Activity context) {
		ProductBriefInfoBean productBriefInfoBean = (ProductBriefInfoBean) userinfo;
		if (productBriefInfoBean != null) {
			showProductDetail(productBriefInfoBean, context);
		} else {
			showErrorMsg(context.getString(R.string.error_no_product), context);
		}
	}

	private static void showProductDetail(ProductBriefInfoBean bean, Activity context) {
		Intent intent = new Intent(context, ProductDetails.class);
		intent.putExtra("brief", bean);
		context.startActivity(intent);
	}
}
