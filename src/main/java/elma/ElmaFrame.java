/*
 * Holds one recorded state of the rider: the body position as floats, the wheel and head offsets
 * as shorts, a rotation, two wheel angles as bytes, and flags. `Draw` turns this state into a head
 * arc and two half-filled wheels on screen at the given zoom and scroll offset. The longer
 * constructor also replaces the default colours.
 */
package elma;

import java.awt.Color;
import java.awt.Graphics;

public class ElmaFrame{
	private Color head=Color.lightGray;
	private Color wheelout=Color.lightGray;
  private Color wheelin=Color.gray;

  public float xgb; 
  public float ygb; 
  public short xlw; 
  public short ylw; 
  public short xrw; 
  public short yrw; 
  public short xhd; 
  public short yhd; 
  	
  public short rotation;
  public byte rlw; 
  public byte rrw; 
  
  public boolean byleft; 
	public boolean putgas; 
	
	private int otherdata; 
	          
	public ElmaFrame(
     float xgb_,
     float ygb_,
     short xlw_,
     short ylw_,
     short xrw_,
     short yrw_,
     short xhd_,
     short yhd_,
     short rotation_,
     byte rlw_,
     byte rrw_,
     int flags_,
     Color head_,
     Color wheelout_,
     Color wheelin_
  	){ 	
  	this(xgb_,ygb_,xlw_,ylw_,xrw_,yrw_,xhd_,yhd_,rotation_,rlw_,rrw_,flags_);
  	head = head_;
  	wheelout = wheelout_;
  	wheelin = wheelin_;
	}	
	           
	public ElmaFrame(
     float xgb_,
     float ygb_,
     short xlw_,
     short ylw_,
     short xrw_,
     short yrw_,
     short xhd_,
     short yhd_,
     short rotation_,
     byte rlw_,
     byte rrw_,
     int flags_
  	){  	
  	xgb = xgb_;
  	ygb = ygb_;
  	xlw = xlw_;
  	ylw = ylw_;
  	xrw = xrw_;
  	yrw = yrw_;
  	xhd = xhd_;
  	yhd = yhd_;
  	rotation = rotation_;
  	rlw = rlw_;
  	rrw = rrw_;
  	// Bit 1 of flags_ clear means facing left, bit 0 set means gas is on; the low four bits are
  	// kept whole.
  	byleft = flags_%4<2;
  	putgas = flags_%2>0;
  	// Keeps the four low flag bits, e.g. 13 % 16 = 13 and 21 % 16 = 5.
  	otherdata = flags_%16;
	}
		
	public void Draw(Graphics g,int x,int y,double cx,double cy,double zoom){
  	// Screen position = (world coordinate + camera offset) × zoom − scroll. Y is subtracted so
  	// that world up points up on screen.
  	int ax = (int)Math.round((cx+xgb)*zoom-x);    
  	int ay = (int)Math.round((cy-ygb)*zoom-y);
  	// rayon des roues
  	int r = (int)Math.round(zoom/2.5);
  	// position de la tete
  	int xt = (int)Math.round(ax+xhd*r/190);   
  	int yt = (int)Math.round(ay-yhd*r/190);
  	// Maps `rotation`, in units of 1/10000 turn, to degrees offset by 7500 and negated. For
  	// example, `rotation` 0 gives 7500×360/10000 = 270, so the arc starts at -270.
  	int sdt = -1*Math.round((7500-rotation)%10000*360/10000);
  	// The head is drawn as a half circle whose sweep direction follows the facing side.
  	int edt = byleft?180:-180; 
  	g.setColor(head);
		g.drawArc(xt-Math.round(r/2),yt-Math.round(r/2),r,r,sdt,edt); 			

		int xlwt = (int)Math.round(ax+xlw*r/400);    
  	int ylwt = (int)Math.round(ay-ylw*r/400);
  	// Wheel angles are in 1/256 turn with an offset of 320. For example, `rlw` 64 gives 256 % 256
  	// = 0, so the arc starts at 0 degrees.
  	int rlwt = -1*Math.round((320-rlw)%256*360/256);
  	g.setColor(wheelout);
		g.drawOval(xlwt-r,ylwt-r,2*r,2*r); 			
  	g.setColor(wheelin);
  	// The filled half, inset by one pixel inside the outline, shows the wheel's current angle.
  	g.fillArc(xlwt-r+1,ylwt-r+1,2*r-2,2*r-2,rlwt,180);
		
		int xrwt = (int)Math.round(ax+xrw*r/400);    
  	int yrwt = (int)Math.round(ay-yrw*r/400);
  	int rrwt =-1* Math.round((320-rrw)%256*360/256);
  	g.setColor(wheelout);
		g.drawOval(xrwt-r,yrwt-r,2*r,2*r); 			
  	g.setColor(wheelin);
  	// The right wheel uses the same inset half fill as the left wheel.
  	g.fillArc(xrwt-r+1,yrwt-r+1,2*r-2,2*r-2,rrwt,180);
	}
	
	
	
}
