/*
 * A list row for the DIY work manager that inflates its own layout and shows one DiyProduct with a
 * check box and a rename button. The owner calls setData for each product, setCallBack to receive
 * rename taps, and SetCheckCliker to hear tick changes. The check box's look follows
 * DIYMainActivity.mTheme, read once when the row is built.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.imusicdiy.R;

/**
 * One checkable row of the DIY work manager: name, date and a rename button.
 */
public class Ctrl_BatchDiyList extends LinearLayout {
	/**
	 * Public so that the owning list can read or set the tick directly.
	 */
	public CheckBox rbtncheck;
	private TextView nameText;
	private TextView timeText;
	private DiyProduct product;
	private ManagerPersonDiyActivity.CallBack callBack;

	public Ctrl_BatchDiyList(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.ctrl_diy_batch_item, this, true);
		rbtncheck = (CheckBox) findViewById(R.id.rbtncheck);
		nameText = (TextView) findViewById(R.id.textview_diy_name);
		timeText = (TextView) findViewById(R.id.time);
		// Theme 0 uses the red check drawable; any other value uses the green one.
		if (DIYMainActivity.mTheme == 0) {
			rbtncheck.setButtonDrawable(R.drawable.checkbox_diybatch_red);
		} else {
			rbtncheck.setButtonDrawable(R.drawable.checkbox_diybatch_green);
		}
		// A tap anywhere on the row toggles its box, which runs the listener set by SetCheckCliker.
		findViewById(R.id.batch_item_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rbtncheck.toggle();
			}
		});
		findViewById(R.id.btn_rename).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rename taps are ignored until both a callback and a product are set; the row's
				// name view is handed over together with the product.
				if (callBack != null && product != null) {
					callBack.updateName(product, nameText);
				}
			}
		});
	}

	public void setData(DiyProduct product) {
		this.product = product;
		// With a null name the text view keeps whatever it showed before.
		if (product.diyName != null) {
			// Shown without ".mp3" and the "DIY-" prefix, as in the discover lists.
			nameText.setText(product.diyName.replace(".mp3", "").replaceFirst("^DIY-", ""));
		}
		timeText.setText(product.date);
	}

	public void setCallBack(ManagerPersonDiyActivity.CallBack callBack) {
		this.callBack = callBack;
	}

	public void SetCheckCliker(CompoundButton.OnCheckedChangeListener listener) {
		rbtncheck.setOnCheckedChangeListener(listener);
	}
}
