package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The output of a get status request.
 * 
 */
public class GetUserStatusResponse extends Response {

	/*
	 * Response attributes
	 */

	@SerializedName(value = "user_status")
    public UserStatus userStatus;
	
	/*
	 * Constructor
	 */

	public GetUserStatusResponse() {
	}

}
