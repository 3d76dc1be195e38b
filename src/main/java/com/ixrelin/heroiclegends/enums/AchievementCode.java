/*
 * Enumerates seventeen two-letter codes as constants of one enum type.
 */
package com.ixrelin.heroiclegends.enums;

public enum AchievementCode {
	
	gm,
	gl,
	ap,
	be,
	bw,
	ex,
	ga,
	nm,
	gd,
	sf,
	dr,
	hw,
	pt,
	sp,
	tn,
	bs,
	ms;
}
