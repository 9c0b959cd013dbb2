/* Stand-in for the Baidu location SDK options com.baidu.location.LocationClientOption. */
package com.baidu.location;

public class LocationClientOption {
	boolean isNeedAddress;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	// 替身不做坐标转换: 坐标系由 LocationClient.coorType 设置决定
	public void setCoorType(String coorType) {
	}
}
