// Stand-in for the JDK's old com.sun.image.codec.jpeg.JPEGCodec, gone since Java 7 and served by
// no registry: only the decoder that ElmaUtils calls, handing the decoding on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

	private final InputStream in;

	private JPEGCodec(InputStream in) {
		this.in = in;
	}

	public static JPEGCodec createJPEGDecoder(InputStream in) {
		return new JPEGCodec(in);
	}

	public BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException {
		// Reads any ImageIO format, not only JPEG.
		final BufferedImage image = ImageIO.read(in);
		if (image == null) throw new ImageFormatException("Not a JPEG image");
		return image;
	}
}
