/*
 * Loads the full catalog through the market manager, clears the application flag, then opens Main
 * and finishes itself so it does not stay on the back stack.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zennomex.MyApplication;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.beanManger.MarketManager;

public class Refre extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MarketManager marketManager=ManagerCenter.getManagerCenter().getMarketManager();
		marketManager.getAllCatalogAtOnce();
		MyApplication.flag = false;
		Intent intent=new Intent(this,Main.class);
		startActivity(intent);
		finish();
	}
	
}
