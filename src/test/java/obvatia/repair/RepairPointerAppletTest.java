package obvatia.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import obvatia.swing.JABSRichLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stub.AppletViewer;
import stub.RepairServer;

/**
 * The applet as the browser stand-in hosts it and the server stand-in answers it.
 */
public class RepairPointerAppletTest {

  private static final Path WEBAPP = Paths.get("src/main/webapp");
  private static final Path DATA = Paths.get("stubs/record.properties");

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Path saved;
  private RepairServer server;

  @Before
  public void startServer() throws Exception {
    saved = tmp.getRoot().toPath().resolve("record.properties");
    server = new RepairServer(0, WEBAPP, DATA, saved);
  }

  @After
  public void stopServer() {
    server.stop();
    for (Window w : Window.getWindows())
      w.dispose();
  }

  @Test
  public void opensTheRecordWithItsMarkersRemarkAndBothLists() throws Exception {
    RepairPointerApplet applet = open();

    assertEquals("RP-2026-0042", fields(applet).get(0).getText());
    assertEquals(600, picture(applet).getIcon().getIconWidth());
    List<JABSRichLabel> markers = markers(applet);
    assertEquals(2, markers.size());
    JABSRichLabel front = markers.get(1), back = markers.get(0);
    assertEquals("LCD", front.getText());
    assertEquals(new Point(120, 80), front.getLocation());
    assertEquals(Color.RED, colourOf(front.getIcon()));
    assertEquals("Back cover", back.getText());
    assertEquals(new Point(300, 260), back.getLocation());
    assertEquals(Color.BLUE, colourOf(back.getIcon()));
    assertTrue("white text shadow", paintsWhite(front));
    assertEquals("Screen flickers, back cover scratched", fields(applet).get(2).getText());

    List<JToggleButton> types = types(applet);
    assertEquals(6, types.size());
    for (int i = 0; i < 3; i++) {
      assertEquals(new Color(100, 0, 0), types.get(i).getForeground());
      assertEquals(new Color(0, 0, 100), types.get(i + 3).getForeground());
    }
    assertEquals("<html>Back<p>cover</html>", types.get(1).getText());
    assertEquals(1, labels(applet, "Front"));
    assertEquals(1, labels(applet, "Back"));
  }

