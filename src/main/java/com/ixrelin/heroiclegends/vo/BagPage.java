package com.ixrelin.heroiclegends.vo;

import com.ixrelin.heroiclegends.dto.UserSlotPart;

import java.util.List;

/**
 * One page of the bag's user slots.
 */
public class BagPage
{
	/**
	 * Keeps the given list itself, so later changes by the caller show here.
	 */
	private List<UserSlotPart> mUserSlots;
	
	public BagPage(List<UserSlotPart> userSlots)
	{
		mUserSlots = userSlots;
	}

	/**
	 * @return the userSlots
	 */
	public List<UserSlotPart> getUserSlots() {
		return mUserSlots;
	}
}
