/*
 * ListView subclass whose only code passes the constructor arguments to ListView and keeps the
 * Context.
 */
package com.taldario.framework.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BouncyListView extends ListView{
	private int firstOut=0;
	private int distance=0;
	private Context context;
	private boolean outBound = false;
	public BouncyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
}
