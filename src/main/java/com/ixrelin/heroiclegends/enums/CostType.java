/*
 * Lists four cost kinds: free, iap, elixirs and money.
 */
package com.ixrelin.heroiclegends.enums;

public enum CostType {
	free,
	iap,
	elixirs,
	money;
}
