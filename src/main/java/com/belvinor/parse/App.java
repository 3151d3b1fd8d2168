/*
 * Serializable holder of three public strings: rid, label, icon.
 */
package com.belvinor.parse;

import java.io.Serializable;

public class App implements Serializable{
	public String rid;
	public String label;
	public String icon;
}
