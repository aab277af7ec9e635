// Stand-in for the Renren SDK's authorization error.
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {
}
