/*
 * Declares an empty public class with no fields or methods.
 */
package com.calveria.bypos.dialog;

public class Member_Setting {
}
