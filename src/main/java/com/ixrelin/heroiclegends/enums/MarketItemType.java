/*
 * Lists market item types whose toString gives each constant's own name, except classItem, which
 * gives "class" because class is a Java keyword and cannot name a constant.
 */
package com.ixrelin.heroiclegends.enums;

public enum MarketItemType {
	inergia,
	bravery,
	coins,
	chips,
	skill,
	name,
	classItem,
	runes,
	viking,
	bagslot,
	armorbook,
	guildrune,
	lifebook,
	pet_a101,
	pet_a102,
	pet_a103,
	pet_a104;
	
	@Override
	public String toString() {
		switch (this) {
		case classItem:
			return "class";

		case inergia:
		case bravery:
		case coins:
		case chips:
		case skill:
		case name:
		case runes:
		case viking:
		case bagslot:
		case armorbook:
		case guildrune:
		case lifebook:
		case pet_a101:
		case pet_a102:
		case pet_a103:
		case pet_a104:
			return super.toString();

		default:
			break;
		}
		// Every constant has a case above, so this empty string is reached only if a constant is
		// added without one.
		return "";
	}
}
