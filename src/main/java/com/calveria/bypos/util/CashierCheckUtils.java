/*
 * Reads the comma-separated role ids stored under CASHIER_AUTHORITY and reports whether the given
 * role's value matches one exactly; spaces around an id prevent a match.
 */
package com.calveria.bypos.util;

public class CashierCheckUtils {

	public static boolean hasCashierRole(CashierRoleEnum roleEnum){
		boolean flag=false;
		
		String cashierRole=SharedPreferencesUtil.getString("CASHIER_AUTHORITY", "");
		if(StringUtils.isNotBlank(cashierRole)){
			String[] roleIds=cashierRole.split(",");
			for (String roleId : roleIds) {
				if(roleEnum.getValue().equals(roleId)){
					flag=true;
					break;
				}
			}
		}
		
		return flag;
	}
	
}
