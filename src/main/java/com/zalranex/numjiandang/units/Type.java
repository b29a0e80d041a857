package com.zalranex.numjiandang.units;

/**
 * Two constants, MESSAGE and FRIEND.
 */
public enum Type {
	 MESSAGE, FRIEND;
}
