/*
 * Lists three war types: small, war and epic.
 */
package com.ixrelin.heroiclegends.enums;

public enum WarType {
	small,
	war,
	epic;
}
