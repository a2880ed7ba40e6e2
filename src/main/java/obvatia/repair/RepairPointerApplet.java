/*
 * Loads a product image, its already placed repair markers and the list of repair types from the
 * server as one object stream, then lets the user pick a repair type and click on the image to
 * place a labelled marker. The toggle buttons, the image label and the applet share the pending
 * marker through `itemStateChanged` → `setIconToDrag`, then the mouse handlers of the image, which
 * add the marker to the shared `repairs` list on click. Ok posts that list back as a URL-encoded
 * form and then closes the browser window through JavaScript, Cancel only closes it, and Clear
 * drops the newest marker. `init` must read the stream fields in exactly the order the server
 * writes them.
 */
package obvatia.repair;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRichLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

/**
 * The applet is the item listener of every repair-type button and the action listener of the Ok,
 * Cancel and Clear buttons, so both event paths end in the methods at the bottom of this class.
 */
public class RepairPointerApplet extends JApplet implements ActionListener, ItemListener {

  public final static char CH_BACK = 'B';
  public final static char CH_FRONT = 'R';

  /**
   * One size is shared by the three action buttons and by every repair-type button, so the lists
   * and the toolbar line up.
   */
  private final static Dimension BTN_DIMENSION = new Dimension(155,65);

  /**
   * Read from the stream in `init` before any button or layout exists. A value of 0 selects the
   * two-sided layout with the red front list and header, and side-coloured button text; any other
   * value leaves out the front column and draws button text in black.
   */
  private int repairFrontBackColor;

  private Icon[] frontImages = new Icon[7];
  private Icon[] backImages = new Icon[7];

  private ImageIcon frontImage = null;
  private ImageIcon backImage  = null;

  private JLabel titleLabel;
  private JLabel lblIDCode;
  private JTextField IDCodeField;
  private RepairPointerImage lblImage;
  private JLabel lblBack;
  private JPanel panelBack;
  /**
   * Filled in `init` with one button per repair type, in the same order as `itemButtonFront`, and
   * both lists share a single `ButtonGroup`.
   */
  private ArrayList<ItemButton> itemButtonBack;
  private JLabel lblFront;
  private JPanel panelFront;
  private ArrayList<ItemButton> itemButtonFront;
  private JLabel lblDescription;
  private JTextField txtDescription;
  private JLabel lblRemark;
  private JTextField txtRemark;
  private JButton btnOk        = new JButton();
  private JButton btnCancel    = new JButton();
  private JButton btnClear     = new JButton();
  private ABSGridBagPanel gridBagPanel;

