/*
 * Declares an empty PaymentService class with no members.
 */
package com.calveria.bypos.service;

public class PaymentService {
}
