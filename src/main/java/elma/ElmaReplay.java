package elma;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Holds one replay read from a stream: per-frame positions, the apple-eaten events and a finish
 * time. A multiplayer file holds a second replay after the first, and that one is read into child.
 */
public class ElmaReplay {
	
	private double[] events;
	private int[] objects;
	private int nbobjects;
	public int nbframes;
	public String levelName;
	public ElmaFrame[] frames; 	
	public int timeDone = 0;
	public boolean ismulti = false;
	public ElmaReplay child;
	
	// check whether this file is a replay for multiplayer game
	public boolean isMultiReplay(final String path)
	{	
		InputStream is = null;
		
		try {
			final URL url = new URL(path);
			is = url.openStream();
		}
		catch (Exception e) {
			try {
				is = new FileInputStream(path);
			}
			catch (java.io.IOException e1) {
			}
		}
				
		if ( is == null ) return false;
		
		try {
			int nbFrames, nbEvents; 
			nbFrames = ElmaUtils.readInteger( is );  					  // nb of frames
			// 32 header bytes plus 27 bytes per frame. For example, 100 frames skip 2732 bytes. A
			// negative or oversized count makes readBlock throw, so this returns false.
			readBlock( is, 32L + 27L*nbFrames );                          // 32 bytes of header and data of frames
			nbEvents = ElmaUtils.readInteger( is );  					  // nb of events
			// 16 bytes per event, plus the 4-byte integer that closes a replay.
			readBlock( is, 16L*nbEvents + 4L );                           // data of events & trailing integer
			// if this was multiplayer game, there is still some unread data in stream  
			return ( is.read() >= 0 ); 		 
		}
		catch (java.io.IOException e) {
			}
		finally {
			try { is.close(); } catch (java.io.IOException e) { }
		}
					
		return false;
		
	}
	
