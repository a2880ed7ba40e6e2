/*
 * Stand-in for the repair web application's server, which can't be had here. An HTTP server on
 * this machine (port: the setting "port", 8080 by default) that serves the web application's
 * content (src/main/webapp) and its two actions under /repair/:
 * - getImage.do writes the record as RepairPointerApplet.init() reads it;
 * - saveImage.do stores the markers and remark that OK posts, for the next getImage.do.
 * The record comes from stubs/record.properties, or from the saved copy once there is one.
 * main() also opens the applet's page in the browser stand-in, and stops when its window closes.
 */
package stub;

import java.applet.Applet;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RepairServer implements HttpHandler {

  public static final String CONTEXT = "/repair/";
  private static final String[] MARKER_FIELDS = {"x", "y", "f", "r", "rt", "rtc", "xp", "yp", "rm"};

  private final Path webapp;
  private final Path pictures;
  private final Path saved;
  private final Properties record = new Properties();
  private final HttpServer server;

  public RepairServer(int port, Path webapp, Path data, Path saved) throws IOException {
    this.webapp = webapp.toAbsolutePath().normalize();
    this.pictures = data.toAbsolutePath().getParent();
    this.saved = saved;
    Reader in = Files.newBufferedReader(Files.exists(saved) ? saved : data, StandardCharsets.UTF_8);
    try {
      record.load(in);
    } finally {
      in.close();
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(CONTEXT, this);
    server.start();
  }

  public URL page() throws IOException {
    return new URL("http", "localhost", server.getAddress().getPort(), CONTEXT + "applet/RepairPointerApplet.html");
  }

  public void stop() {
    server.stop(0);
  }

  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
    byte[] body;
    int status = 200;
    if (path.equals("getImage.do")) {
      body = image();
    } else if (path.equals("saveImage.do")) {
      body = save(new String(AppletViewer.read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    } else {
      Path file = webapp.resolve(path).normalize();
      if (file.startsWith(webapp) && Files.isRegularFile(file)) {
        body = Files.readAllBytes(file);
      } else {
        status = 404;
        body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
      }
    }
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  /**
   * In the order that init() reads: ID code, picture byte count and bytes, marker count and
   * markers, colour flag, remark, repair type count and types.
   */
  private synchronized byte[] image() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(text("idCode"));
    byte[] picture = Files.readAllBytes(pictures.resolve(text("picture")));
    out.writeInt(picture.length);
    out.write(picture);
    int markers = number("size");
    out.writeInt(markers);
    for (int i = 0; i < markers; i++) {
      out.writeInt(number("x" + i));
      out.writeInt(number("y" + i));
      out.writeBoolean(text("f" + i).equals("1"));
      out.writeUTF(text("rtc" + i));
      out.writeLong(Long.parseLong(text("rt" + i)));
      out.writeInt(number("r" + i));
    }
    out.writeInt(number("colour"));
    out.writeUTF(text("remark"));
    int types = number("types");
    out.writeInt(types);
    for (int i = 0; i < types; i++) {
      out.writeLong(Long.parseLong(text("id" + i)));
      out.writeUTF(text("code" + i));
      out.writeUTF(text("desc" + i));
      out.writeInt(number("default" + i));
    }
    out.close();
    return bytes.toByteArray();
  }

  /**
   * The posted markers replace the stored ones. The remark comes with each marker; with none,
   * the stored remark stays.
   */
  private synchronized String save(String form) throws IOException {
    int old = number("size");
    for (int i = 0; i < old; i++)
      for (String field : MARKER_FIELDS)
        record.remove(field + i);
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0)
        record.setProperty(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    if (record.getProperty("rm0") != null)
      record.setProperty("remark", text("rm0"));
    Files.createDirectories(saved.toAbsolutePath().getParent());
    Writer out = Files.newBufferedWriter(saved, StandardCharsets.UTF_8);
    try {
      record.store(out, "saved by saveImage.do");
    } finally {
      out.close();
    }
    return "saved " + text("idCode") + ": " + number("size") + " marker(s)";
  }

  private String text(String key) throws IOException {
    String value = record.getProperty(key);
    if (value == null)
      throw new IOException("record has no " + key);
    return value;
  }

  private int number(String key) throws IOException {
    return Integer.parseInt(text(key));
  }

  public static void main(String[] args) throws Exception {
    final RepairServer server = new RepairServer(Integer.getInteger("port", 8080),
      Paths.get("src/main/webapp"), Paths.get("stubs/record.properties"), Paths.get("target/record.properties"));
    Applet applet = AppletViewer.open(server.page());
    SwingUtilities.getWindowAncestor(applet).addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        server.stop();
      }
    });
  }
}
