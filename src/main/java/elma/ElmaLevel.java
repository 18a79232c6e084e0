/*
 * Parses a level from a bundled resource, a URL or a local file. `read` checks a 130-byte header
 * and takes the level name and texture names from fixed offsets in it. It keeps only the visible
 * polygons and sorts them by bounding-box area, largest first. It links each polygon to its
 * innermost container and alternates sky and ground textures by nesting depth. Finally it reads
 * the objects and stores them grouped as killers, food, exits and starts, in that order.
 */
package elma;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public  class ElmaLevel {		                                  
	/**
	 * Prefix, compared case-insensitively, that makes `read` load from the bundled
	 * `/elma/levels/internals/` resources.
	 */
	public static final String INTERNAL="QWQUU";
	/**
	 * The first five header bytes must equal this, or `read` returns false.
	 */
	public static final String IDENTITY="POT14";
	
	/**
	 * Indexed by level number minus one, using the three digits that follow the prefix.
	 */
	public static final String[] INTERNAL_NAME ={
		"Warm Up","Flat Track","Twin Peaks","Over and Under","Uphill Battle","Long Haul",
		"Hi-Flyer","Tag","Tunnel Terror","The Steppe","Gravity Ride","Islands in the Sky",
		"Hill Legend","Loop-de-Loop","Serpents Tale","New Wave","Labyrinth","Spiral",
		"Turnaround","Upside Down","Hangman","Slalom","Quick Round","Ramp Frenzy",
		"Precarious","Circuitous","Shelf Life","Bounce Back","Headbanger","Pipe",
		"Animal Farm","Steep Corner","Zig Zag","Bumpy Journey","Labyrinth Pro","Fruit in the Den",
		"Jaws","Curvaceous","Haircut","Double Trouble","Framework","Enduro",		
		"He He","Freefall","Sink","Bowling","Enigma","Downhill",
		"What the Heck","Expert System","Tricks Abound","Hang Tight","Hooked","Apple Harvest","More Levels"
	};
	 	
	public  String name;
	public String fileLGR;
	public String groundPCX;
	public String skyPCX;
	
	public ElmaVertex [] vertex; 
	public ElmaObject [] object; 
  
  /**
   * Bounds over visible polygons only. They stay at the ±`Double.MAX_VALUE` sentinels if none is
   * visible.
   */
  public double minX,minY,maxX,maxY;
  /**
   * After `read`, this is the count of visible polygons. It is the used length of `vertex`, which
   * may hold trailing null slots.
   */
  public int nbvertex;


	public boolean read(String FileName) throws IOException{
	  InputStream is=null;
	  // A name shorter than five characters makes `substring` throw here.
	  if (FileName.substring(0,INTERNAL.length()).toUpperCase().equals(INTERNAL)) {
	  	is = getClass().getResourceAsStream("/elma/levels/internals/"+FileName.toLowerCase());	
	  } else {
  	  // Any string that is not a well-formed URL is opened as a local file path.
  	  try {
      	is = new URL(FileName).openStream();
   	 	} catch (MalformedURLException e) {  
      	is = new FileInputStream(FileName);
   	 	}		
 	 	}
	  // Only the resource lookup can yield null, when no bundled file matches the lower-cased
	  // name.
	  if (is ==  null) return false;
  	
  	byte [] signature = ElmaUtils.readArrayOfBytes(is, 130); 
	  String signatureText = new String(signature, 0, IDENTITY.length());
	  if (signatureText.compareTo(IDENTITY)!=0) { is.close(); return false; }
	  
	  if (FileName.substring(0,INTERNAL.length()).toUpperCase().equals(INTERNAL)){
	  	// For example, "QWQUU005.LEV" gives 5, which selects `INTERNAL_NAME[4]`, "Uphill Battle".
	  	int levelNumber=Integer.parseInt(FileName.substring(INTERNAL.length(),INTERNAL.length()+3)); 
	  	name=INTERNAL_NAME[levelNumber-1];
	  } else {
	    // The name is in header bytes 43 to 93 and is cut at the first zero char. Without a zero,
	    // `indexOf` returns -1 and `substring` throws.
	    name = new String(signature, 43, 51);
	   	name = name.substring(0,name.indexOf(0));
	  }
	  // The LGR name is in bytes 94 to 109, the ground name in bytes 110 to 119 and the sky name
	  // in bytes 120 to 129. Both texture names get ".jpg" and are looked up under
	  // `/elma/images/`.
	  fileLGR=new String(signature, 94, 16);
	  fileLGR = fileLGR.substring(0,fileLGR.indexOf(0));
	  
    groundPCX =new String(signature, 110, 10);
    groundPCX = groundPCX.substring(0,groundPCX.indexOf(0))+".jpg";
    skyPCX =new String(signature, 120, 10);
    skyPCX = skyPCX.substring(0,skyPCX.indexOf(0))+".jpg";
  		  	
	  // read map data
	  minX= Double.MAX_VALUE;
	  minY= Double.MAX_VALUE;  
	  maxX=-Double.MAX_VALUE;
	  maxY=-Double.MAX_VALUE; 
	  	    
     // vertexs
    nbvertex=(int)ElmaUtils.readDouble(is); 
    if (nbvertex<0) {
      is.close();
      return false;
    }
    int nbvisible=0;
    vertex = new ElmaVertex[0];  
    double [] vertexArea = new double[0];     
    for (int ixd =0;ixd<nbvertex;ixd++) {      
      int invisible=ElmaUtils.readInteger(is);
      int npoints=ElmaUtils.readInteger(is);
      // Grows both parallel arrays before the write at index `nbvisible`, never past the declared
      // count.
      vertex = grow(vertex, nbvisible, nbvertex);
      vertexArea = grow(vertexArea, nbvisible, nbvertex);
      vertex[nbvisible] = new ElmaVertex(npoints,invisible); 
      for (int ix=0; ix<npoints; ix++) {
        double a=ElmaUtils.readDouble(is);
        double b=ElmaUtils.readDouble(is);
        // Points of invisible polygons are still read to keep the stream aligned, but they are
        // discarded.
        if (vertex[nbvisible].visible) vertex[nbvisible].addPoint(a,b);
      }
      if (vertex[nbvisible].visible){
	    	if (vertex[nbvisible].minX<minX){
	        minX=vertex[nbvisible].minX;		      
			}
	    	if (vertex[nbvisible].maxX>maxX){			    	
	        maxX=vertex[nbvisible].maxX;				        
			}	  	  
	    	if (vertex[nbvisible].minY<minY){
	    		minY=vertex[nbvisible].minY;		
	    	}
	    	if (vertex[nbvisible].maxY>maxY){
	    		maxY=vertex[nbvisible].maxY;
	    	}
	    	// The bounding-box area is kept beside each polygon only to order the sort below.
	    	vertexArea[nbvisible]=(vertex[nbvisible].maxX-vertex[nbvisible].minX)
		    	*(vertex[nbvisible].maxY-vertex[nbvisible].minY);            
        nbvisible++;      			    	
    	}
    }
    nbvertex=nbvisible; 
    // Exchange sort on descending area that swaps `vertexArea` and `vertex` together, so polygon
    // ix is no smaller than any later one.
    for (int ix=0;ix<nbvisible-1;ix++){
    	for (int iy=ix+1;iy<nbvisible;iy++){
  	    if (vertexArea[ix]<vertexArea[iy]){
	        double a = vertexArea[ix];    
	        vertexArea[ix]=vertexArea[iy];
	        vertexArea[iy]=a;
	        ElmaVertex v=vertex[ix];
	        vertex[ix]=vertex[iy];
	        vertex[iy]=v;
  	    }
  	  }
  	}  	
    // determine vertex inclusion
    int [] inclus = new int[nbvisible];
    // Finds the innermost container. Among the polygons that contain ix, a new candidate replaces
    // the current one when the current one contains it. For nesting A ⊃ B ⊃ C, C first gets A and
    // then B.
    for (int ix=0; ix<nbvisible; ix++){
      int container =-1;
    	for (int iy=0; iy<nbvisible; iy++){
	      if ((iy!=ix) && vertex[iy].contains(vertex[ix])) {
	        if (container==-1){
	        	container = iy;
	        } else if (vertex[container].contains(vertex[iy])) {
	        	container=iy;
	        }
       	}    
      }
      inclus[ix] = container;
    }
    // set ground texture    
    for (int ix=0; ix<nbvisible; ix++){
      // Top-level polygons, which have no container, get the sky texture.
      if (inclus[ix]==-1) vertex[ix].setTexture("/elma/images/"+skyPCX);
    }
    // Repeats passes until every nested polygon's container has a texture; an empty `textureFile`
    // marks one not set yet. Each child takes the opposite of its parent: ground under ground
    // gives sky, and anything else gives ground.
    boolean done=false;
    while (!done) {  
    	done=true;
      for (int ix=0; ix<nbvisible; ix++){
	      if (inclus[ix] !=-1) {
	        if (vertex[inclus[ix]].textureFile.equals("")) {
	          done = false;
	        } else if (vertex[inclus[ix]].textureFile.equals("/elma/images/"+groundPCX)) {
	          vertex[ix].setTexture("/elma/images/"+skyPCX);
	        } else {    
	          vertex[ix].setTexture("/elma/images/"+groundPCX);
	        }    
        }       
      }
    }
                    
    // COUNT NUMBER OF KILLER, FOOD, EXIT AND START ITEMS:
    int nbobject=(int)ElmaUtils.readDouble(is); // objet number
    if (nbobject<0) {
      is.close();
      return false;
    }
    double [] killx  = new double[0];
    double [] killy  = new double[0];
    double [] foodx  = new double[0];
    double [] foody  = new double[0];
    double [] exitx = new double[0];
    double [] exity = new double[0];
    double [] startx = new double[0];
    double [] starty = new double[0];
    int killc=0; // killer counter 
    int foodc=0; // food counter 
    int exitc=0; // exit counter
    int startc=0; // start counter    
    for (int ix=0;ix<nbobject;ix++){
      double xo=ElmaUtils.readDouble(is); 
      double yo=ElmaUtils.readDouble(is);  
      // Types other than the four handled constants are read but not stored.
      int type=ElmaUtils.readInteger(is);  
      switch (type){          
          case ElmaObject.KILLER:
            killx=grow(killx, killc, nbobject);
            killy=grow(killy, killc, nbobject);
            killx[killc]=xo;
            killy[killc]=yo;
            killc++;
            break;
          case ElmaObject.FOOD:
            foodx=grow(foodx, foodc, nbobject);
            foody=grow(foody, foodc, nbobject);
            foodx[foodc]=xo;
            foody[foodc]=yo;
            foodc++;
          	break;
          case ElmaObject.EXIT:
            exitx=grow(exitx, exitc, nbobject);
            exity=grow(exity, exitc, nbobject);
            exitx[exitc]=xo;
            exity[exitc]=yo;      
            exitc++;
            break;
          case ElmaObject.START:
            startx=grow(startx, startc, nbobject);
            starty=grow(starty, startc, nbobject);
            startx[startc]=xo;
            starty[startc]=yo;      
            startc++;
            break;        
      }
      // One trailing double per object is read and discarded so the next record starts at the
      // right offset.
      ElmaUtils.readDouble(is); 
    }     
    int iobject=0;    
    // Sized to the declared count, so objects of unhandled types leave trailing null slots.
    object = new ElmaObject[nbobject];    	    
    for (int ixd=0;ixd<killc;ixd++){ // KILLER
      object[iobject] = new ElmaObject(killx[ixd], killy[ixd], ElmaObject.KILLER);
      iobject++;
    }     
    for (int ixd=0;ixd<foodc;ixd++){ // FOOD
      object[iobject] = new ElmaObject(foodx[ixd], foody[ixd], ElmaObject.FOOD);
      iobject++;
    }     
    for (int ixd=0;ixd<exitc;ixd++){ // EXIT
      object[iobject] = new ElmaObject(exitx[ixd], exity[ixd], ElmaObject.EXIT);
      iobject++;
    }     
    for (int ixd=0;ixd<startc;ixd++){ // START
      object[iobject] = new ElmaObject(startx[ixd], starty[ixd], ElmaObject.START);
      iobject++;
    } 
   
    is.close();
    return true;
  }       

  /**
   * Returns `a` unchanged while `index` fits. Otherwise it copies to 2×length+1, capped at `max`,
   * giving sizes 1, 3, 7, 15 and so on. The long arithmetic keeps the doubling from overflowing
   * `int`.
   */
  private static double[] grow(double[] a, int index, int max) {
    if (index < a.length) return a;
    return Arrays.copyOf(a, (int)Math.min((long)max, 2L*a.length+1));
  }

  /**
   * Same growth rule as the double version, for arrays of objects.
   */
  private static <T> T[] grow(T[] a, int index, int max) {
    if (index < a.length) return a;
    return Arrays.copyOf(a, (int)Math.min((long)max, 2L*a.length+1));
  }

}
