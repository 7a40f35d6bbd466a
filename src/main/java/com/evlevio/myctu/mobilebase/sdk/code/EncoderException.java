/*
 * Checked exception that carries only a message and has no cause.
 */
package com.evlevio.myctu.mobilebase.sdk.code;

public class EncoderException extends Exception {

	public EncoderException(String message) {
		super(message);
	}
}
