/*
 * Declares another empty abstract class with no members of its own.
 */
package com.melvinex.android;

public abstract class ReservedBaseTwo {}
