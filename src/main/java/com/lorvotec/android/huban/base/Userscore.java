/*
 * Computes the next score threshold from a score; the result also stays in static nextnumber.
 */
package com.lorvotec.android.huban.base;

/**
 * 用户积分等级算法
 * **/
public class Userscore {
	public static int lengthnumber; 
	public static int nextnumber; 
	public static int userscoreMothond(int score){
		String scorestr = score+"";	
		lengthnumber = scorestr.length();
		if(score <= 50){
			nextnumber = 50;
		}else if(score < 100){
			nextnumber = 100;
		}else{
			switch (lengthnumber) {
			case 3:
				// Keeps the leading digit and doubles: 250 gives 400, and 1500 gives 2000.
				nextnumber = (score/100)*100*2;	
				break;
			case 4:
				nextnumber = (score/1000)*1000*2;
				break;
			case 5:
				nextnumber = (score/10000)*10000*2;
				break;
			case 6:
				nextnumber = (score/100000)*100000*2;
				break;
			}
		}
		return nextnumber;
	}

}
