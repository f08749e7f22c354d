/*
 * Declares an empty, final class with no members in the checkout UI package.
 */
package com.galnotra.module_sales.ui;

public final class CheckoutActivity$$ExternalSyntheticApiModelOutline0 {}
