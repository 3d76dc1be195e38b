/*
 * Gson target for a guild search reply: search_guilds carries the search text, the found GuildPart
 * entries, and page_num and nb_pages, both kept as strings rather than numbers.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * DTO Search Guilds Response
 */
public class SearchGuildsResponse extends Response {
    @SerializedName("search_guilds")
    public SearchGuilds searchGuilds;

    public class SearchGuilds {
        @SerializedName("search")
        public String search;
        @SerializedName("found_guilds")
        public List<GuildPart> guilds;
        @SerializedName("page_num")
        public String pageNum;
        @SerializedName("nb_pages")
        public String nbPages;
    }
}
