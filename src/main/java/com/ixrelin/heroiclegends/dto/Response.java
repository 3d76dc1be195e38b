/*
 * Fields shared by the reply classes: a status code, for which subclasses declare named values,
 * plus challenge, script, reason and debug strings.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class Response {
    @SerializedName("code")
    public int code;

    @SerializedName("challenge")
    public String challenge;

    @SerializedName("script")
    public String script;

    @SerializedName("reason")
    public String reason;

    @SerializedName("debug")
    public String debug;          // debug info
}
