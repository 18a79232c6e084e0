/*
 * Plays back one or more replays over a level as a Swing panel. The constructor reads the replay
 * files and the level, and remembers in iRecMax which replay has the most frames. On first paint,
 * createInitialMap renders the ground texture, the polygons and the exit, killer and start objects
 * once into a large off-screen map. Each later paint cuts one horizontal strip per replay from
 * that map, centred on that replay's bike, and draws every bike and every uneaten food on it. A
 * low-priority thread started by start advances the shared frmindex and repaints until the last
 * frame. eatAppleTouched changes the level's objects as playback goes on.
 */
package elma;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ElmaShow extends JPanel implements Runnable {
	
	private Color timeColor;
	private BufferedImage map;
	private volatile Thread thread;
	private ElmaLevel level;
	private ElmaReplay[] replays;
	private boolean textureMode;
	private int dispwidth, dispheight;
	private double zoom, transX, transY;
	private int xO, yO, iRecMax = 0, iNbRec = 0;
	private boolean finished;
	private int frmindex, startframe, endframe;
	private boolean fixedcamera = false;
	private int fixedX = 0, fixedY = 0;
		
	/** Creates a new instance of ElmaShow */
	public ElmaShow( String levelname, String[] replaynames, double zoom, boolean textureMode, int dispwidth, int dispheight, int frmindex, int endframe, boolean fixedcamera, int xO, int yO) throws Exception {
		this.level = new ElmaLevel();
		this.finished = false;
		this.timeColor = Color.lightGray;
		// read replays (one extra slot for the second player of a multiplayer replay)
		this.replays = new ElmaReplay[replaynames.length + 1];
		this.iNbRec = 0;
		for (int offset=0; offset < replaynames.length; offset++)
		{
			ElmaReplay replay = new ElmaReplay();
			if ( replay.read(replaynames[offset]) ) // read replay from file 			    
			{
				if (levelname.length()==0) levelname = replay.levelName; // no level specified -> usse replay's level
				if ( ! replay.levelName.toUpperCase().equals( levelname.toUpperCase() ) )
					{ } // rec and lev from different levels are ignored
				// Only checked once a replay is already stored. For example, if replays of 300 and
				// then 500 frames are read, iRecMax moves from 0 to 1.
				if ( iNbRec > 0 && replay.nbframes > replays[iRecMax].nbframes )
					this.iRecMax = this.iNbRec; // this is longer replay than already read replays
				this.replays[this.iNbRec] = replay;
				this.iNbRec++;
				if (replay.ismulti) // this replay file is for multiplayer game (code for multiplayer level support)
				{
					this.replays[this.iNbRec] = replay.child;
					this.iNbRec++;
					break;
				}			
			}
					
		}
		this.zoom = zoom;
		this.textureMode = textureMode;
		setBackground(Color.white);
		setSize(dispwidth,dispheight);
		this.dispwidth = dispwidth;
		this.dispheight = dispheight;
		this.level.read(levelname);
		// A start frame is kept only if it lies inside the longest replay, and otherwise becomes
		// -1. An end frame must also come after frmindex.
		this.startframe = frmindex!=-1 && frmindex < this.replays[this.iRecMax].nbframes  ? frmindex : -1;  
		this.endframe = endframe!=-1 && endframe > frmindex && endframe < this.replays[this.iRecMax].nbframes  ? endframe : -1;  
		this.frmindex = frmindex;
		this.fixedcamera = fixedcamera;
		this.xO = xO;
		this.yO = yO;
	}
	
	public void paint(final Graphics g)
	{
		final Dimension dim = getSize();
		if ( dim.height != this.dispheight || dim.width != this.dispwidth) setBounds(0, 0, this.dispwidth, this.dispheight);
		if ( map == null )
		{
			this.createInitialMap();
		}
		
		for(int offset = 0; offset < this.iNbRec; offset++)
		{
			// The display height is split evenly between replays. With dispheight 600 and two
			// replays, the strips are 300 pixels high and start at y 0 and 300.
			this.drawFrameInRect(offset, g, 0, this.dispheight/this.iNbRec*offset, this.dispwidth, this.dispheight/this.iNbRec );// draw one frame
		}
		this.paintTime(g);
		g.drawString(this.level.name,10,this.dispheight-10);
	}
			
	private void drawFrameInRect(int offset, Graphics g, int x, int y, int rectwidth, int rectheight )
	{
		// endframeorg is an exclusive limit, so a shorter replay freezes on its own last frame.
		// With endframe -1, nbframes 100 and frmindex 150, frameindex becomes 99.
		int xO=0, yO=0, endframeorg = this.endframe==-1 ? this.replays[offset].nbframes : Math.min(this.endframe+1, this.replays[offset].nbframes), frameindex = this.frmindex < endframeorg ? this.frmindex : endframeorg-1;
		if (!this.fixedcamera)
		{
			// This writes the shared xO/yO fields, so the last strip drawn decides their value. Y
			// is negated because the map image's y axis runs the other way from level y.
			this.xO = (int)Math.round( ( this.replays[offset].frames[frameindex].xgb + this.transX )*this.zoom); // x-rel GB souradnice zabrne
			this.yO = (int)Math.round( ( -1.0F*this.replays[offset].frames[frameindex].ygb + this.transY )*this.zoom); // y-rel GB souradnice zabrne
		}
		// The crop is centred on the camera point but clamped to 0 near the left or top edge. With
		// rectwidth 400, xO 100 gives 0 and xO 1000 gives 800. The map's extra display-sized
		// padding leaves room for the right and bottom halves.
		if ( 2*this.xO < rectwidth ) xO = 0; 		else xO = this.xO - rectwidth/2; // relativni posunuti pro namalovani kousku obrazku
		if ( 2*this.yO < rectheight ) yO = 0; 		else yO = this.yO - rectheight/2;
		
		BufferedImage srect = (BufferedImage)createImage(rectwidth,rectheight); Graphics2D srectg = srect.createGraphics();
		srectg.drawImage( this.map.getSubimage(xO,yO,rectwidth,rectheight), 0, 0, this ); // namaluju z mapy minimalni kousek, stejne zabere hodne casu :-)
		for(int offset2 = 0; offset2 < this.iNbRec; offset2++)
		{
			endframeorg = this.endframe==-1 ? this.replays[offset2].nbframes : Math.min(this.endframe+1, this.replays[offset2].nbframes);
			frameindex = this.frmindex < endframeorg ? this.frmindex : endframeorg-1;
			this.replays[offset2].frames[frameindex].Draw(srectg,xO,yO,this.transX, this.transY, this.zoom);
			// Frames run at 30 per second, so this gives centiseconds, the unit of the replay's
			// apple events. Frame 45 gives 150.
			double currentTime = this.frmindex/30.0*100.0;
			this.replays[offset2].eatAppleTouched(currentTime,this.level);
		}
		for(int offset2 = 0; offset2 < this.level.object.length; offset2++) // draw objects on top
		{
			// Food is drawn on each strip rather than baked into the map, so apples marked eaten
			// above stop appearing.
			if ( this.level.object[offset2].propertie == ElmaObject.FOOD ) this.level.object[offset2].Draw( srectg, xO, yO, transX, transY, zoom);
		}
		srectg.dispose();
		g.drawImage(srect,x,y,this);
		// create a thin frame
		g.setColor(Color.black);
		g.drawRect(x,y,rectwidth,rectheight);
	}
	
	private void createInitialMap()
	{
		if ( this.map != null ) return; 
		
		// The map spans the level's extent scaled by zoom, plus one display width or height.
		int widthM = (int)(( Math.round ( this.level.maxX - this.level.minX + 1.0 )*this.zoom )) + this.dispwidth;
		int heightM = (int)(( Math.round ( this.level.maxY - this.level.minY + 1.0 )*this.zoom )) + this.dispheight;
		
		this.map = (BufferedImage)createImage(widthM,heightM);
		Graphics2D g = this.map.createGraphics();
		// antialiasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(1.5f));
		g.setBackground(getBackground());
		g.clearRect(0,0,widthM,heightM); // background je bily
		// need to translate all of point when a minX of a level is < 0 
		
		if (this.level.minX < 0.0) transX = -1.0*this.level.minX; else transX = 0.0;
		if (this.level.minY < 0.0) transY = -1.0*this.level.minY; else transY = 0.0;
		// funkce, ktera vykresli texturu na pozadi mapy...
		ElmaVertex v = new ElmaVertex(4,0); // obdelnikova pozadova textura stejne velka jako mapa
		v.addPoint(0,0); v.addPoint(0,heightM); v.addPoint(widthM,heightM); v.addPoint(widthM,0);
		v.setTexture( "/elma/images/" + this.level.groundPCX );
		v.Draw( g, 0.0, 0.0 , 1.0, this.textureMode );
		
		// vykreslit vsechny vertexy
		for(int offset = 0; offset < this.level.nbvertex; offset++) { this.level.vertex[offset].Draw( g, transX, transY, this.zoom, this.textureMode ); }
		
		// vykreslit vsechny nezezere objekty
		for(int offset = 0; offset < this.level.object.length; offset++)
		{
			// Only static objects are baked into the map. Food is drawn per frame in
			// drawFrameInRect.
			if ( this.level.object[offset].propertie == ElmaObject.EXIT || this.level.object[offset].propertie == ElmaObject.KILLER || this.level.object[offset].propertie == ElmaObject.START ) this.level.object[offset].Draw( g, 0, 0, transX, transY, this.zoom);
		}
		
		// eat apples from begin 
		if ( this.startframe != -1) // is there a starting frame?
		{
			// cycle through frames 1 - startframe in all replays and eat appels 
			for(int offset1 = 0; offset1 < this.startframe; offset1++)
				for(int offset2 = 0; offset2 < this.iNbRec; offset2++)
				{
					double currentTime = offset1/30.0*100.0;
					this.replays[offset2].eatAppleTouched(currentTime,this.level);
				}
		}
		
		g.dispose();
	}
	
	// vykresluje cas ...
	public void paintTime(Graphics g) {
		int cs;
		// While playing, the time comes from the frame index, so 95 gives 9500/30 = 316 by integer
		// division. At the last frame it shows the replay's finish time instead.
		if ( this.frmindex + 1 < this.replays[this.iRecMax].nbframes ) 
			cs = Math.round( this.frmindex*100 / 30 );
		else 
			cs = this.replays[this.iRecMax].timeDone;
		
		// A cs of 7345 gives 1 minute, 13 seconds and 45 centiseconds, shown as "1:13:45". A cs of
		// 316 gives "03:16".
		int min=cs/6000;
		int sec=(cs%6000)/100;
		int cen=cs%100;
		
		String str="";
		if(min>0) str=str+min+":";
		if(sec<10) str=str+"0";
		str=str+sec+":";
		if(cen<10) str=str+"0";
		str=str+cen+"";
		g.setColor(this.timeColor);
		g.drawString(str,10,15);
	}
		
	public boolean isFinished() {
		return( this.finished );
	}
	        
	public void start()
	{
		 thread = new Thread(this);
		 thread.setPriority(Thread.MIN_PRIORITY);
		 thread.start();
	}
	
	/**
	 * Clearing the field is what ends run's loop, because the loop keeps going only while thread
	 * still refers to the running thread.
	 */
	public synchronized void stop() { thread = null; }
	
	public void run()
	{
		Thread mythread = Thread.currentThread();
		while (thread == mythread)
		{
			this.frmindex++;
			// endframe is inclusive, hence +1. Without one, playback follows the longest replay.
			final int endframeorg = this.endframe==-1 ? this.replays[this.iRecMax].nbframes : this.endframe+1;
			if ( this.frmindex >= endframeorg )
			{
				this.finished = true;
				// Steps back to the last valid frame, so later paints show the final position and
				// paintTime shows timeDone.
				this.frmindex--;
				this.stop();
			} 
			else 
			{
				this.finished = false;
				this.repaint();
				try {
					// The default of 33 ms gives about 30 frames per second, matching the /30 time
					// conversion. An interrupt ends playback.
					Thread.sleep(speed);
				}
				catch (Exception e) { break; }
			}
		}
		// Clears the field only if no newer thread has replaced it.
		if (thread == mythread) thread = null;
	}
	
	private String[] convertStringToStringArray(String str)
	{
		String[] result = new String[1];
		
		result[0] = str;
		
		return result; 
	}
	
	/**
	 * Static, so it sets the playback rate for every panel.
	 */
	public static int speed = 33;
}
