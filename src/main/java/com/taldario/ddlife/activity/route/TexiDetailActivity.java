/*
 * A paged list screen that sets the texidetail layout and then calls changebut(2).
 */
package com.taldario.ddlife.activity.route;

import android.os.Bundle;

import com.taldario.android.compatible.R;
import com.taldario.framework.util.PageingListViewActivity;

public class TexiDetailActivity extends PageingListViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.texidetail);
		changebut(2);		
	}

}
