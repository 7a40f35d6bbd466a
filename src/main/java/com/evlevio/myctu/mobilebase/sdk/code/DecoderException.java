/*
 * Checked exception that carries only a message and has no cause.
 */
package com.evlevio.myctu.mobilebase.sdk.code;

public class DecoderException extends Exception {

	public DecoderException(String message) {
		super(message);
	}
}
