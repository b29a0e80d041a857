/*
 * Two constants, MESSAGE and FRIEND, with no fields or methods.
 */
package com.zalranex.numjiandang.units;

public enum Type {
	 MESSAGE, FRIEND;
}
