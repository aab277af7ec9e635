// Stand-in for the Renren SDK's photo upload request: caption and image file.
package com.renren.api.connect.android.photos;

import java.io.File;

public class PhotoUploadRequestParam {

	private String caption;
	private File file;

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
