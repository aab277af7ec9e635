/*
 * Bean for a realxy reply; result stays null when the reply has no result field.
 */
package com.taldario.ddlife.entity;

/**
 * realxy 接口的回复：result[0] 为经度，result[1] 为纬度
 */
public class RealXY {
	private double[] result;

	public double[] getResult() {
		return result;
	}

	public void setResult(double[] result) {
		this.result = result;
	}
}
