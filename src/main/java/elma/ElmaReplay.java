package elma;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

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
			readBlock( is, 32L + 27L*nbFrames );                          // 32 bytes of header and data of frames
			nbEvents = ElmaUtils.readInteger( is );  					  // nb of events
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
			int offset, temp, restBytes;
						
			nbframes = ElmaUtils.readInteger( is );	
			
			// reads level name
			head = ElmaUtils.readArrayOfBytes( is, 32 ); 
			levelName = new String( head, 16, 16 );
			levelName = levelName.substring(0, levelName.indexOf(0));
			
			// read per-frame data
			final InputStream fs = readBlock( is, 27L*nbframes );
			float[] x = new float[nbframes]; 		for (offset = 0; offset < x.length; offset++)  	x[offset] = ElmaUtils.readFloat( fs );
			float[] y = new float[nbframes]; 		for (offset = 0; offset < y.length; offset++)   y[offset] = ElmaUtils.readFloat( fs );
			short[] rotaniob = new short[nbframes]; for (offset = 0; offset < rotaniob.length; offset++) rotaniob[offset] = ElmaUtils.readShort( fs );
			short[] animL = new short[nbframes]; 	for (offset = 0; offset < animL.length; offset++)   animL[offset] = ElmaUtils.readShort( fs );
			short[] animR = new short[nbframes]; 	for (offset = 0; offset < animR.length; offset++)   animR[offset] = ElmaUtils.readShort( fs );
			short[] headani = new short[nbframes]; 	for (offset = 0; offset < headani.length; offset++) headani[offset] = ElmaUtils.readShort( fs );
			short[] bik = new short[nbframes];      for (offset = 0; offset < bik.length; offset++)     bik[offset] = ElmaUtils.readShort( fs );
			short[] al = new short[nbframes];       for (offset = 0; offset < al.length; offset++) 		al[offset] = ElmaUtils.readShort( fs );
			short[] ar = new short[nbframes];   	for (offset = 0; offset < ar.length; offset++)      ar[offset] = ElmaUtils.readShort( fs );
			byte[] dir = new byte[nbframes]; 		for (offset = 0; offset < dir.length; offset++) 	dir[offset] = ElmaUtils.readByte( fs );
			byte[] en = new byte[nbframes]; 		for (offset = 0; offset < en.length; offset++)  	en[offset] = ElmaUtils.readByte( fs );
			int[] cont = new int[nbframes]; 		for (offset = 0; offset < cont.length; offset++)    cont[offset] = fs.read(); 
			
			// unread 2*nbframes of data
			restBytes = 2*nbframes; head = ElmaUtils.readArrayOfBytes( fs,restBytes );
									
			// create array of frames
			frames = new ElmaFrame[nbframes];
			for (offset = 0; offset < frames.length; offset++)
			frames[offset] = new ElmaFrame( x[offset], y[offset], rotaniob[offset], animL[offset], animR[offset], headani[offset], bik[offset], al[offset], ar[offset], dir[offset], en[offset], cont[offset] );
			
			// intepret events...
			temp = ElmaUtils.readInteger( is );
			final InputStream es = readBlock( is, 16L*temp );
			double timeDoneFZK=0;
			events = new double[temp];
			objects = new int[temp];
			nbobjects = 0;
			for(offset = 0; offset < temp; offset++)
			{
				double time = ElmaUtils.readDouble( es );
				int objnum = ElmaUtils.readInteger( es );
				if (0 == ElmaUtils.readInteger( es )) // event type, 0 - apple eaten
				{
					timeDoneFZK = time; // remember time
					events[nbobjects] = timeDoneFZK*62500.0/273.0; // remember time, in centiseconds
					objects[nbobjects] = objnum; // remeber object			
					nbobjects++;
				}
				if (time!=timeDoneFZK) timeDoneFZK=-1.0; // apples has not same time !
			}
			if (timeDoneFZK >= 0.0) timeDone = (int)Math.round(timeDoneFZK*62500.0/273.0); // round time to centiseconds... and set it as finish time 
			else timeDone = 0;
		
			// skip trailing integer
			ElmaUtils.readInteger( is );	
						
			// is there something left? 
			if (is.available() > 0) // this is multireplay (rec. file of multiplayer game)
			{
				ismulti = true;
				child = new ElmaReplay();
				return child.read(is); // read the rest
			} else {
				is.close(); // close stream
			}
		
		}
		catch (java.io.IOException e) {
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
	public void eatAppleTouched(double currentTime, ElmaLevel forcingLevel) {
		for(int offset = 0; offset < nbobjects; offset++)
		{
			final int objnum = objects[offset]; 
			if ( events[offset] < currentTime && forcingLevel.object[objnum].propertie == ElmaObject.FOOD )
			{
				forcingLevel.object[objnum].propertie = ElmaObject.FOOD_EATEN;
			}
		}

	}
	
}
