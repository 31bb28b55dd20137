/*
 * Serializable pair of public String fields with no behaviour.
 */
package com.calveria.bypos.entity;

import java.io.Serializable;

/**
 * 用户套餐数据
 * 
 */

public class Ticket implements Serializable{
	
	public String sourceTicket;
	public String showTicket;
}
