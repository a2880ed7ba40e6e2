/*
 * Builds a panel on a GridBagLayout and places components by row and column through one reused
 * GridBagConstraints object. The short add overloads supply default span, anchor and fill and hand
 * off to the seven-argument addComponent. That method derives weights from span and fill and
 * passes them to the nine-argument form, which writes every constraint and adds the component. The
 * two overloads taking Insets write the constraints themselves and put the panel insets back after
 * the add. Public static Dimension presets are shared by all panels and rebuilt whenever any panel
 * is constructed.
 */
package obvatia.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ABSGridBagPanel extends JPanel
{
    /**
     * One constraints object serves every add; each add overwrites position, span, anchor, fill
     * and weights, while fields no add method touches (such as ipadx and ipady) keep their default
     * values for the panel's lifetime.
     */
    private GridBagConstraints constraints;

    /**
     * Non-final heights used by restoreDimensions, so a new value takes effect in the presets only
     * when the next panel is constructed; for example, setting DEFAULT_HEIGHT to 25 and then
     * creating a panel turns TINY_FIELD into 50x25.
     */
    public static int DEFAULT_HEIGHT = 19;
    public static int DEFAULT_HEIGHT_TS = 31;

    /**
     * Presets given as width by height in pixels, shared by all panels; since they are public,
     * mutable and reassigned to fresh objects in every constructor, a caller that changed one
     * loses that change as soon as another panel is built.
     */
    public static Dimension TINY_FIELD = new Dimension(50,DEFAULT_HEIGHT);
    public static Dimension TINY_2_FIELD = new Dimension(30,DEFAULT_HEIGHT);
    public static Dimension TINY_3_FIELD = new Dimension(20,DEFAULT_HEIGHT);
    public static Dimension SHORT_FIELD = new Dimension(100,DEFAULT_HEIGHT);
    public static Dimension SHORT_2_FIELD = new Dimension(70,DEFAULT_HEIGHT);
    public static Dimension SHORT_3_FIELD = new Dimension(80,DEFAULT_HEIGHT);
    public static Dimension SHORT_4_FIELD = new Dimension(110,DEFAULT_HEIGHT);
    public static Dimension DATE_FIELD = new Dimension(100,DEFAULT_HEIGHT);
    public static Dimension SPIN_FIELD = new Dimension(50,DEFAULT_HEIGHT);
    public static Dimension MEDIUM_FIELD = new Dimension(150,DEFAULT_HEIGHT);
    public static Dimension MEDIUM_2_FIELD = new Dimension(200,DEFAULT_HEIGHT);
    public static Dimension MEDIUM_3_FIELD = new Dimension(155,DEFAULT_HEIGHT);
    public static Dimension LONG_FIELD = new Dimension(275,DEFAULT_HEIGHT);
    public static Dimension LONG_2_FIELD = new Dimension(375,DEFAULT_HEIGHT);
    public static Dimension LONG_3_FIELD = new Dimension(300,DEFAULT_HEIGHT);
    public static Dimension DUMMY_FIELD = new Dimension(5,5);
    public static Dimension HUGE_FIELD = new Dimension(240,80);
    public static Dimension HUGE_2_FIELD = new Dimension(375,120);
    public static Dimension HUGE_3_FIELD = new Dimension(400,200);
    public static Dimension HUGE_4_FIELD = new Dimension(400,100);
    public static Dimension HUGE_5_FIELD = new Dimension(400, 300);
    public static Dimension HUGE_6_FIELD = new Dimension(350, 140);
    public static Dimension HUGE_7_FIELD = new Dimension(400, 400);
    public static Dimension HUGE_8_FIELD = new Dimension(400, 320);
    public static Dimension HUGE_9_FIELD = new Dimension(240,45);
    public static Dimension TOUCH_FIELD =  new Dimension(50,DEFAULT_HEIGHT_TS);
    public static Dimension TOUCH_2_FIELD = new Dimension(370,DEFAULT_HEIGHT_TS);
    public static Dimension LONG_AND_WIDE_FIELD = new Dimension(375,44);

    public static Dimension DIMENSION_25 = new Dimension(25, DEFAULT_HEIGHT);
    public static Dimension DIMENSION_30 = new Dimension(30, DEFAULT_HEIGHT);
    public static Dimension DIMENSION_40 = new Dimension(40, DEFAULT_HEIGHT);
    public static Dimension DIMENSION_43 = new Dimension(43, DEFAULT_HEIGHT);
    public static Dimension DIMENSION_65 = new Dimension(65, DEFAULT_HEIGHT);
    public static Dimension DIMENSION_140 = new Dimension(140, DEFAULT_HEIGHT);
    public static Dimension DIMENSION_170 = new Dimension(170, DEFAULT_HEIGHT);
    public static Dimension DIMENSION_235 = new Dimension(235, DEFAULT_HEIGHT);
    public static Dimension DIMENSION_310 = new Dimension(310, DEFAULT_HEIGHT);
    public static Dimension DIMENSION_318 = new Dimension(318, DEFAULT_HEIGHT);

    /**
     * Short aliases for GridBagConstraints values; C_WIDTH and C_HEIGHT give the default span of
     * one cell.
     */
    private static final int C_HORZ 	= GridBagConstraints.HORIZONTAL;
    private static final int C_NONE 	= GridBagConstraints.NONE;
    private static final int C_WEST 	= GridBagConstraints.WEST;
    private static final int C_WIDTH 	= 1;
    private static final int C_HEIGHT 	= 1;

    /**
     * Set at the end of each of the three add methods that call add, so it refers to the component
     * most recently placed on this panel.
     */
    private Component lastComponent = null;

    public ABSGridBagPanel()
    {
        // Default spacing is 2 pixels on every side of each cell.
        this(new Insets(2,2,2,2));
    } // ABSGridBagPanel constructor

    public ABSGridBagPanel(Insets insets)
    {
        // The layout is installed here, so every add on this panel goes through GridBagLayout.
        super(new GridBagLayout());
        constraints = new GridBagConstraints();
        constraints.anchor = C_WEST;
        // The given Insets object is kept by reference and serves every add except those that pass
        // their own insets.
        constraints.insets = insets;
        // Running this in the constructor means every new panel resets the shared static presets
        // to values built from the current DEFAULT_HEIGHT and DEFAULT_HEIGHT_TS.
        restoreDimensions();
    } // ABSGridBagPanel constructor


    /**
     * Repeats the field initializers with new Dimension objects, picking up any change to the two
     * height fields since class load.
     */
    private void restoreDimensions()
    {
        TINY_FIELD = new Dimension(50,DEFAULT_HEIGHT);
        TINY_2_FIELD = new Dimension(30,DEFAULT_HEIGHT);
        TINY_3_FIELD  = new Dimension(20,DEFAULT_HEIGHT);
        SHORT_FIELD  = new Dimension(100,DEFAULT_HEIGHT);
        SHORT_2_FIELD  = new Dimension(70,DEFAULT_HEIGHT);
        SHORT_3_FIELD = new Dimension(80,DEFAULT_HEIGHT);
        SHORT_4_FIELD = new Dimension(110,DEFAULT_HEIGHT);
        DATE_FIELD = new Dimension(100,DEFAULT_HEIGHT);
        SPIN_FIELD = new Dimension(50,DEFAULT_HEIGHT);
        MEDIUM_FIELD  = new Dimension(150,DEFAULT_HEIGHT);
        MEDIUM_2_FIELD = new Dimension(200,DEFAULT_HEIGHT);
        MEDIUM_3_FIELD = new Dimension(155,DEFAULT_HEIGHT);
        LONG_FIELD = new Dimension(275,DEFAULT_HEIGHT);
        LONG_2_FIELD = new Dimension(375,DEFAULT_HEIGHT);
        LONG_3_FIELD = new Dimension(300,DEFAULT_HEIGHT);
        DUMMY_FIELD = new Dimension(5,5);
        HUGE_FIELD = new Dimension(240,80);
        HUGE_2_FIELD = new Dimension(375,120);
        HUGE_3_FIELD = new Dimension(400,200);
        HUGE_4_FIELD = new Dimension(400,100);
        HUGE_5_FIELD = new Dimension(400, 300);
        HUGE_6_FIELD = new Dimension(350, 140);
        HUGE_7_FIELD = new Dimension(400, 400);
        HUGE_8_FIELD = new Dimension(400, 320);
        TOUCH_FIELD =  new Dimension(50,DEFAULT_HEIGHT_TS);
        TOUCH_2_FIELD = new Dimension(370,DEFAULT_HEIGHT_TS);
        LONG_AND_WIDE_FIELD = new Dimension(375,44);
        HUGE_9_FIELD = new Dimension(240,45);

        DIMENSION_25 = new Dimension(25, DEFAULT_HEIGHT);
        DIMENSION_30 = new Dimension(30, DEFAULT_HEIGHT);
        DIMENSION_40 = new Dimension(40, DEFAULT_HEIGHT);
        DIMENSION_43 = new Dimension(43, DEFAULT_HEIGHT);
        DIMENSION_65 = new Dimension(65, DEFAULT_HEIGHT);
        DIMENSION_140 = new Dimension(140, DEFAULT_HEIGHT);
        DIMENSION_170 = new Dimension(170, DEFAULT_HEIGHT);
        DIMENSION_235 = new Dimension(235, DEFAULT_HEIGHT);
        DIMENSION_310 = new Dimension(310, DEFAULT_HEIGHT);
        DIMENSION_318 = new Dimension(318, DEFAULT_HEIGHT);
    } // restoreDimensions


    public void addComponent(Component component, int row, int col)
    {
        // One cell, west anchor and fill NONE, so both weights end up 0 and the column and row do
        // not grow with the panel.
        addComponent(component, row, col, C_WIDTH, C_HEIGHT, C_WEST, C_NONE);
    } // addComponent

    /**
     * Adds component setting given positions for width and height
     */
    public void addComponent(Component component, int row, int col, int width, int height)
    {
        // Fill stays NONE, so the seven-argument form sets both weights to 0 even when the span is
        // larger than one.
        addComponent(component, row, col, width, height, C_WEST, C_NONE);
    }

    /**
     * Adds component with default width and height, using given
     * anchor to place the component inside it's cell.
     */
    public void addAnchoredComponent(Component component, int row, int col, int anchor)
    {
        // With no fill the anchor decides where the component sits when its cell is larger than
        // the component.
        addComponent(component, row, col, C_WIDTH, C_HEIGHT, anchor, C_NONE);
    }


    /**
     * Adds component setting given positions for width and height and using given
     * anchor to place the component inside it's cell.
     */
    public void addAnchoredComponent(Component component, int row, int col, int width, int height, int anchor)
    {
        addComponent(component, row, col, width, height, anchor, C_NONE);
    }

    /**
     * Adds component filling horizontally
     */
    public void addFilledComponent(Component component, int row, int col)
    {
        // With a span of one, weightx stays 0, so the component stretches only to the width its
        // column already has and does not claim extra panel width.
        addComponent(component, row, col, C_WIDTH, C_HEIGHT, C_WEST, C_HORZ);
    }

    /**
     * Adds component that fills chosing filling direction and default width and height
     */
    public void addFilledComponent(Component component, int row, int col, int fill)
    {
        addComponent(component, row, col, C_WIDTH, C_HEIGHT, C_WEST, fill);
    }

    public void addFilledComponent(Component component, int row, int col, int width, int height, int fill)
    {
        // For example, width 3, height 1 and HORIZONTAL give weightx 1 and weighty 0 through the
        // seven-argument form.
        addComponent(component, row, col, width, height, C_WEST, fill);
    }

    /**
     * Adds component that fills chosing filling direction and setting width, height, anchor
     * and default weights. Both weights are set to 0 if fill is NONE, weighty is set to 0
     * if fill is HORIZONTAL or weightx if fill is VERTICAL.
     */
    public void addComponent(Component component, int row, int col,
                             int width, int height, int anchor, int fill)
    {
        // Weights start from the span: a component spanning more than one column or row asks for
        // extra space in that direction, e.g. width 2, height 3 gives 1 and 1 before fill is
        // checked.
        double weightx = 0;
        double weighty = 0;
        if (width > 1) weightx = 1;
        if (height > 1) weighty = 1;

        // Fill then cancels a weight in each direction the component does not fill; BOTH and any
        // other value keep the span-based weights, so width 2, height 2 with VERTICAL ends as
        // weightx 0, weighty 1.
        switch (fill)
        {
        case GridBagConstraints.NONE :
            weightx = 0;
            weighty = 0;
            break;
        case GridBagConstraints.HORIZONTAL :
            weighty = 0;
            break;
        case GridBagConstraints.VERTICAL :
            weightx = 0;
            break;
        } 

        addComponent(component, row, col, width, height, anchor, fill, weightx, weighty);
    } // addComponent

    /**
     * Adds component to grid setting each constraint to its own given param
     */
    public void addComponent(Component component, int row, int col, int width,
                             int height, int anchor, int fill, double weightx, double weighty)
    {
        // All of these are written on every call because the constraints object is shared; a value
        // left from the previous add would otherwise leak into this one.
        constraints.weightx = weightx;
        constraints.weighty = weighty;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = width;
        constraints.gridheight = height;
        constraints.anchor = anchor;
        constraints.fill  = fill;

        // Pinning the minimum size to the current preferred size keeps GridBagLayout from
        // shrinking the component below it when the panel gets less than its preferred size; a
        // later change to the preferred size is not reflected in this minimum.
        if (component instanceof JComponent)
        {
            ((JComponent) component).setMinimumSize(component
                                                    .getPreferredSize());
        }
        else
        {
            // Components that are not JComponents only get their current size set to the preferred
            // size, and the layout may resize them again.
            component.setSize(component.getPreferredSize());
        }

        // GridBagLayout keeps its own copy of the constraints at this point, so changing the
        // shared object afterwards does not move components already added.
        add(component, constraints);

        lastComponent = component;
    } // addComponent

    /**
     * Adds component to grid setting each constraint to its own given param,
     * includes newInsets as Component insets.
     * NOTE: insets are returned to their original value once the component is added.
     */
    public void addComponent(Component component, int row, int col, int width,
                             int height, int anchor, int fill, Insets newInsets)
    {
        // The panel-wide insets are kept here and put back after the add, so the custom insets
        // apply to this component only. The weights follow span and fill, as in addComponent
        // without insets, instead of staying from the previous add.
        Insets saveInsets = constraints.insets;
        // For example, width 3 with HORIZONTAL gives weightx 1, while height 2 with HORIZONTAL
        // still gives weighty 0, matching the seven-argument form.
        constraints.weightx = width > 1 && fill != C_NONE && fill != GridBagConstraints.VERTICAL ? 1 : 0;
        constraints.weighty = height > 1 && fill != C_NONE && fill != C_HORZ ? 1 : 0;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = width;
        constraints.gridheight = height;
        constraints.anchor = anchor;
        constraints.fill  = fill;
        constraints.insets = newInsets;

        if (component instanceof JComponent)
        {
            ((JComponent) component).setMinimumSize(component
                                                    .getPreferredSize());
        }
        else
        {
            component.setSize(component.getPreferredSize());
        }

        add(component, constraints);
        // The restore must follow the add because the layout copies the constraints during add; if
        // add throws, this line is not reached and the custom insets stay for later adds.
        constraints.insets = saveInsets;

        lastComponent = component;
    } // addComponent


    /**
     * Adds component to grid setting each constraint to its own given param,
     * includes newInsets as Component insets.
     * NOTE: insets are returned to their original value once the component is added.
     */
    public void addComponent(Component component, int row, int col, int width,
                             int height, int anchor, int fill, double weightx, double weighty,
                             Insets newInsets)
    {
        // Unlike the eight-argument form, the weights come straight from the caller and are not
        // derived from span or fill.
        Insets saveInsets = constraints.insets;
        constraints.weightx = weightx;
        constraints.weighty = weighty;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = width;
        constraints.gridheight = height;
        constraints.anchor = anchor;
        constraints.fill  = fill;
        constraints.insets = newInsets;

        if (component instanceof JComponent)
        {
            ((JComponent) component).setMinimumSize(component
                                                    .getPreferredSize());
        }
        else
        {
            component.setSize(component.getPreferredSize());
        }

        add(component, constraints);
        constraints.insets = saveInsets;

        // Recorded only after the insets are restored, as in the eight-argument form.
        lastComponent = component;
    }

} // class
