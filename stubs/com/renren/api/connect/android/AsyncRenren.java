// Stand-in for the Renren SDK's asynchronous API: publishing answers its listener's onComplete with the response bean at once (no network).
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;

public class AsyncRenren {

	private final Renren renren;

	public AsyncRenren(Renren renren) {
		this.renren = renren;
	}

	public void publishStatus(StatusSetRequestParam param,
			AbstractRequestListener<StatusSetResponseBean> listener, boolean truncOption) {
		if (listener != null) {
			listener.onComplete(new StatusSetResponseBean());
		}
	}

	public void publishPhoto(PhotoUploadRequestParam param,
			AbstractRequestListener<PhotoUploadResponseBean> listener) {
		if (listener != null) {
			listener.onComplete(new PhotoUploadResponseBean());
		}
	}
}
