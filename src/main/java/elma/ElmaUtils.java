/*
 * Little-endian decoders for float, double, short, int and byte values read from a stream, plus
 * instance helpers that load images from classpath resources. Each decoder reads its bytes in
 * order, with the first byte as the least significant.
 */
package elma;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ElmaUtils {
	
	// Methods for Reading
	
	// Pomocne metody pro reading bajtu, jedna se o cteni LITTLE-ENDIAN poradku !!

	public static float readFloat(InputStream in) throws IOException {
		final int b1 = in.read(); final int b2 = in.read(); 
		final int b3 = in.read(); final int b4 = in.read();			
		// Bytes 00 00 80 3F make 0x3F800000, which is 1.0f.
		return Float.intBitsToFloat(( b4 << 24) + (b3 << 16) + ( b2 << 8) + b1);
	}
	
	public static double readDouble(InputStream in) throws IOException {
		final int b1 = in.read(); final int b2 = in.read(); 
		final int b3 = in.read(); final int b4 = in.read();	
		final int b5 = in.read(); final int b6 = in.read();
		final int b7 = in.read(); final int b8 = in.read();
		// Each byte is cast to long first, because an int shift of 32 or more would wrap and lose
		// the high bytes.
		return Double.longBitsToDouble(((long)b8 << 56) + ((long)b7 << 48) + ((long)b6 << 40) + ((long)b5 << 32) + ( (long)b4 << 24) + ((long)b3 << 16) + ( (long)b2 << 8) + (long)b1);
	}
	
	public static short readShort(InputStream in) throws IOException {
		final int b1 = in.read(); final int b2 = in.read(); 
		// The short cast keeps the sign, so bytes FF FF give -1.
		return (short) ((b2 << 8) + b1);
	}
	
	public static int readInteger(InputStream in) throws IOException {
		final int b1 = in.read(); final int b2 = in.read(); 
		final int b3 = in.read(); final int b4 = in.read();			
		return ( b4 << 24) + (b3 << 16) + ( b2 << 8) + b1;
	}
	
		public static byte readByte(InputStream in) throws IOException {
		return (byte)in.read();
	}
	
	public static byte[] readArrayOfBytes(InputStream in, int len) throws IOException {
		final byte[] bytearray = new byte[len];
		in.read(bytearray);
		return bytearray;
	}

	/**
	 * ImageIO picks the decoder by content, so this reads any format ImageIO supports, not only
	 * GIF. The path is resolved relative to this class.
	 */
	public BufferedImage getImageGIF(String file) throws NullPointerException, IOException {
	        InputStream is = this.getClass().getResourceAsStream(file); 
	        final BufferedImage result = ImageIO.read(is);
	        is.close();
	    return result;
	}

	/**
	 * Decodes with the JPEG codec in com.sun.image.codec.jpeg.
	 */
	public BufferedImage getImageJPG(String file) throws NullPointerException, IOException, ImageFormatException {
	        InputStream is = this.getClass().getResourceAsStream(file); 
	        final BufferedImage result = JPEGCodec.createJPEGDecoder(is).decodeAsBufferedImage();
	        is.close();
	    return result;
	}
	
}
