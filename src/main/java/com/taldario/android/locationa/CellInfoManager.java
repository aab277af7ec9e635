/*
 * Reads the phone's current serving cell through the telephony service and returns it as a list of
 * zero or one CellIDInfo. Country and network codes come from the network operator string. Cell
 * id, area code and radio type come from whichever GSM or CDMA location the phone reports. Any
 * failure is swallowed, so callers always get a list and never an exception.
 */
package com.taldario.android.locationa;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机当前所在的基站
 */
public class CellInfoManager {
	private TelephonyManager telephonyManager;

	public CellInfoManager(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 当前服务基站；取不到（无权限、无信号）时为空列表
	 */
	public List<CellIDInfo> cellTowers() {
		List<CellIDInfo> cells = new ArrayList<CellIDInfo>();
		try {
			CellLocation location = telephonyManager.getCellLocation();
			String operator = telephonyManager.getNetworkOperator();
			CellIDInfo info = new CellIDInfo();
			// 运营商编号如 "46000"：前三位是国家码，其余是网络码
			if (operator != null && operator.length() > 3) {
				info.mobileCountryCode = operator.substring(0, 3);
				info.mobileNetworkCode = operator.substring(3);
			}
			if (location instanceof GsmCellLocation) {
				GsmCellLocation gsm = (GsmCellLocation) location;
				info.cellId = gsm.getCid();
				info.locationAreaCode = gsm.getLac();
				info.radioType = "gsm";
				cells.add(info);
			} else if (location instanceof CdmaCellLocation) {
				CdmaCellLocation cdma = (CdmaCellLocation) location;
				info.cellId = cdma.getBaseStationId();
				info.locationAreaCode = cdma.getNetworkId();
				// For CDMA the system id replaces the network code taken from the operator string.
				info.mobileNetworkCode = String.valueOf(cdma.getSystemId());
				info.radioType = "cdma";
				cells.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cells;
	}
}
