// Stand-in for an applet host (no applet viewer runs on Java 17): takes name=value arguments as
// the applet's parameters, sizes RunReplay as an applet tag would, shows it in a window and calls
// init() and start(), then stop() when the window closes.
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletViewer implements AppletStub {
  private final Map<String, String> params = new HashMap<String, String>();

  public static void main(String[] args) {
    open(args);
  }

  /** Starts RunReplay with the given name=value parameters and returns it. */
  public static RunReplay open(String... args) {
    final AppletViewer host = new AppletViewer();
    for (String arg : args) {
      int eq = arg.indexOf('=');
      if (eq > 0) host.params.put(arg.substring(0, eq), arg.substring(eq + 1));
    }
    final RunReplay applet = new RunReplay();
    applet.setStub(host);
    Dimension d = new Dimension(host.size("width", 800), host.size("height", 600));
    applet.setSize(d);
    applet.setPreferredSize(d);
    JFrame frame = new JFrame("RunReplay");
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        applet.stop();
      }
    });
    applet.init();
    frame.getContentPane().add(applet);
    frame.pack();
    frame.setVisible(true);
    applet.start();
    return applet;
  }

  private int size(String name, int absent) {
    return params.containsKey(name) ? Integer.parseInt(params.get(name)) : absent;
  }

  public String getParameter(String name) {
    return params.get(name);
  }

  public boolean isActive() {
    return true;
  }

  /**
   * Both bases are null in this stub, unlike a real applet host, which gives the page and code
   * URLs.
   */
  public URL getDocumentBase() {
    return null;
  }

  public URL getCodeBase() {
    return null;
  }

  public AppletContext getAppletContext() {
    return null;
  }

  public void appletResize(int width, int height) {
  }
}
