/*
 * Callback for a tapped list row, given the row and its position.
 */
package com.taldario.framework.controls;

import android.widget.RelativeLayout;

// 定义一个muli_item单击接口用于单击处理
public interface OnMuliItemClickListener
{
	void onMuliItemClick(RelativeLayout view,int position);
}