  @Override
  public void init() {
    // Both marker icons must exist before any `ItemLabel` is built, because that constructor picks
    // one of them and sizes itself from it.
    frontImage = new ImageIcon(getImage(getCodeBase(),"icons/pinpointR.gif"));
    backImage  = new ImageIcon(getImage(getCodeBase(),"icons/pinpointB.gif"));

    initComponents();

    ObjectInputStream ois = null;
    try
    {
      URL currentPage = getCodeBase();
      File file = new File(currentPage.getPath());
      URL dataURL = new URL(
        currentPage.getProtocol(),
        currentPage.getHost(),
        currentPage.getPort(),
        "/"+file.getParentFile().getName()+"/getImage.do");

      URLConnection con = dataURL.openConnection();
      con.setUseCaches(false);

      // Every stream element that needs a class lookup, including ordinary objects and proxies, is
      // rejected, so only strings and primitive values can be read. Java serialization decodes a
      // `String` without calling `resolveClass`, which is why the ID code read just below still
      // works.
      ois = new ObjectInputStream(con.getInputStream()) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          throw new InvalidClassException(desc.getName(), "unexpected class in image data");
        }

        @Override
        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
          throw new InvalidClassException("proxy", "unexpected class in image data");
        }
      };
      // The stream layout is: ID code string, image byte count, the image bytes, marker count with
      // each marker's fields, the layout flag, remark, type count and each type's fields. Any
      // reordering on either side breaks every later read.
      IDCodeField.setText((String)ois.readObject());  // IDCode
      int size = ois.readInt();
      // A negative count is rejected before the loop; with zero the image is empty and no icon
      // appears.
      if (size < 0)
        throw new IOException("invalid image size: " + size);
      // The starting capacity is capped at 64 KiB so that a large declared size does not allocate
      // up front. The buffer grows as bytes arrive, and a stream that ends early throws from
      // `readByte` into the catch below.
      ByteArrayOutputStream imageBytes = new ByteArrayOutputStream(Math.min(size, 65536));
      for (int i=0; i<size; i++)
        imageBytes.write(ois.readByte());

      lblImage.setIcon(new ImageIcon(imageBytes.toByteArray()));

      // Each marker record holds x, y, the front flag, code, repair type id and default-for value.
      // The icon choice made here matches the one the `ItemLabel` constructor makes, and its size
      // sets the bounds below.
      int noOfRepairs = ois.readInt();
      ArrayList repairs = new ArrayList();
      for (int i=0; i<noOfRepairs; i++) {
        int x = ois.readInt();
        int y = ois.readInt();
        boolean front = ois.readBoolean();
        String code = ois.readUTF();
        Icon icon = front ? frontImage : backImage;
        ItemLabel il = new ItemLabel(x,y,front,code);
        il.setRepairTypeID(ois.readLong());
        il.setDefaultFor(ois.readInt());
        repairs.add(il);
        // The image label has no layout manager, so the marker keeps the bounds set on the next
        // line. Index 0 puts the newest child first, and Swing draws it above the earlier ones.
        lblImage.add(il, new Integer(RepairPointerImage.IMAGE_LAYER), RepairPointerImage.IMAGE_LAYER);
        il.setBounds(x,y,icon.getIconWidth()+200,icon.getIconHeight()); // Width dari label di expand.
      }
      lblImage.setRepairsInfo(repairs);
      // Loading the stored markers is not an edit, so the change flag is reset after they are
      // added.
      lblImage.setSomethingChanged(false);

      itemButtonFront = new ArrayList<ItemButton>();
      itemButtonBack = new ArrayList<ItemButton>();
      // This flag must be read before the buttons are built, because the `ItemButton` constructor
      // reads it for the text colour.
      repairFrontBackColor = ois.readInt();
      txtRemark.setText(ois.readUTF());
      int noOfRepairTypes = ois.readInt();
      // One grid row per repair type, so the list grows with the count read from the stream. A
      // count of 0 gives empty panels.
      panelFront = new JPanel(new GridLayout(noOfRepairTypes,1));
      panelBack = new JPanel(new GridLayout(noOfRepairTypes,1));
      for (int i=0; i<noOfRepairTypes; i++) {
        long id = ois.readLong();
        String code = ois.readUTF();
        String desc = ois.readUTF();
          int defaultFor = ois.readInt();

          // Each repair type gets two buttons with the same id, code and description: one that
          // places front markers and one that places back markers.
          ItemButton button = new ItemButton(id,code,desc,true);
          button.setDefaultFor(defaultFor);
          itemButtonFront.add(button);
          panelFront.add(button);

          button = new ItemButton(id,code,desc,false);
          button.setDefaultFor(defaultFor);
          itemButtonBack.add(button);
          panelBack.add(button);
      }

      // Both sides join one group, so selecting any type on either side deselects the previous
      // one, and only one marker kind is armed at a time.
      ButtonGroup buttonGroup = new ButtonGroup();
      for(ItemButton btn : itemButtonBack) {
        buttonGroup.add(btn);
      }
      for(ItemButton btn : itemButtonFront) {
        buttonGroup.add(btn);
      }

      // Layout runs only after a complete read. If any step above throws, the catch prints the
      // error and the content pane stays empty.
      layoutComponents();

      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      // The components already exist, so they are given the new look here.
      SwingUtilities.updateComponentTreeUI(this);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (ois!=null) ois.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public void print(Graphics g) {
    g.drawString("TEST",10,10);
  }

  private void initComponents() {
    titleLabel = new JLabel();
    titleLabel.setText(getParameter("KEY_TITLE"));
    titleLabel.setFont(new Font("Dialog",Font.BOLD,16));

    lblIDCode = new JLabel();
    lblIDCode.setText(getParameter("KEY_IDCODE"));
    lblIDCode.setFont(new Font("Dialog",Font.PLAIN,18));

    IDCodeField = new JTextField();
    IDCodeField.setEditable(false);
    IDCodeField.setFont(new Font("Dialog",Font.PLAIN,18));

    lblImage = new RepairPointerImage();

    lblDescription = new JLabel();
    lblDescription.setFont(new Font("Dialog",Font.PLAIN,18));
    lblDescription.setText(getParameter("KEY_DESCRIPTION"));

    txtDescription = new JTextField();
    txtDescription.setEditable(false);
    txtDescription.setFont(new Font("Dialog",Font.PLAIN,18));
    txtDescription.setMargin(new Insets(0,3,0,0));

    lblRemark = new JLabel();
    lblRemark.setFont(new Font("Dialog",Font.PLAIN,18));
    lblRemark.setText(getParameter("KEY_REMARK"));

    txtRemark = new JTextField();
    txtRemark.setFont(new Font("Dialog",Font.PLAIN,18));
    txtRemark.setMargin(new Insets(0,3,0,0));
    // Any change of the remark text, whether typed or set from the stream, enables Ok.
    txtRemark.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
          if (event.getPropertyName().equals("text")) {
            btnOk.setEnabled(true);
          }
        }
      }
    );

    btnOk.setText(getParameter("KEY_OK"));
    btnOk.setIcon(new ImageIcon(getImage(getCodeBase(),"icons/Ok.gif")));
    btnOk.setFont(new Font("Dialog", Font.BOLD, 13));
    btnOk.setHorizontalTextPosition(SwingConstants.CENTER);
    btnOk.setVerticalTextPosition(SwingConstants.BOTTOM);
    btnOk.setPreferredSize(BTN_DIMENSION);
    btnOk.addActionListener(this);

    btnCancel.setText(getParameter("KEY_CANCEL"));
    btnCancel.setIcon(new ImageIcon(getImage(getCodeBase(),"icons/Cancel.gif")));
    btnCancel.setFont(new Font("Dialog", Font.BOLD, 13));
    btnCancel.setHorizontalTextPosition(SwingConstants.CENTER);
    btnCancel.setVerticalTextPosition(SwingConstants.BOTTOM);
    btnCancel.setPreferredSize(BTN_DIMENSION);
    btnCancel.addActionListener(this);

    btnClear.setText(getParameter("KEY_CLEAR"));
    btnClear.setIcon(new ImageIcon(getImage(getCodeBase(),"icons/clear.gif")));
    btnClear.setFont(new Font("Dialog", Font.BOLD, 13));
    btnClear.setHorizontalTextPosition(SwingConstants.CENTER);
    btnClear.setVerticalTextPosition(SwingConstants.BOTTOM);
    btnClear.setPreferredSize(BTN_DIMENSION);
    btnClear.addActionListener(this);

    lblBack = new JLabel();
    lblBack.setFont(new Font("Dialog",Font.PLAIN,18));
    lblBack.setText(getParameter("KEY_BACK"));
    lblBack.setBackground(new java.awt.Color(0,0,100));
    lblBack.setForeground(java.awt.Color.white);
    lblBack.setOpaque(true);
    lblBack.setHorizontalTextPosition(SwingConstants.CENTER);
    lblBack.setHorizontalAlignment(SwingConstants.CENTER);

    lblFront = new JLabel();
    lblFront.setFont(new Font("Dialog",Font.PLAIN,18));
    lblFront.setText(getParameter("KEY_FRONT"));
    lblFront.setBackground(new java.awt.Color(100,0,0));
    lblFront.setForeground(java.awt.Color.white);
    lblFront.setOpaque(true);
    lblFront.setHorizontalTextPosition(SwingConstants.CENTER);
    lblFront.setHorizontalAlignment(SwingConstants.CENTER);
  }

  /**
   * Builds the grid in rows: header, lists with the image, description, remark, toolbar. When
   * `repairFrontBackColor` is 0 the front header and list take the first slot and the later slots
   * shift by one; otherwise the front parts are left out and the image and text fields span wider.
   */
  private void layoutComponents() {

    gridBagPanel = new ABSGridBagPanel();
    int line = 1;

    if (repairFrontBackColor == 0) {
      gridBagPanel.addComponent(lblFront,line,1,1,1,GridBagConstraints.SOUTH,GridBagConstraints.BOTH);
    }
    gridBagPanel.addComponent(lblIDCode,line,repairFrontBackColor == 0 ? 2 : 1);
    gridBagPanel.addFilledComponent(IDCodeField,line,repairFrontBackColor == 0 ? 3 : 2,1,1,GridBagConstraints.HORIZONTAL);
    if (repairFrontBackColor == 0) {
      gridBagPanel.addFilledComponent(lblBack,line,4,1,1,GridBagConstraints.HORIZONTAL);
    }
    line++;

    if (repairFrontBackColor == 0) {
      // The front list is built and placed only in the two-sided layout.
      JScrollPane scrollPaneFront = new JScrollPane(panelFront,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPaneFront.setPreferredSize(new Dimension(165,500));
      // widen the scroll bar and show it on the left side of the list
      JScrollBar sb = scrollPaneFront.getVerticalScrollBar();
      // The vertical bar is made 50 pixels wider than its current width, taken out of its scroll
      // pane and put in a wrapper panel. It keeps its model, so it still scrolls the list. The
      // front bar sits on the west side, toward the outer edge.
      sb.setPreferredSize(new Dimension(sb.getWidth()+50,sb.getHeight()));
      scrollPaneFront.remove(sb);
      JPanel tmp = new JPanel(new BorderLayout());
      tmp.add(scrollPaneFront,BorderLayout.CENTER);
      tmp.add(sb,BorderLayout.WEST);
      gridBagPanel.addFilledComponent(tmp,line,1,1,1,GridBagConstraints.HORIZONTAL);
    }

    JScrollPane scrollPane = new JScrollPane(lblImage);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setPreferredSize(new Dimension(650, 500));
    // In the two-sided layout the image spans 2 slots between the two lists; otherwise it spans 4,
    // since no front list is present.
    gridBagPanel.addFilledComponent(scrollPane,line,repairFrontBackColor == 0 ? 2 : 1,repairFrontBackColor == 0 ? 2 : 4,1,GridBagConstraints.BOTH);

    JScrollPane scrollPaneBack = new JScrollPane(panelBack,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPaneBack.setPreferredSize(new Dimension(165,500));
    JScrollBar sb = scrollPaneBack.getVerticalScrollBar();
    sb.setPreferredSize(new Dimension(sb.getWidth()+50,sb.getHeight()));
    scrollPaneBack.remove(sb);
    JPanel tmp = new JPanel(new BorderLayout());
    tmp.add(scrollPaneBack,BorderLayout.CENTER);
    tmp.add(sb,BorderLayout.EAST);
    // The back list is always shown, with its widened bar on the east side. The post-increment
    // moves on to the description row.
    gridBagPanel.addFilledComponent(tmp,line++,repairFrontBackColor == 0 ? 4 : 5,1,1,GridBagConstraints.HORIZONTAL);

    gridBagPanel.addComponent(lblDescription,line,1);
    // The text fields span one slot less in the two-sided layout, matching the image and list
    // widths above.
    gridBagPanel.addFilledComponent(txtDescription,line++,2,repairFrontBackColor == 0 ? 3 : 4,1,GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(lblRemark,line,1);
    gridBagPanel.addFilledComponent(txtRemark,line++,2,repairFrontBackColor == 0 ? 3 : 4,1,GridBagConstraints.HORIZONTAL);
    JPanel toolBar = new JPanel();
      toolBar.add(btnOk);
    toolBar.add(btnCancel);
    toolBar.add(btnClear);
    // The toolbar row holds Ok, Cancel and Clear in one flow panel.
    gridBagPanel.addComponent(toolBar, line++, 2, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0));

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(titleLabel,BorderLayout.NORTH);
    getContentPane().add(gridBagPanel,BorderLayout.CENTER);
  }

  /**
   * A label that shows the product image and also hosts the marker labels as absolutely positioned
   * children. `repairs` holds the placed markers in placement order, and `lblItem` is the one
   * marker still following the mouse, or null.
   */
  private class RepairPointerImage extends JLabel implements MouseMotionListener, MouseListener {

    public static final int IMAGE_LAYER = 0;

    private ItemLabel lblItem;
    /**
     * `saveChanges` reads this list back and casts each entry to `ItemLabel`, so only `ItemLabel`
     * instances may be added.
     */
    private ArrayList repairs = new ArrayList();
    private boolean somethingChanged;

    public RepairPointerImage() {
      addMouseListener(this);
      addMouseMotionListener(this);
    }

    public boolean isSomethingChanged() {
      return somethingChanged;
    }

    /**
     * A property-change event is fired on every call.
     */
    public void setSomethingChanged(boolean somethingChanged) {
      this.somethingChanged = somethingChanged;
      firePropertyChange("somethingChanged",false,true);
    }

    public void setRepairsInfo(ArrayList repairs) {
      this.repairs = repairs;
    }

    public ArrayList getRepairsInfo() {
      return repairs;
    }

    /**
     * The iterator's own `remove` keeps the loop valid while entries are dropped. No change event
     * is raised, because `removeItem` is called with `fire` set to false.
     */
    public void removeAllItems() {
      if (repairs.size()==0) return;
      for (Iterator it=repairs.iterator(); it.hasNext();) {
        JLabel lblItem = (JLabel)it.next();
        it.remove();
        removeItem(lblItem,false);
      }
    }

    /**
     * The last list entry is the marker placed most recently, because `mouseClicked` appends.
     * Empty lists are ignored, and a removal marks the image as changed.
     */
    public void removeLastItem() {
      if (repairs.size()==0) return;
      JLabel lblLastItem = (JLabel)repairs.get(repairs.size()-1);
      repairs.remove(repairs.size()-1);
      removeItem(lblLastItem,true);
    }

    /**
     * The marker is taken off the label's children and the area is repainted. It is not removed
     * from `repairs`; callers do that themselves.
     */
    private void removeItem(JLabel lblItem,boolean fire) {
      if (lblItem==null) return;
        if (fire)
          setSomethingChanged(true);
        remove(lblItem);
        repaint();
    }

    /**
     * A pending label that has not been placed is reused, with its side, type, text and icon
     * changed. The markup is flattened: "<html>A<p>B</html>" shows as "A B".
     */
    public void setIconToDrag(boolean front, String code, long repairTypeID, int defaultFor) {
      // The position starts at 0,0 here; `mouseEntered` and `mouseMoved` put the marker under the
      // pointer.
      if (lblItem == null)
        lblItem = new ItemLabel(0,0,front,code);
      lblItem.front = front;
      lblItem.setRepairTypeID(repairTypeID);
      lblItem.setDefaultFor(defaultFor);
      lblItem.setText(code.replaceAll("<html>","").replaceAll("<p>"," ").replaceAll("</html>",""));
      lblItem.setIcon(front ? frontImage : backImage);
    }

    public void mouseDragged(MouseEvent e) {
    }

    /**
     * The marker is lifted by its icon height so the icon's bottom edge sits at the pointer. For
     * example, a pointer at (120, 80) with a 32-pixel icon puts the label at (120, 48).
     */
    public void mouseMoved(MouseEvent e) {
      if (lblItem!=null)
        lblItem.setLocation(e.getX(),e.getY()-(lblItem.getIcon()!=null ? lblItem.getIcon().getIconHeight() : lblItem.getHeight()));
    }

    /**
     * A click commits the pending marker where it stands: it is appended to `repairs`, stays a
     * child of the image, and `lblItem` is cleared so the next mouse move leaves it in place. A
     * click with no pending marker does nothing.
     */
    public void mouseClicked(MouseEvent e) {
      if (lblItem!=null) {
        repairs.add(lblItem);
        lblItem = null;
        setCursor(Cursor.getDefaultCursor());
        setSomethingChanged(true);
      }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * The pending marker becomes visible only when the pointer enters the image. It is added as a
     * child and placed with the same icon-height offset as in `mouseMoved`.
     */
    public void mouseEntered(MouseEvent e) {
      if (lblItem!=null) {

        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        if (lblItem!=null) {
          add(lblItem,new Integer(IMAGE_LAYER),IMAGE_LAYER);
          lblItem.setBounds(e.getX(),e.getY()-(lblItem.getIcon()!=null ? lblItem.getIcon().getIconHeight() : lblItem.getHeight()),lblItem.getIcon().getIconWidth()+200,lblItem.getIcon().getIconHeight());
        }
      } else
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Leaving the image hides the pending marker but keeps it pending, so entering again adds it
     * back.
     */
    public void mouseExited(MouseEvent e) {
      setCursor(Cursor.getDefaultCursor());
      if (lblItem!=null) {
        removeItem(lblItem,false);
      }
    }

  }

  /**
   * A marker on the image. It carries the side, repair type id and default-for value that
   * `saveChanges` sends, with a white shadow on the text.
   */
  private class ItemLabel extends JABSRichLabel {

    private int xCoordinate;
    private int yCoordinate;
    private boolean front;
    private long repairTypeID;
    private int defaultFor;

    public ItemLabel(int xCoordinate, int yCoordinate, boolean front, String text) {
      // The icon is chosen by side. The width is the icon width plus 200 pixels so the code text
      // fits beside it.
      super("",front ? frontImage : backImage,SwingConstants.CENTER);
      this.xCoordinate = xCoordinate;
      this.yCoordinate = yCoordinate;
      this.front = front;
      setRightShadow(1,1,java.awt.Color.white);
      setFont(new Font("Dialog",Font.PLAIN,18));
      setText(text);
      setBounds(xCoordinate,yCoordinate,getIcon().getIconWidth()+200,getIcon().getIconHeight()); // Width dari label di expand.
    }

    public void setRepairTypeID(long repairTypeID) {
      this.repairTypeID = repairTypeID;
    }

    public long getRepairTypeID() {
      return repairTypeID;
    }

    public void setDefaultFor(int defaultFor) {
      this.defaultFor = defaultFor;
    }

    public int getDefaultFor() {
      return defaultFor;
    }
  }

  /**
   * One repair-type toggle for one side. A click shows the type's description, and a selection
   * arms a marker of that type through the applet's `itemStateChanged`.
   */
  private class ItemButton extends JToggleButton implements ActionListener {

    private int defaultFor;
    private long repairTypeID;
    private String code;
    private String description;
    private boolean front;

    public ItemButton(long repairTypeID, String code, String description, boolean front) {
      this.repairTypeID = repairTypeID;
      this.code = code;
      this.description = description;
      this.front = front;
      setFont(new Font("Dialog",Font.PLAIN,18));
      // In the two-sided layout the text colour matches the side header: dark red for front, dark
      // blue for back.
      if (repairFrontBackColor == 0)
        setForeground(front ? new Color(100,0,0) : new Color(0,0,100));
      else
        setForeground(java.awt.Color.BLACK);
      setText(code);
      setFocusPainted(false);
      setPreferredSize(BTN_DIMENSION);
      addActionListener(this);
      // `RepairPointerApplet.this` names the outer applet instance, not the button.
      addItemListener(RepairPointerApplet.this);
    }

    public int getDefaultFor() {
      return defaultFor;
    }

    public boolean isFront() {
      return front;
    }

    public String getCode() {
      return code;
    }

    public String getDescription() {
      return description;
    }

    /**
     * Only the description field is updated here; arming the marker is done by the item listener.
     */
    public void actionPerformed(ActionEvent event) {
      txtDescription.setText(getDescription());
    }

    public void setRepairTypeID(long repairTypeID) {
      this.repairTypeID = repairTypeID;
    }

    public long getRepairTypeID() {
      return repairTypeID;
    }

    public void setDefaultFor(int defaultFor) {
      this.defaultFor = defaultFor;
    }
  }

  /**
   * Clear only removes the newest marker and returns. Ok tries to save, shows an error dialog if
   * saving fails, and then closes the window; Cancel goes straight to closing.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnClear) {
      lblImage.removeLastItem();
      return;
    }
    try {
        if(e.getSource()==btnOk) {
            if(!saveChanges()) {
                JOptionPane.showMessageDialog(this,"Cannot Save !","Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        // Closing calls the page's JavaScript `close` on the window that holds the applet. Any
        // failure here is printed and the applet stays open.
        JSObject window = JSObject.getWindow(this);
        window.call("close", null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Selecting a button in the shared group also deselects another one; those deselect events are
   * skipped, so only the newly selected button arms a marker.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.DESELECTED)
      return;
    ItemButton button = (ItemButton)e.getSource();

    lblImage.setIconToDrag(button.isFront(),button.getCode(),button.getRepairTypeID(),button.getDefaultFor());
  }

  /**
   * Posts all placed markers to `saveImage.do`, next to `getImage.do`, and returns true once the
   * whole response has been read. Any exception along the way is printed and gives false.
   */
  public boolean saveChanges() {
    PrintWriter pw = null;
    ByteArrayOutputStream baos = null;
    BufferedReader br = null;
    InputStreamReader isr = null;
    try {
      URL currentPage = getCodeBase();
      File file = new File(currentPage.getPath());
      URL dataURL = new URL(
        currentPage.getProtocol(),
        currentPage.getHost(),
        currentPage.getPort(),
        "/"+file.getParentFile().getName()+"/saveImage.do");

      URLConnection con = dataURL.openConnection();
      con.setUseCaches(false);
      con.setDoOutput(true);
        
      // The body is written to memory first, so its byte count is known and can be sent as
      // Content-Length.
      baos = new ByteArrayOutputStream(512);
      pw = new PrintWriter(baos,true);
      ArrayList repairs = lblImage.getRepairsInfo();
      // Fields are indexed per marker from 0: `x0`, `y0`, `f0` and so on. With no markers the body
      // is just `size=0`.
      String data = "size="+repairs.size();
      int i = 0;
      for (Iterator it=repairs.iterator(); it.hasNext();i++) {
        ItemLabel il = (ItemLabel)it.next();
        data+="&x"+i+"="+il.getX();
        data+="&y"+i+"="+il.getY();
        data+="&f"+i+"="+(il.front ? '1' : '0');
        data+="&r"+i+"="+il.getDefaultFor();
        data+="&rt"+i+"="+il.getRepairTypeID();
        // The label text is URL-encoded as UTF-8 because it can hold spaces and other characters
        // that are not allowed in a form value.
        data+="&rtc"+i+"="+URLEncoder.encode(String.valueOf(il.getText()),"UTF-8");
        // position relative to the product image, in percent (0..100)
        long productImageWidth = lblImage.getIcon().getIconWidth();
        long productImageHeight = lblImage.getIcon().getIconHeight();
        // The position is turned into a percentage of the product image and truncated. For
        // example, x = 325 on a 650-pixel-wide image gives 50, and x = 649 gives 99.
        int xPercentage = (int)((double)il.getX()/productImageWidth * 100);
        int yPercentage = (int)((double)il.getY()/productImageHeight * 100);
        // A marker placed near the right or bottom edge can have its origin beyond the image, so
        // both percentages are clamped to 0..100.
        if (xPercentage > 100)
            xPercentage = 100;
        if (xPercentage < 0)
            xPercentage = 0;
        if (yPercentage > 100)
            yPercentage = 100;
        if (yPercentage < 0)
            yPercentage = 0;
        data+="&xp"+i+"="+xPercentage;
        data+="&yp"+i+"="+yPercentage;
        // The same remark text is sent again with every marker index.
        data+="&rm"+i+"="+URLEncoder.encode(String.valueOf(txtRemark.getText()),"UTF-8");
      }
      pw.print(data);
      pw.flush();

      // Request properties are set before `getOutputStream`, because the connection sends its
      // headers once output starts.
      con.setRequestProperty("Content-Length",String.valueOf(baos.size()));
      con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
      baos.writeTo(con.getOutputStream());

      // Mencoba membaca response
      isr = new InputStreamReader(con.getInputStream());
      br = new BufferedReader(isr);
     
      String line;
      // The response is printed line by line to the console. Reading it to the end also makes sure
      // the request has completed before true is returned.
      while ((line = br.readLine()) != null) {
        System.out.println(line);
      }

      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    } finally {
      // Closing is best effort: an error while closing is only printed and does not change the
      // result that was already returned.
      try {
        if (pw!=null) pw.close();
        if (baos!=null) baos.close();
        if (br != null) br.close();
        if (isr != null) isr.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

}
