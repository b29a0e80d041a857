/*
 * Declares a public class with no fields and no methods of its own.
 */
package com.zalranex.numjiandang.entity;

public class weatherinfo {
}
