/*
 * Serializable holder for a salesperson's id, code and name, with a getter and setter per field.
 * The fixed serialVersionUID keeps serialized extras readable while the fields stay unchanged.
 */
package com.calveria.bypos.entity;

import java.io.Serializable;

/**
 * 营业员 (/employee/query.do data); passed between screens as an intent extra.
 */
public class Employee implements Serializable{
	private static final long serialVersionUID = 1L;

	private int id;
	private String code;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
