/*
 * Runs the replay viewer end to end through AppletViewer.open, which turns name=value arguments
 * into applet parameters, builds a RunReplay, calls init and start, and returns it. Each test then
 * inspects the ElmaShow held in app.map. Tests find Swing controls by walking the component tree,
 * press buttons by their label on the event thread, and read private state such as frmindex by
 * reflection. playToEnd writes the static ElmaShow.speed, so that value carries over into later
 * tests.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import elma.ElmaObject;
import elma.ElmaShow;

/** The viewer started through the applet host stand-in, as a user starts it. */
public class RunReplayTest {
  /**
   * JUnit makes a new instance for each test, so this stays null when open fails, and close then
   * skips disposal.
   */
  private RunReplay app;

  @After
  public void close() throws Exception {
    // Disposing the window fires windowClosed, where AppletViewer calls stop. invokeAndWait
    // finishes this before the next test opens a window.
    if (app != null) SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(app).dispose());
  }

  @Test
  public void urlModePlaysReplayOverLevelToTheEnd() throws Exception {
    // The level is passed as a file: URI and the replay as a plain path, so both parameter forms
    // must load.
    app = AppletViewer.open("replay=samples/one.rec", "level=" + new File("samples/sample.lev").toURI());
    // When a replay is given as a parameter, the viewer shows no input fields.
    assertEquals(0, all(app, JTextField.class).size());
    playToEnd(app.map);
    // one.rec has 150 frames and indexes start at zero, so the last index is 149.
    assertEquals(149, field(app.map, "frmindex"));
  }

  @Test
  public void interactiveStartPlaysWhatTheFieldsSay() throws Exception {
    app = AppletViewer.open();
    // Without parameters nothing plays until Start is pressed.
    assertNull(app.map);
    List<JTextField> fields = all(app, JTextField.class);
    // The fields are found in component order: replay, then level, then zoom.
    fields.get(0).setText("samples/two.rec");
    fields.get(1).setText("samples/sample.lev");
    click("Start");
    playToEnd(app.map);
    assertEquals(89, field(app.map, "frmindex"));
  }

  @Test
  public void badZoomOrUnreadableReplayLeavesNoMap() throws Exception {
    app = AppletViewer.open();
    List<JTextField> fields = all(app, JTextField.class);
    fields.get(0).setText("samples/one.rec");
    // "big" is not a number, so Start must not build a map.
    fields.get(2).setText("big");
    click("Start");
    assertNull(app.map);
    fields.get(0).setText("samples/missing.rec");
    click("Default");
    click("Start");
    assertNull(app.map);
  }

  @Test
  public void waitPausesStopDiscardsStartReplaysFromTheBeginning() throws Exception {
    app = AppletViewer.open("replay=samples/one.rec", "level=samples/sample.lev");
    click("Start");
    // Sampling twice, 200 ms apart, shows that frames advance while playing.
    Thread.sleep(100);
    Object playing = field(app.map, "frmindex");
    Thread.sleep(200);
    assertNotEquals(playing, field(app.map, "frmindex"));
    click("Wait");
    // Waiting first lets any frame already in progress finish before the paused index is sampled.
    Thread.sleep(100);
    Object paused = field(app.map, "frmindex");
    Thread.sleep(300);
    assertEquals(paused, field(app.map, "frmindex"));
    assertFalse(app.map.isFinished());
    click("Start");
    playToEnd(app.map);
    ElmaShow ended = app.map;
    // Start after the end builds a fresh ElmaShow, which begins again below the last index.
    click("Start");
    assertNotSame(ended, app.map);
    assertTrue((Integer) field(app.map, "frmindex") < 149);
    click("Stop");
    assertNull(app.map);
  }

  @Test
  public void fpsSliderSetsFrameDelay() throws Exception {
    app = AppletViewer.open("replay=samples/one.rec", "level=samples/sample.lev");
    JSlider slider = all(app, JSlider.class).get(0);
    // setValue runs on the event thread, so the slider's listener has updated the static speed
    // before the check.
    SwingUtilities.invokeAndWait(() -> slider.setValue(3));
    assertEquals(8, ElmaShow.speed);
    SwingUtilities.invokeAndWait(() -> slider.setValue(-3));
    assertEquals(143, ElmaShow.speed);
  }

  @Test
  public void longestReplaySetsLengthPastAMissingOne() throws Exception {
    // The missing replay2 is skipped. Two recordings load, and the length comes from one.rec (150
    // frames), even though it is listed after the missing file.
    app = AppletViewer.open("replay=samples/two.rec", "replay2=samples/missing.rec", "replay3=samples/one.rec",
        "level=samples/sample.lev");
    playToEnd(app.map);
    assertEquals(2, field(app.map, "iNbRec"));
    assertEquals(149, field(app.map, "frmindex"));
  }

  @Test
  public void twoPlayerFileShowsBothPlayers() throws Exception {
    app = AppletViewer.open("replay=samples/duo.rec", "level=samples/sample.lev");
    playToEnd(app.map);
    // One two-player file counts as two recordings. The longer player has 120 frames, so play ends
    // at index 119.
    assertEquals(2, field(app.map, "iNbRec"));
    assertEquals(119, field(app.map, "frmindex"));
  }

  @Test
  public void startEndAndFixedCamera() throws Exception {
    app = AppletViewer.open("replay=samples/one.rec", "replay2=samples/two.rec", "level=samples/sample.lev",
        "start=40", "end=100", "fixedcamera=on", "fixedx=200", "fixedy=100");
    playToEnd(app.map);
    // end=100 stops play at index 100 rather than 149.
    assertEquals(100, field(app.map, "frmindex"));
    assertEquals(200, field(app.map, "xO"));
    // The first apple is eaten at frame 26 in one.rec, so with start=40 it already shows as eaten.
    assertEquals(ElmaObject.FOOD_EATEN, ((elma.ElmaLevel) field(app.map, "level")).object[1].propertie);
  }

  @Test
  public void replayOfABundledLevelLoadsIt() throws Exception {
    // No level parameter is given, so the level named inside the replay is loaded from the bundled
    // set.
    app = AppletViewer.open("replay=samples/internal.rec");
    playToEnd(app.map);
    assertEquals("Warm Up", ((elma.ElmaLevel) field(app.map, "level")).name);
  }

  /** Plays fast to the last frame, then paints it at once so that a painting fault fails the test. */
  private static void playToEnd(ElmaShow map) throws Exception {
    assertNotNull(map);
    // A delay of 2 speeds play up. Because it is static, it also affects later tests.
    ElmaShow.speed = 2;
    // Polls at most 200 times 50 ms, about 10 seconds, before failing.
    for (int i = 0; i < 200 && !map.isFinished(); i++) Thread.sleep(50);
    assertTrue(map.isFinished());
    SwingUtilities.invokeAndWait(() -> map.paintImmediately(0, 0, map.getWidth(), map.getHeight()));
  }

  /**
   * Clicks every button with this label. If no label matches, nothing happens and no error is
   * raised.
   */
  private void click(String text) throws Exception {
    for (AbstractButton b : all(app, AbstractButton.class))
      if (b.getText().equals(text)) SwingUtilities.invokeAndWait(b::doClick);
  }

  /**
   * Depth-first, with each parent before its children. The get(0), get(1) and get(2) indexes in
   * the tests depend on this order.
   */
  private static <T> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      if (child instanceof Container) found.addAll(all((Container) child, type));
    }
    return found;
  }

  private static Object field(Object o, String name) throws Exception {
    // Only fields declared on the runtime class itself are found, not inherited ones. int values
    // come back boxed, so assertEquals compares Integer objects.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }
}
