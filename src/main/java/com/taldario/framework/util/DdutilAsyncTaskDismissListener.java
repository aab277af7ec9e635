/*
 * Cancels the owning DdutilAsyncTask whenever the dialog this listener is attached to is
 * dismissed.
 */
package com.taldario.framework.util;

import android.content.DialogInterface;

class DdutilAsyncTaskDismissListener implements DialogInterface.OnDismissListener {
	final DdUtil.DdutilAsyncTask owner;

	DdutilAsyncTaskDismissListener(DdUtil.DdutilAsyncTask ddutilAsyncTask) {
		this.owner = ddutilAsyncTask;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// true allows the task's running thread to be interrupted.
		owner.cancel(true);
	}
}
