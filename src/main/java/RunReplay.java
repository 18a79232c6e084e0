/*
 * Runs level replays in a Swing applet. `init` reads the applet parameters and builds three parts:
 * a header of file, zoom and Start/Wait/Stop controls, an fps slider on the right, and a dark
 * panel that holds the current `ElmaShow`. Start builds a show through `addMap` from the current
 * field values and starts it. Wait only pauses the show. Stop, choosing a file and resetting the
 * zoom all go through `removeMap`, so the next Start builds a new show. When a `replay` parameter
 * is given, the file and zoom rows are hidden and playback starts directly from `init`. The slider
 * sets the static `ElmaShow.speed`, which `setSpeed` shares with every show.
 */
import elma.ElmaShow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RunReplay extends JApplet {
  private String urlReplay ="";    
  private String urlLevel = "";    
  /**
   * Holds 0 only until `init` sets it to `defaultZoom` or to the `zoom` parameter.
   */
  private double urlZoom = 0;        
  private boolean urlTexture = true;
  private int urlHeight = 0;
  private int urlWidth = 0;  
  /**
   * -1 means the parameter was absent; this value and `urlEndWith` are passed unchanged to
   * `ElmaShow`.
   */
  private int urlStartWith = -1;
  private int urlEndWith = -1;
  private boolean urlFixedCamera = false;
  private int urlFixedX = 0;  
  private int urlFixedY = 0;
  private double defaultZoom = 20;
  /**
   * True when the `replay` parameter is non-empty. It decides how many header rows are shown and
   * whether `addMap` reads the zoom from the parameter or from the text field.
   */
  private boolean startByURL= false;   
  /**
   * Bounds the replay list: slot 1 comes from the replay field and slots 2 to 10 come from the
   * parameters `replay2` to `replay10`.
   */
  private int nbRepMax = 10;
  private JTextField tReplay;   
  private JTextField tLevel;  
  private JTextField tZoom;   
  private JPanel pMap;     
  private JSlider sSpeed;  
  public ElmaShow map;   

  public void init() {  
    urlReplay =""; 
    if (getParameter("replay")!=null) urlReplay = getParameter("replay");     
    urlLevel ="";     
    if (getParameter("level")!=null) urlLevel = getParameter("level");  
    urlZoom = defaultZoom;             
    // A zoom parameter that is not a number throws `NumberFormatException` and ends `init` here.
    if (getParameter("zoom")!=null)  urlZoom = Double.parseDouble(getParameter("zoom"));
    urlTexture = true;             
    // Any value other than "off", in any letter case, keeps textures on.
    if (getParameter("texture")!=null) urlTexture = !getParameter("texture").toLowerCase().equals("off");           
    startByURL = urlReplay.length()>0;
    Dimension d = getSize();
    // Reserves 36 pixels per header row: one row in URL mode and four otherwise. For a
    // 400-pixel-high applet this gives 364 or 256.
    urlHeight = d.height-36*(startByURL?1:4);
    urlWidth = d.width-39; 
    urlStartWith = -1;
    if (getParameter("start")!=null) urlStartWith = Integer.parseInt(getParameter("start"));    
    urlEndWith = -1;
    if (getParameter("end")!=null) urlEndWith = Integer.parseInt(getParameter("end"));  
    urlFixedCamera = false;
    // Only "on", in any letter case, enables the fixed camera; every other value leaves it off.
    if (getParameter("fixedcamera")!=null) urlFixedCamera = getParameter("fixedcamera").toLowerCase().equals("on");
    urlFixedX = 0;
    if (getParameter("fixedx")!=null) urlFixedX = Integer.parseInt(getParameter("fixedx"));
    urlFixedY = 0;
    if (getParameter("fixedy")!=null) urlFixedY = Integer.parseInt(getParameter("fixedy"));

    JPanel pHead = new JPanel();    
      // The row count matches the panels actually added below; in URL mode only the button row
      // goes in.
      pHead.setLayout(new GridLayout((startByURL?1:4),1));      
        JPanel pReplay = new JPanel();
          pReplay.setLayout(new FlowLayout(FlowLayout.CENTER));
          pReplay.add(new JLabel("Replay :"));          
          tReplay = new JTextField(20); 
          tReplay.setText(urlReplay);  
          pReplay.add(tReplay);
          JButton bReplay = new JButton("Find..."); 
          pReplay.add(bReplay);
          // The row is built even when hidden, because `addMap` always reads `tReplay` and
          // `tLevel`.
          if (!startByURL) pHead.add(pReplay);    
        JPanel pLevel = new JPanel();
          pLevel.setLayout(new FlowLayout(FlowLayout.CENTER));
          pLevel.add(new JLabel("Level :"));          
          tLevel = new JTextField(20);
          tLevel.setText(urlLevel);
          pLevel.add(tLevel);
          JButton bLevel = new JButton("Find...");
          pLevel.add(bLevel);   
          if (!startByURL) pHead.add(pLevel);                                  
        JPanel pZoom = new JPanel();
          pZoom.setLayout(new FlowLayout(FlowLayout.CENTER));
          pZoom.add(new JLabel("Zoom :"));          
          tZoom = new JTextField(20);
          tZoom.setText(""+urlZoom);
          pZoom.add(tZoom);
          JButton bReset = new JButton("Default"); 
          pZoom.add(bReset);     
          if (!startByURL) pHead.add(pZoom);
        JPanel pButton = new JPanel();
          pButton.setLayout(new FlowLayout(FlowLayout.CENTER));
          JButton bStart = new JButton("Start");
          pButton.add(bStart);
          JButton bWait = new JButton("Wait");
          pButton.add(bWait);
          JButton bStop = new JButton("Stop");
          pButton.add(bStop);          
          pHead.add(pButton);
       getContentPane().add(pHead,BorderLayout.NORTH);   
    // Slider positions -3 to 3, starting at 0, are mapped to a frame rate by `setSpeed`.
    sSpeed = new JSlider(JSlider.VERTICAL,-3,3,0);
      sSpeed.setBorder(BorderFactory.createTitledBorder("fps"));
      sSpeed.setMajorTickSpacing(3);
      sSpeed.setMinorTickSpacing(1);
      sSpeed.setPaintTicks(true);
      sSpeed.setSnapToTicks(true);      
    getContentPane().add(sSpeed,BorderLayout.EAST);
    pMap = new JPanel();
      pMap.setBackground(Color.darkGray);     
    getContentPane().add(pMap,BorderLayout.CENTER); 
          
    // Listeners
    bLevel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)  {
        String path =getFile("LEVEL FILE");
        // A cancelled dialog gives null for both directory and file, so `getFile` returns "null" +
        // separator + "null"; in that case the previous path is kept.
        if (!path.equals("null"+File.separator+"null")) {          
          urlLevel =path;
          tLevel.setText(path);
        }  
        // Drops the current show so that the next Start rebuilds it with the new file.
        removeMap();
      }  
    });
    bReplay.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)  {
        String path =getFile("REPLAY FILE");    
        if (!path.equals("null"+File.separator+"null")) {        
          urlReplay =path;
          tReplay.setText(path);       
        }  
        removeMap();
      }  
    });  
    bReset.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)  {
        tZoom.setText(""+defaultZoom);
        urlZoom = defaultZoom;
        removeMap();
      }  
    });     
    bStart.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)  {  
        // A finished show is discarded so Start replays from a new `ElmaShow`; an unfinished one
        // is simply resumed.
        if (map!=null && map.isFinished()) removeMap();
        if (map==null) addMap();      
        // `map` stays null when `addMap` failed, so nothing is started.
        if (map!=null) map.start();
      }  
    });
    bWait.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)  {
        // Pauses without removing the show; Start resumes the same instance.
        if (map!=null) map.stop();
      }  
    });
    bStop.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)  {
        removeMap();
      }  
    });   
    sSpeed.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {          
        setSpeed(sSpeed.getValue());
      }
    });          

    // URL mode: build the show and start it without waiting for a click.
    if (startByURL) { 
      addMap();
      if (map!=null) map.start();      
    }  
  }   


  private void addMap(){    
    try {
      String [] replayNames = new String[nbRepMax]; 
      int nbRep = 0;       
      // The fields are read on every build, so edits made since the last Start take effect.
      urlReplay = tReplay.getText();
      urlLevel = tLevel.getText();
      for (int i=1;i<=nbRepMax;i++){
        if (i==1) 
          replayNames[i-1]=urlReplay;
        else
          replayNames[i-1]=getParameter("replay"+i);             
        // Absent parameters become empty strings, so `ElmaShow` always receives ten non-null
        // names.
        if (replayNames[i-1] == null) replayNames[i-1]="";
        if (replayNames[i-1] != "") nbRep++;
      }              
      // In URL mode the zoom comes from the parameter. Otherwise the field is parsed, and a bad
      // number throws here, before `map` is assigned.
      double zoom = startByURL?urlZoom:Double.parseDouble(tZoom.getText());        
      map= new ElmaShow(urlLevel,replayNames,zoom,urlTexture,urlWidth,urlHeight,urlStartWith, urlEndWith, urlFixedCamera, urlFixedX,urlFixedY);            
      // Applies the current slider position, because `setSpeed` does nothing while `map` is null.
      setSpeed(sSpeed.getValue());
      pMap.add(map,BorderLayout.CENTER);
    } catch(Exception e) {
      System.out.println("RunReplay : error adding map : "+e );
    }
  }

  /**
   * Stops and detaches the show, then clears `map`; when no show exists it only sets `map` to
   * null.
   */
  private void removeMap(){
    if (map!=null) {
      map.stop();
      pMap.remove(map);
      repaint();
    }
    map=null;      
  }  

  /**
   * Opens a load dialog on a temporary frame, which is disposed after `show` returns. Returns the
   * directory and file name joined by the separator.
   */
  public String getFile(String title) {
    Frame frame = new Frame();
    FileDialog dialog = new FileDialog(frame, title, FileDialog.LOAD);
    dialog.show(); 
    frame.dispose();
    return dialog.getDirectory() + File.separator+ dialog.getFile();         
  }

  public void start() {
  }

  /**
   * Pausing the applet pauses the show but keeps it, so Start can resume it.
   */
  public void stop() {
    if (map!=null) map.stop();
  }  

  /**
   * Maps the slider to 30 fps multiplied by (value+1) for non-negative values, or 30 divided by
   * (1-value) using integer division for negative values. It then stores the rounded result of
   * 1000/fps: 0 gives 30 fps and 33, 3 gives 120 fps and 8, and -3 gives 7 fps and 143.
   */
  public void setSpeed(int value) {
    if (map!=null) {
      int fps=30;
      if (value>=0){
        fps=fps*(value+1);              
      } else {
        fps=fps/(-value+1);
      }   
      ElmaShow.speed=(int)Math.round(1000.0/fps);            
    }
  }  
}
