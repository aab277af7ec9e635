/*
 * Closes the registration notice dialog; owner only links back to the SinaRegisterClickListener
 * that created it.
 */
package com.taldario.framework.util;

import android.content.DialogInterface;

/**
* 关闭提示框
*/
class SinaRegisterDialogCancelListener implements DialogInterface.OnClickListener {
	final SinaRegisterClickListener owner;
	
	SinaRegisterDialogCancelListener(SinaRegisterClickListener gs){
		owner=gs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel dismisses the dialog and also fires any cancel listener set on it.
		dialog.cancel();
	}
}
