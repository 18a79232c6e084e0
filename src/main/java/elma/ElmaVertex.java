/*
 * A polygon with double coordinates, a running bounding box and an optional texture. addPoint
 * fills the corners in order. Draw shifts and scales them into an integer AWT Polygon, then either
 * outlines it in blue or fills it with the tiled texture.
 */
package elma;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class ElmaVertex {
	
	private int index;
	private Color color = Color.blue;
	private BufferedImage texture;
	public int npoints;
	public double[] xpoints;
	public double[] ypoints;
	public boolean visible;
	public double minX;
	public double minY;
	public double maxX;
	public double maxY;
	public String textureFile = "";
	
	/** Creates a new instance of ElmaVertex */
	public ElmaVertex(int npoints, int invisible) {
		this.npoints = npoints;
		this.xpoints = new double[this.npoints];
		this.ypoints = new double[this.npoints];
		this.visible = invisible==0;
		this.index = -1;
		this.minX = Double.MAX_VALUE; this.minY = this.minX; 
		this.maxX = -1.0*minX; this.maxY = maxX; 
	}
	
	/**
	 * index starts at -1, so the first call fills slot 0. No more than npoints calls fit in the
	 * arrays.
	 */
	public void addPoint(double x, double y) {
		this.index++;
		this.xpoints[this.index] = x; 
		if ( x < this.minX ) this.minX = x; if ( x > this.maxX ) this.maxX = x;
		this.ypoints[this.index] = y;
		if ( y < this.minY ) this.minY = y; if ( y > this.maxY ) this.maxY = y;
	}
	
	public void setTexture(String file)
	{
		this.textureFile = file;
		try {
			// Loaded as JPEG. On failure the texture stays null and Draw falls back to the
			// outline.
			this.texture = (new ElmaUtils()).getImageJPG(file);
		} catch (Exception e) {
			System.out.println("ElmaVertex : Not able to find image file named " + file);
		}
	}
		
	public void Draw(Graphics2D g, double transX, double transY, double zoom, boolean textureMode)
	{
		Polygon polygon = new Polygon();
		// add one point to polygon
		for (int offset=0; offset<this.npoints; offset++) polygon.addPoint((int)Math.round((this.xpoints[offset]+transX)*zoom),(int)Math.round((this.ypoints[offset]+transY)*zoom)); 
				
		if ( this.texture == null || ! textureMode )
		{
			g.setColor(Color.blue);
			g.draw(polygon);
		} else {
			
			// Anchoring the tile at the origin with the image's own size keeps the texture aligned
			// across all polygons.
			Rectangle2D.Double r = new Rectangle2D.Double(0.0,0.0,this.texture.getWidth(),this.texture.getHeight());
			TexturePaint paint = new TexturePaint(this.texture, r);
			g.setPaint(paint);
			g.fill(polygon);
		}
	}
	
	public boolean contains(ElmaVertex other)
	{
		Polygon comparedPolygon = new Polygon();
		
		for (int offset=0; offset<this.npoints; offset++) comparedPolygon.addPoint((int)Math.round(this.xpoints[offset]),(int)Math.round(this.ypoints[offset])); 
		// Only the other polygon's first point is tested, against this polygon's rounded,
		// unshifted coordinates.
		return comparedPolygon.contains(other.xpoints[0], other.ypoints[0]);
	}
}
