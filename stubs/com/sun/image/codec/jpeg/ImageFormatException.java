// Stand-in for the JDK's old com.sun.image.codec.jpeg.ImageFormatException (gone since Java 7):
// thrown by the JPEGCodec stand-in when the stream holds no image.
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException {

	public ImageFormatException(String message) {
		super(message);
	}
}
