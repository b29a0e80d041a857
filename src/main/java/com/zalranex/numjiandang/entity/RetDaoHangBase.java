/*
 * Holds four separate lists of DaoHang under the fields a, b, c and d, each with its own getter
 * and setter.
 */
package com.zalranex.numjiandang.entity;

import java.util.List;

public class RetDaoHangBase {
	/**
	 * The four fields are package-private and stay null until a setter or same-package code fills
	 * them.
	 */
	List<DaoHang> a;
	List<DaoHang> b;
	List<DaoHang> c;
	List<DaoHang> d;
	public List<DaoHang> getA() {
		return a;
	}

	public void setA(List<DaoHang> a) {
		this.a = a;
	}

	public List<DaoHang> getB() {
		return b;
	}

	public void setB(List<DaoHang> b) {
		this.b = b;
	}

	public List<DaoHang> getC() {
		return c;
	}

	public void setC(List<DaoHang> c) {
		this.c = c;
	}

	public List<DaoHang> getD() {
		return d;
	}

	public void setD(List<DaoHang> d) {
		this.d = d;
	}


	
	
}
