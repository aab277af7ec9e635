package com.taldario.android.locationa;

/**
 * 定位包内使用的 realxy 回复，同 com.taldario.ddlife.entity.RealXY
 */
public class RealXY extends com.taldario.ddlife.entity.RealXY {
}