	// reads replay file : 
	// constructs x, y coordinates, angle, sprite index, direction, energy and times of finishing
	// based on bitfields of direction and wheels...
	public boolean read(InputStream is)
	{
		if (is == null) return false;
		
		try {
			
			byte[] head;
			int offset, nbEvents;
						
			nbframes = ElmaUtils.readInteger( is );	
			
			// reads level name
			head = ElmaUtils.readArrayOfBytes( is, 32 ); 
			levelName = new String( head, 16, 16 );
			// The level name is bytes 16 to 31 of the header and ends at the first NUL.
			levelName = levelName.substring(0, levelName.indexOf(0));
			
			// read per-frame data
			final InputStream fs = readBlock( is, 27L*nbframes );
			float[] x = new float[nbframes]; 		for (offset = 0; offset < x.length; offset++)  	x[offset] = ElmaUtils.readFloat( fs );
			float[] y = new float[nbframes]; 		for (offset = 0; offset < y.length; offset++)   y[offset] = ElmaUtils.readFloat( fs );
			short[] xlw = new short[nbframes]; for (offset = 0; offset < xlw.length; offset++) xlw[offset] = ElmaUtils.readShort( fs );
			short[] ylw = new short[nbframes]; 	for (offset = 0; offset < ylw.length; offset++)   ylw[offset] = ElmaUtils.readShort( fs );
			short[] xrw = new short[nbframes]; 	for (offset = 0; offset < xrw.length; offset++)   xrw[offset] = ElmaUtils.readShort( fs );
			short[] yrw = new short[nbframes]; 	for (offset = 0; offset < yrw.length; offset++) yrw[offset] = ElmaUtils.readShort( fs );
			short[] xhd = new short[nbframes];      for (offset = 0; offset < xhd.length; offset++)     xhd[offset] = ElmaUtils.readShort( fs );
			short[] yhd = new short[nbframes];       for (offset = 0; offset < yhd.length; offset++) 		yhd[offset] = ElmaUtils.readShort( fs );
			short[] rotation = new short[nbframes];   	for (offset = 0; offset < rotation.length; offset++)      rotation[offset] = ElmaUtils.readShort( fs );
			byte[] rlw = new byte[nbframes]; 		for (offset = 0; offset < rlw.length; offset++) 	rlw[offset] = ElmaUtils.readByte( fs );
			byte[] rrw = new byte[nbframes]; 		for (offset = 0; offset < rrw.length; offset++)  	rrw[offset] = ElmaUtils.readByte( fs );
			// read() keeps the flags unsigned, in the range 0 to 255.
			int[] flags = new int[nbframes]; 		for (offset = 0; offset < flags.length; offset++)    flags[offset] = fs.read(); 
			
			// unread 2*nbframes of data
									
			// create array of frames
			frames = new ElmaFrame[nbframes];
			for (offset = 0; offset < frames.length; offset++)
			frames[offset] = new ElmaFrame( x[offset], y[offset], xlw[offset], ylw[offset], xrw[offset], yrw[offset], xhd[offset], yhd[offset], rotation[offset], rlw[offset], rrw[offset], flags[offset] );
			
			// intepret events...
			nbEvents = ElmaUtils.readInteger( is );
			// Each event is an 8-byte time, a 4-byte object number and a 4-byte type.
			final InputStream es = readBlock( is, 16L*nbEvents );
			double lastAppleTime=0;
			events = new double[nbEvents];
			objects = new int[nbEvents];
			nbobjects = 0;
			for(offset = 0; offset < nbEvents; offset++)
			{
				double time = ElmaUtils.readDouble( es );
				int objnum = ElmaUtils.readInteger( es );
				// Only type 0 events are kept, so events and objects are filled only up to
				// nbobjects.
				if (0 == ElmaUtils.readInteger( es )) // event type, 0 - apple eaten
				{
					lastAppleTime = time; // remember time
					// Times are scaled by 62500/273. For example, 2.73 becomes 625.0.
					events[nbobjects] = lastAppleTime*62500.0/273.0; // remember time, in centiseconds
					objects[nbobjects] = objnum; // remeber object			
					nbobjects++;
				}
				// A finish time is kept only if the last event is an apple or every later event
				// has exactly that apple's time. With no events it stays 0.
				if (time!=lastAppleTime) lastAppleTime=-1.0; // apples has not same time !
			}
			if (lastAppleTime >= 0.0) timeDone = (int)Math.round(lastAppleTime*62500.0/273.0); // round time to centiseconds... and set it as finish time 
			else timeDone = 0;
		
			// skip trailing integer
			ElmaUtils.readInteger( is );	
						
			// is there something left? 
			if (is.available() > 0) // this is multireplay (rec. file of multiplayer game)
			{
				ismulti = true;
				child = new ElmaReplay();
				// The result is the child's result, and the child closes the shared stream. A
				// third replay would become child.child.
				return child.read(is); // read the rest
			} else {
				is.close(); // close stream
			}
		
		}
		catch (java.io.IOException e) {
			// Fields already set stay set when reading fails part way.
			try { is.close(); } catch (java.io.IOException e1) { }
			return false;
		}
		 
		return true;
	}
	
	// overload method
	public boolean read(String path)
	{
		InputStream is = null;
		
		try {
			final URL url = new URL(path);
			is = url.openStream();
		}
		catch (Exception e) {
			try {
				is = new FileInputStream(path);
			}
			catch (java.io.IOException e1) {
			}
		}
		
		return read(is);
	}
	
	// reads a block of len bytes that must be present in the stream
	private static InputStream readBlock(InputStream is, long len) throws IOException
	{
		if (len < 0 || len > Integer.MAX_VALUE - 8) throw new IOException("Invalid replay block size");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		while (len > 0)
		{
			final int n = is.read(buf, 0, (int)Math.min(buf.length, len));
			if (n < 0) throw new IOException("Unexpected end of replay data");
			out.write(buf, 0, n);
			len -= n;
		}
		return new ByteArrayInputStream(out.toByteArray());
	}
	
	// removing all apples in current level that was touched before current time 
	public void eatAppleTouched(double currentTime, ElmaLevel level) {
		for(int offset = 0; offset < nbobjects; offset++)
		{
			final int objnum = objects[offset]; 
			// events and currentTime use the same scaled units. The comparison is strict, so an
			// apple eaten exactly at currentTime is still shown. objnum must be a valid index into
			// level.object.
			if ( events[offset] < currentTime && level.object[objnum].propertie == ElmaObject.FOOD )
			{
				level.object[objnum].propertie = ElmaObject.FOOD_EATEN;
			}
		}

	}
	
}
