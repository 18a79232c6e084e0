/*
 * Holds one level object: a world position and a type code matching the values `ElmaLevel` reads.
 * The constructor loads the apple, exit and killer GIFs through `ElmaUtils`. A load failure is
 * printed and leaves that image null. `Draw` fills a circle with the matching image, or falls back
 * to a coloured outline; START objects always get a green outline.
 */
package elma;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class ElmaObject{

	private BufferedImage apple; 
	private BufferedImage flower; 
	private BufferedImage killer;
	

	public static final int UNKNOWN=0;
	public static final int EXIT=1;
	public static final int FOOD=2;
	public static final int KILLER=3;
	public static final int START=4;
	public static final int FOOD_EATEN=9;

  public int propertie;         
  public double x;             
  public double y;             
	
	public ElmaObject(double x_,double y_,int prop){
		x = x_;
		y = y_;
		propertie=prop;
	  // Every instance loads its own copies of the three images.
	  ElmaUtils eu = new ElmaUtils();
	  String s = "/elma/images/qfood1.gif"; 
    try {
      apple=eu.getImageGIF(s);
    } catch (Exception exc) {  
      System.out.println("ElmaObject : Not able to find image file named "+s);
    }      
	  s = "/elma/images/QEXIT.gif"; 
    try {
      flower=eu.getImageGIF(s);
    } catch (Exception exc) {  
      System.out.println("ElmaObject : Not able to find image file named "+s);
    }      
	  s = "/elma/images/QKILLER.gif"; 
    try {
      killer=eu.getImageGIF(s); 
    } catch (Exception exc) {  
      System.out.println("ElmaObject : Not able to find image file named "+s);
    }      	     	
  }
  	  
  	  
	public void Draw(Graphics2D g,int x,int y,double cx,double cy,double zoom){
  	// Diameter of zoom/1.1, e.g. zoom 20 gives 18 pixels.
  	int r = (int)Math.round(zoom/1.1);
  	// Top-left corner of the circle. Integer `r/2` centres it, e.g. r 18 shifts it by 9. Unlike
  	// `ElmaFrame`, y is added here, not subtracted.
  	int ax = (int)Math.round((cx+this.x)*zoom-x)-Math.round(r/2);    
  	int ay = (int)Math.round((cy+this.y)*zoom-y)-Math.round(r/2);
  	// Other values, including FOOD_EATEN, draw nothing.
  	switch(propertie){
  		case EXIT:
  			if (flower != null){
		      // Anchoring the texture to the r×r square scales the image to the object's size;
		      // filling the circle clips it to round.
		      Rectangle2D.Double rect = new Rectangle2D.Double(ax, ay, r,r);
		      Ellipse2D.Double circle = new Ellipse2D.Double(ax, ay, r,r);
		      g.setPaint(new TexturePaint(flower, rect));
		      g.fill(circle);
		    } else {
  				// Shown when the exit image failed to load.
  				g.setColor(Color.yellow);
  				g.drawOval(ax, ay, r, r);
		    }
  			break;	 
  		case FOOD:
  			if (apple != null){
		      Rectangle2D.Double rect = new Rectangle2D.Double(ax, ay, r,r);
		      Ellipse2D.Double circle = new Ellipse2D.Double(ax, ay, r,r);
		      g.setPaint(new TexturePaint(apple, rect));
		      g.fill(circle);
		    } else {
  				g.setColor(Color.red);
  				g.drawOval(ax, ay, r, r);
		    }
  			break; 
  		case KILLER:
  			if (killer != null){
		      Rectangle2D.Double rect = new Rectangle2D.Double(ax, ay, r,r);
		      Ellipse2D.Double circle = new Ellipse2D.Double(ax, ay, r,r);
		      g.setPaint(new TexturePaint(killer, rect));
		      g.fill(circle);
		    } else {
  				g.setColor(Color.black);
  				g.drawOval(ax, ay, r, r);
		    }
  			break; 	 
  		// START has no image, so it is always drawn as a green outline.
  		case START:
  				g.setColor(Color.green);
  				g.drawOval(ax, ay, r, r);
  			break; 	 
  	}
	}
}
