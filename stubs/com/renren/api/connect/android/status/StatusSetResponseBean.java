// Stand-in for the Renren SDK's status update response.
package com.renren.api.connect.android.status;

public class StatusSetResponseBean {
}
