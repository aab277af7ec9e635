/*
 * Shows the user's saved items in one ListView, with two text buttons switching it between life
 * entries and route entries. The active button gets the red background and the other loses its
 * background. Returning from a screen started with request code 100 reloads the life entries.
 */
package com.taldario.ddlife.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.service.DDService;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;

//我的收藏
public class MyCollectionActivity extends TaldarioActivity {
	private ListView listView ;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode ,Intent data) {
		// Only request code 100 triggers a reload, whatever the result code; other codes are
		// ignored.
		switch(requestCode) {
		case 100:
			DDService.showLifeHistory(mthis, listView);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mycollection);
		listView = (ListView)this.findViewById(R.id.my_coll_list);
		DdUtil.setTitle(mthis, "收藏", null, null);
		
		final TextView but1 = (TextView)this.findViewById(R.id.my_cllection_tv1);
		final TextView but2 = (TextView)this.findViewById(R.id.my_cllection_tv2);
		// The first button starts highlighted to match the life entries loaded just below.
		but1.setBackgroundResource(R.drawable.red_bg);
		
		DDService.showLifeHistory(mthis, listView);
		
		but1.setOnClickListener(new View.OnClickListener() {         // 生活
			public void onClick(View v) {
				but1.setBackgroundResource(R.drawable.red_bg);
				but2.setBackgroundDrawable(null);
				DDService.showLifeHistory(mthis, listView);
			}
		});
		
		but2.setOnClickListener(new View.OnClickListener() {          // 路线
			public void onClick(View v) {
				but2.setBackgroundResource(R.drawable.red_bg);
				but1.setBackgroundDrawable(null);
				// The route list reuses the same ListView, so switching tabs replaces its
				// contents.
				DDService.showRouteHistory(mthis,listView,4);
			}
		});
	}
}
