/*
 * Holds attack news as a list of EnemyPart, which is null when the attack_news key is absent.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAttackNewsResponse extends Response {

    @SerializedName("attack_news")
    public List<EnemyPart> attackNews;

}
