/*
 * Gson target for an enemy search reply: search_enemies carries the search text, the found
 * EnemyPart entries, and page_num and nb_pages, both kept as strings rather than numbers.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * DTO SearchEnemies Response
 */
public class SearchEnemiesResponse extends Response {
    @SerializedName("search_enemies")
    public SearchEnemies searchEnemies;

    public class SearchEnemies {
        @SerializedName("search")
        public String search;
        @SerializedName("found_enemies")
        public List<EnemyPart> enemies;
        @SerializedName("page_num")
        public String pageNum;
        @SerializedName("nb_pages")
        public String nbPages;
    }
}
