/*
 * Declares one no-argument callback, afterAttion, with no return value.
 */
package com.taldario.ddlife.util;

/**
 * 用户关注
 */
public interface IAttion {

	public void afterAttion();
}
