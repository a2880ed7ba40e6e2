/*
 * Stand-in for the browser and its Java Plug-in, which can't be had here. It does the host's part
 * and no more: reads the page, creates the applet that its <applet> tag names, gives it an
 * AppletStub (code base: the page's folder; parameters: the page's <param> tags) and an
 * AppletContext (getImage loads the image at its URL), puts it in a window sized as the tag says,
 * and calls init() and start().
 */
package stub;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

public class AppletViewer implements AppletStub, AppletContext {

  private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
  private static final Pattern PARAM = Pattern.compile("<param\\s+name=\"([^\"]*)\"\\s+value=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

  private final URL page;
  private final URL codeBase;
  private final Map<String,String> parameters = new HashMap<String,String>();
  private Applet applet;

  private AppletViewer(URL page) throws MalformedURLException {
    this.page = page;
    this.codeBase = new URL(page, ".");
  }

  /**
   * Opens the page in a new window and returns its applet, started.
   */
  public static Applet open(URL page) throws Exception {
    String html = new String(read(page.openStream()), "UTF-8");
    Matcher tag = APPLET.matcher(html);
    if (!tag.find())
      throw new IOException("no <applet> tag in " + page);
    AppletViewer viewer = new AppletViewer(page);
    Matcher param = PARAM.matcher(html);
    while (param.find())
      viewer.parameters.put(param.group(1), param.group(2));

    viewer.applet = (Applet)Class.forName(attribute(tag.group(1), "code")).newInstance();
    viewer.applet.setStub(viewer);
    viewer.applet.setPreferredSize(new Dimension(
      Integer.parseInt(attribute(tag.group(1), "width")),
      Integer.parseInt(attribute(tag.group(1), "height"))));

    JFrame frame = new JFrame(page.toString());
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.add(viewer.applet);
    viewer.applet.init();
    viewer.applet.start();
    frame.pack();
    frame.setVisible(true);
    return viewer.applet;
  }

  private static String attribute(String attributes, String name) throws IOException {
    Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(attributes);
    if (!m.find())
      throw new IOException("<applet> has no " + name);
    return m.group(1);
  }

  static byte[] read(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0;)
        bytes.write(buf, 0, n);
      return bytes.toByteArray();
    } finally {
      in.close();
    }
  }

  // AppletStub

  public boolean isActive() {
    return applet.isShowing();
  }

  public URL getDocumentBase() {
    return page;
  }

  public URL getCodeBase() {
    return codeBase;
  }

  public String getParameter(String name) {
    return parameters.get(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
    applet.setSize(width, height);
  }

  // AppletContext: one page holding one applet

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().createImage(url);
  }

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  public Applet getApplet(String name) {
    return null;
  }

  public Enumeration<Applet> getApplets() {
    return Collections.enumeration(Collections.singletonList(applet));
  }

  public void showDocument(URL url) {
  }

  public void showDocument(URL url, String target) {
  }

  public void showStatus(String status) {
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator<String> getStreamKeys() {
    return Collections.<String>emptyList().iterator();
  }
}
