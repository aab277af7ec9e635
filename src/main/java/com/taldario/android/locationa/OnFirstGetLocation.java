package com.taldario.android.locationa;

/**
 * @Description: 第一次获取到位置
 * 
 */
public class OnFirstGetLocation {
}
