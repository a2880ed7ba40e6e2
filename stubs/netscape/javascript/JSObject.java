/*
 * Stand-in for the Java Plug-in's netscape.javascript.JSObject, which can't be had here: the
 * browser window that holds the applet, as AppletViewer shows it. Only the members that the applet
 * calls. The JVM sees this class only when the JDK's jdk.jsobject module is left out
 * (--limit-modules, as pom.xml does).
 */
package netscape.javascript;

import java.applet.Applet;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class JSObject {

  private final Window window;

  private JSObject(Window window) {
    this.window = window;
  }

  public static JSObject getWindow(Applet applet) {
    return new JSObject(SwingUtilities.getWindowAncestor(applet));
  }

  /**
   * Only the window's close() is known: it closes the window, as the browser does.
   */
  public Object call(String methodName, Object[] args) {
    if (!"close".equals(methodName))
      throw new UnsupportedOperationException(methodName);
    window.dispose();
    return null;
  }
}
