/*
 * An empty class: it declares no fields, methods or superclass.
 */
package com.zalranex.numjiandang.view;

public class AutoTextView {}
