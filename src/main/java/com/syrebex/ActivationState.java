/*
 * Declares the four activation states; the constants carry no data or behavior.
 */
package com.syrebex;

public enum ActivationState {
	StableUse, TransientUse, DeActive, Error
}
