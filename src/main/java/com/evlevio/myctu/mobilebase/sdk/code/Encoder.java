package com.evlevio.myctu.mobilebase.sdk.code;

/**
 * Provides the highest level of abstraction for Encoders.
 * 
 * <p>
 * This is the sister interface of {@link Decoder}. Every implementation of
 * Encoder provides this common generic interface which allows a user to pass a
 * generic Object to any Encoder without needing to know the specifics of the
 * Encoder implementation. All implementations should throw an EncoderException
 * if the Object passed into the encode method is unable to be encoded for any
 * reason.
 * </p>
 */
public interface Encoder {

	/**
	 * Encodes an "Object" and return an "Object". The objects type should be
	 * dependant on the functionality of the implemented Encoder.
	 * 
	 * @param source
	 *            the object to encode
	 * @return an "encoded" Object
	 * @throws {@link EncoderException}
	 *             an encoder exception can be thrown for any number of reasons.
	 *             Some good candidates are that the parameter passed to this
	 *             method is null, a param cannot be cast to the appropriate
	 *             type for a specific encoder
	 */
	public Object encode(Object source) throws EncoderException;

}