  @Test
  public void anyOtherColourFlagShowsOnlyTheBackListInBlack() throws Exception {
    Properties record = load(DATA);
    record.setProperty("colour", "1");
    store(record, saved);
    server.stop();
    server = new RepairServer(0, WEBAPP, DATA, saved);
    RepairPointerApplet applet = open();

    List<JToggleButton> types = types(applet);
    assertEquals(3, types.size());
    for (JToggleButton type : types)
      assertEquals(Color.BLACK, type.getForeground());
    assertEquals(0, labels(applet, "Front"));
    assertEquals(0, labels(applet, "Back"));
    JScrollPane pane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, picture(applet));
    assertEquals(4, ((GridBagLayout)pane.getParent().getLayout()).getConstraints(pane).gridwidth);
  }

  @Test
  public void aStreamOfOtherObjectsANegativeOrCutShortPictureLaysNothingOut() throws Exception {
    for (int kind = 0; kind < 3; kind++) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      if (kind == 0) {
        out.writeObject(Integer.valueOf(7));
      } else {
        out.writeObject("RP-1");
        out.writeInt(kind == 1 ? -1 : 10);
        out.write(new byte[3]);
      }
      out.close();
      assertEquals("stream " + kind, 0, openWith(bytes.toByteArray()).getContentPane().getComponentCount());
    }
  }

  @Test
  public void pickingATypeShowsItsDescriptionAndArmsAFlattenedMarker() throws Exception {
    RepairPointerApplet applet = open();
    final List<JToggleButton> types = types(applet);

    click(types.get(1));
    assertEquals("Back cover scratched or cracked", fields(applet).get(1).getText());
    mouse(picture(applet), MouseEvent.MOUSE_ENTERED, 200, 200);
    JABSRichLabel armed = markers(applet).get(0);
    assertEquals("Back cover", armed.getText());
    assertEquals(Color.RED, colourOf(armed.getIcon()));

    click(types.get(3));
    assertFalse(types.get(1).isSelected());
    assertTrue(types.get(3).isSelected());
    assertEquals(Color.BLUE, colourOf(armed.getIcon()));
  }

  @Test
  public void theArmedMarkerFollowsTheCursorAndAClickPinsIt() throws Exception {
    RepairPointerApplet applet = open();
    JLabel picture = picture(applet);
    click(types(applet).get(0));

    mouse(picture, MouseEvent.MOUSE_ENTERED, 100, 100);
    assertEquals(Cursor.CROSSHAIR_CURSOR, picture.getCursor().getType());
    JABSRichLabel armed = markers(applet).get(0);
    assertEquals(new Point(100, 84), armed.getLocation());
    mouse(picture, MouseEvent.MOUSE_MOVED, 200, 150);
    assertEquals(new Point(200, 134), armed.getLocation());
    mouse(picture, MouseEvent.MOUSE_EXITED, 700, 150);
    assertEquals(2, markers(applet).size());

    mouse(picture, MouseEvent.MOUSE_ENTERED, 250, 250);
    mouse(picture, MouseEvent.MOUSE_CLICKED, 250, 250);
    mouse(picture, MouseEvent.MOUSE_MOVED, 10, 10);
    assertEquals(3, markers(applet).size());
    assertEquals(new Point(250, 234), armed.getLocation());
    assertEquals(Cursor.DEFAULT_CURSOR, picture.getCursor().getType());
  }

  @Test
  public void clearRemovesTheNewestPinnedMarkerAndNothingWhenNoneIsLeft() throws Exception {
    RepairPointerApplet applet = open();
    pin(applet, 0, 250, 250);
    JButton clear = button(applet, "Clear");

    click(clear);
    List<JABSRichLabel> markers = markers(applet);
    assertEquals(2, markers.size());
    assertEquals(new Point(300, 260), markers.get(0).getLocation());
    assertEquals(new Point(120, 80), markers.get(1).getLocation());
    for (int i = 0; i < 3; i++)
      click(clear);
    assertEquals(0, markers(applet).size());
  }

  @Test
  public void okPostsMarkersAndRemarkThatTheNextLoadReturnsThenClosesTheWindow() throws Exception {
    RepairPointerApplet applet = open();
    fields(applet).get(2).setText("Cracked & bent");
    pin(applet, 0, 5, 5);
    pin(applet, 3, 590, 490);

    click(button(applet, "OK"));
    assertFalse(SwingUtilities.getWindowAncestor(applet).isDisplayable());
    Properties form = load(saved);
    assertEquals("4", form.getProperty("size"));
    assertEquals("20", form.getProperty("xp0"));
    assertEquals("1", form.getProperty("f2"));
    assertEquals("-11", form.getProperty("y2"));
    assertEquals("0", form.getProperty("yp2"));
    assertEquals("0", form.getProperty("f3"));
    assertEquals("LCD", form.getProperty("rtc3"));
    assertEquals("1", form.getProperty("rt3"));
    assertEquals("98", form.getProperty("xp3"));
    assertEquals("100", form.getProperty("yp3"));
    assertEquals("Cracked & bent", form.getProperty("rm3"));

    applet = open();
    assertEquals(4, markers(applet).size());
    assertEquals(new Point(590, 474), markers(applet).get(0).getLocation());
    assertEquals("Cracked & bent", fields(applet).get(2).getText());
  }

  @Test
  public void aMarkerReArmedFromTheBackListIsSavedAsBack() throws Exception {
    RepairPointerApplet applet = open();
    click(button(applet, "Clear"));
    click(button(applet, "Clear"));
    click(types(applet).get(0));
    pin(applet, 3, 250, 250);

    click(button(applet, "OK"));
    Properties form = load(saved);
    assertEquals("1", form.getProperty("size"));
    assertEquals("0", form.getProperty("f0"));
  }

  @Test
  public void aSaveThatFailsReturnsFalse() throws Exception {
    RepairPointerApplet applet = open();
    server.stop();
    assertFalse(applet.saveChanges());
  }

  @Test
  public void cancelClosesTheWindowWithoutSaving() throws Exception {
    RepairPointerApplet applet = open();
    pin(applet, 0, 250, 250);
    click(button(applet, "Cancel"));
    assertFalse(SwingUtilities.getWindowAncestor(applet).isDisplayable());
    assertFalse(Files.exists(saved));
  }

  @Test
  public void printingDrawsTest() throws Exception {
    RepairPointerApplet applet = open();
    BufferedImage printed = new BufferedImage(80, 20, BufferedImage.TYPE_INT_RGB);
    BufferedImage expected = new BufferedImage(80, 20, BufferedImage.TYPE_INT_RGB);
    applet.print(printed.createGraphics());
    expected.createGraphics().drawString("TEST", 10, 10);
    int drawn = 0;
    for (int x = 0; x < 80; x++)
      for (int y = 0; y < 20; y++) {
        assertEquals(expected.getRGB(x, y), printed.getRGB(x, y));
        if (printed.getRGB(x, y) != 0xff000000)
          drawn++;
      }
    assertTrue(drawn > 0);
  }

  // helpers

  private RepairPointerApplet open() throws Exception {
    return (RepairPointerApplet)AppletViewer.open(server.page());
  }

  /**
   * Opens the shipped page from a server whose getImage.do answers with the given bytes.
   */
  private RepairPointerApplet openWith(final byte[] stream) throws Exception {
    HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    bad.createContext("/bad/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      byte[] body = path.endsWith("getImage.do") ? stream : Files.readAllBytes(WEBAPP.resolve(path.substring(5)));
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    bad.start();
    try {
      return (RepairPointerApplet)AppletViewer.open(new URL("http", "localhost", bad.getAddress().getPort(), "/bad/applet/RepairPointerApplet.html"));
    } finally {
      bad.stop(0);
    }
  }

  private static <T> List<T> find(Container root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c))
        found.add(type.cast(c));
      if (c instanceof Container)
        found.addAll(find((Container)c, type));
    }
    return found;
  }

  private static List<JTextField> fields(RepairPointerApplet applet) {
    return find(applet, JTextField.class);
  }

  private static List<JToggleButton> types(RepairPointerApplet applet) {
    return find(applet, JToggleButton.class);
  }

  private static JButton button(RepairPointerApplet applet, String text) {
    for (JButton b : find(applet, JButton.class))
      if (text.equals(b.getText()))
        return b;
    throw new AssertionError("no button " + text);
  }

  private static int labels(RepairPointerApplet applet, String text) {
    int n = 0;
    for (JLabel l : find(applet, JLabel.class))
      if (text.equals(l.getText()))
        n++;
    return n;
  }

  private static JLabel picture(RepairPointerApplet applet) {
    for (JScrollPane pane : find(applet, JScrollPane.class))
      if (pane.getViewport().getView() instanceof JLabel)
        return (JLabel)pane.getViewport().getView();
    throw new AssertionError("no picture");
  }

  /** The markers on the picture, newest first. */
  private static List<JABSRichLabel> markers(RepairPointerApplet applet) {
    return find(picture(applet), JABSRichLabel.class);
  }

  private static void pin(RepairPointerApplet applet, int type, int x, int y) throws Exception {
    click(types(applet).get(type));
    mouse(picture(applet), MouseEvent.MOUSE_ENTERED, x, y);
    mouse(picture(applet), MouseEvent.MOUSE_CLICKED, x, y);
    mouse(picture(applet), MouseEvent.MOUSE_EXITED, x, y);
  }

  private static void click(final javax.swing.AbstractButton button) throws Exception {
    SwingUtilities.invokeAndWait(() -> button.doClick());
  }

  private static void mouse(final Component c, final int id, final int x, final int y) throws Exception {
    SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false)));
  }

  private static Color colourOf(Icon icon) {
    BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
    icon.paintIcon(null, image.getGraphics(), 0, 0);
    return new Color(image.getRGB(icon.getIconWidth() / 2, icon.getIconHeight() / 2));
  }

  private static boolean paintsWhite(JLabel label) {
    BufferedImage image = new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_RGB);
    label.paint(image.getGraphics());
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++)
        if (image.getRGB(x, y) == 0xffffffff)
          return true;
    return false;
  }

  private static Properties load(Path file) throws Exception {
    Properties p = new Properties();
    try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
      p.load(in);
    }
    return p;
  }

  private static void store(Properties p, Path file) throws Exception {
    try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
      p.store(out, null);
    }
  }
}
