/*
 * Null-safe list emptiness checks, where a null list counts as empty.
 */
package com.calveria.bypos.util;

import java.util.List;

public class CollectionUtils {

	public static boolean isNotEmpty(List<?> data){
		
		return data!=null&&!data.isEmpty();
		
	}
	
	public static boolean isEmpty(List<?> data){
		
		return !isNotEmpty(data);
		
	}
}
