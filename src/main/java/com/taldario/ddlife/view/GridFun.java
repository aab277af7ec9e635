/*
 * Declares one callback, gotoFun, through which an implementer acts on a chosen grid entry given
 * its int funidx.
 */
package com.taldario.ddlife.view;

/**
 * @Description:主界面Grid按钮的功能跳转
 */

public interface GridFun {
	
	public void gotoFun(int funidx);
}
