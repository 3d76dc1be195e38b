/*
 * Marker reply type for an attack with missing life; no fields added.
 */
package com.ixrelin.heroiclegends.dto;

public class DoAttackMissingLifeResponse extends Response{
}
