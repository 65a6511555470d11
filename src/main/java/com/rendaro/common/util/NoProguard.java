package com.rendaro.common.util;

/**
 * Marks classes whose members are kept as they are (read by reflection, Gson or JS).
 */
public interface NoProguard {
}
