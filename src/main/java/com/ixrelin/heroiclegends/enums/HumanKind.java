/*
 * Lists three human kinds; ChatUtil parses one from an optional sixteenth chat header field.
 */
package com.ixrelin.heroiclegends.enums;

public enum HumanKind {
	man,
	woman,
	oldman;
}
