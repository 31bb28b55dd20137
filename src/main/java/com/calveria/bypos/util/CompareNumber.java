/*
 * Returns the smaller of two or the smallest of three doubles by chained comparisons, e.g.
 * Compare(3, 1, 2) gives 1.
 */
package com.calveria.bypos.util;

public class CompareNumber {
	 
    public static double Compare(double x, double y, double z) { 
    	double m = x > y ? y : x;
    	m = z > m ? m : z;
    	return m; 
    } 
    public static double Compare_two(double x, double y) { 
        return x > y ? y : x;  
    } 
}
