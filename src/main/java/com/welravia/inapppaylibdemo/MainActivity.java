/*
 * Demo activity that sets up the PayHelper singleton with app credentials and a timeout, then
 * starts payment requests for two product codes from view click handlers. Results come back
 * through a main-thread Handler and are shown as toasts of the response code and message. The
 * payment session is ended in onDestroy.
 */
package com.welravia.inapppaylibdemo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.welravia.inapppaylib.PayHelper;
import com.welravia.inapppaylib.bean.response.BaseResponse;
import com.fenberen.xjiting.R;

public class MainActivity extends Activity {

	
	PayHelper payHelper;
	/**
	 * Message codes 292, 293 and 294 all show the same toast, and any other code is ignored. For
	 * these codes msg.obj must be a BaseResponse, or the cast fails.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 292:
				BaseResponse obj = (BaseResponse) msg.obj;
				Toast.makeText(MainActivity.this, obj.getRes_code()+":"+obj.getRes_message(), Toast.LENGTH_SHORT).show();
				break;
			case 293:
				BaseResponse obj1 = (BaseResponse) msg.obj;
				Toast.makeText(MainActivity.this, obj1.getRes_code()+":"+obj1.getRes_message(), Toast.LENGTH_SHORT).show();
				break;
			case 294:
				BaseResponse obj2 = (BaseResponse) msg.obj;
				Toast.makeText(MainActivity.this, obj2.getRes_code()+":"+obj2.getRes_message(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_music_lib);
		
		
		// init and settimeout must run before onPay or onMonthPay use payHelper.
		payHelper = PayHelper.getInstance(this);
		payHelper.init("YOUR_APP_ID", "YOUR_APP_SECRET");
		payHelper.settimeout(10000);
				
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fetches the singleton again instead of the field, then ends the payment session.
		PayHelper.getInstance(this).quitPay();
	}
	
	/**
	 * The public (View) signature fits an android:onClick binding. The handler passed here
	 * receives the result messages.
	 */
	public void onPay(View view){
		payHelper.pay(this, 
				"90000603", 
				handler, 
				"hkajsd");
	}

	
	public void onMonthPay(View view){
		payHelper.pay(this, 
				"90001077 ",
				handler, 
				"hkajsd");
	}
}
