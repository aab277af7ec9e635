/*
 * Single no-argument hook, reloadandInti; each implementation decides what it rebuilds.
 */
package com.taldario.ddlife.util;

public interface IreloadandInti {

	/**
	 * 提供界面初始化接口,一般再对应的activity中实现 进行相关的初始化工作。
	 */
	public void reloadandInti();
	
}
