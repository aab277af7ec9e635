// Stand-in for the Renren SDK's API error.
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {
}
