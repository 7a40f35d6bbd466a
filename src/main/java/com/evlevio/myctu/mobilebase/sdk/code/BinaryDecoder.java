package com.evlevio.myctu.mobilebase.sdk.code;

/**
 * Defines common decoding methods for byte array decoders.
 */
public interface BinaryDecoder extends Decoder {

	/**
	 * Decodes a byte array and returns the results as a byte array.
	 * 
	 * @param source
	 *            A byte array which has been encoded with the appropriate
	 *            encoder
	 * @return decoded a byte array
	 * @throws DecoderException
	 *             A decoder Exception is thrown if a Decoder encounters a
	 *             failure condition during a decode.
	 */
	public byte[] decode(byte[] source) throws DecoderException;

}
