/*
 * Shows a reward page through the shared web view activity with its own layout. Its title button
 * opens the exchange-history page in a new web view.
 */
package com.taldario.ddlife.activity.newedition;

import android.content.Intent;
import android.view.View;

import com.taldario.android.compatible.R;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.MD5Util;

public class RewardGetActivity extends WebViewActivty {


	@Override
	public void setContentViewCustomer() {
		setContentView(R.layout.reward_get_page);
	}
	
	@Override
	public void initCustomerCtrlers() {
		findViewById(R.id.titBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.titBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), WebViewActivty.class);
				// The key is the MD5 hash of the user id with a fixed suffix appended. It is
				// computed on each click and sent with the same user id.
				String url = "http://m.rewards.example/mstmap50007/wap/fudai/m_fd_exchangehis.jsp?userId="
						+ DdUtil.getUserId(mthis)
						+ "&key="
						+ MD5Util.getMD5(DdUtil.getUserId(mthis)+"<SIGN_SALT>");
				intent.putExtra("url", url);
				intent.putExtra("title", "兑换记录");
				startActivity(intent);
			}
		});
	}
}
