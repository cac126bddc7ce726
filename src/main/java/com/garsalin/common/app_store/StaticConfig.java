/*
 * One mutable static flag, isAmazon, that stays false until other code sets it.
 */
package com.garsalin.common.app_store;

public class StaticConfig {
    public static boolean isAmazon = false;
}
