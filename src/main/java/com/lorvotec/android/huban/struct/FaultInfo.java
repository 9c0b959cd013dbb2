/*
 * Holds one fault record: location, numeric level, description and time text, as public fields set
 * by the constructor.
 */
package com.lorvotec.android.huban.struct;

public class FaultInfo {
	public String location;
	public int level;
	public String description;
	public String time;

	public FaultInfo(String argu_loc, int argu_lvl, String argu_des, String argu_time){
		location = argu_loc;
		level = argu_lvl;
		description = argu_des;
		time = argu_time;
	}

}
