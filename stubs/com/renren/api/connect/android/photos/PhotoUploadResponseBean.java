// Stand-in for the Renren SDK's photo upload response.
package com.renren.api.connect.android.photos;

public class PhotoUploadResponseBean {
}
