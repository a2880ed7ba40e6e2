package obvatia.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class ABSGridBagPanelTest
{
    private static GridBagConstraints constraintsOf(ABSGridBagPanel panel, java.awt.Component c)
    {
        return ((GridBagLayout) panel.getLayout()).getConstraints(c);
    }

    @Test
    public void placesByRowAndColumnWithSpanAnchorAndFill()
    {
        ABSGridBagPanel panel = new ABSGridBagPanel();
        JLabel label = new JLabel("Remark");
        JTextField field = new JTextField("a remark");
        panel.addComponent(label, 3, 1);
        panel.addFilledComponent(field, 3, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        GridBagConstraints c = constraintsOf(panel, field);
        assertEquals(2, c.gridx);
        assertEquals(3, c.gridy);
        assertEquals(4, c.gridwidth);
        assertEquals(1, c.gridheight);
        assertEquals(GridBagConstraints.WEST, c.anchor);
        assertEquals(GridBagConstraints.HORIZONTAL, c.fill);
        assertEquals(new Insets(2, 2, 2, 2), c.insets);
        assertEquals(field.getPreferredSize(), field.getMinimumSize());
        assertEquals(1, constraintsOf(panel, label).gridx);
        assertEquals(GridBagConstraints.NONE, constraintsOf(panel, label).fill);
    }

    @Test
    public void weightsFollowSpanAndFill()
    {
        ABSGridBagPanel panel = new ABSGridBagPanel();
        int[][] cases = {
            // width, height, fill, weightx, weighty
            {1, 1, GridBagConstraints.BOTH, 0, 0},
            {2, 2, GridBagConstraints.BOTH, 1, 1},
            {2, 2, GridBagConstraints.HORIZONTAL, 1, 0},
            {2, 2, GridBagConstraints.VERTICAL, 0, 1},
            {2, 2, GridBagConstraints.NONE, 0, 0},
        };
        for (int[] k : cases)
        {
            JButton b = new JButton();
            panel.addComponent(b, 1, 1, k[0], k[1], GridBagConstraints.CENTER, k[2]);
            GridBagConstraints c = constraintsOf(panel, b);
            assertEquals("weightx " + java.util.Arrays.toString(k), k[3], c.weightx, 0);
            assertEquals("weighty " + java.util.Arrays.toString(k), k[4], c.weighty, 0);
        }
    }

    @Test
    public void componentInsetsApplyToThatAddOnly()
    {
        ABSGridBagPanel panel = new ABSGridBagPanel(new Insets(4, 4, 4, 4));
        JButton own = new JButton();
        JButton weighted = new JButton();
        JButton next = new JButton();
        panel.addComponent(weighted, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0.5, 0.5, new Insets(9, 9, 9, 9));
        panel.addComponent(own, 1, 1, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0));
        panel.addComponent(next, 3, 1);

        assertEquals(new Insets(0, 0, 0, 0), constraintsOf(panel, own).insets);
        assertEquals(new Insets(9, 9, 9, 9), constraintsOf(panel, weighted).insets);
        assertEquals(0.5, constraintsOf(panel, weighted).weightx, 0);
        // weights of the insets add follow its span and fill, not the add before it
        assertEquals(1, constraintsOf(panel, own).weightx, 0);
        assertEquals(0, constraintsOf(panel, own).weighty, 0);
        assertEquals(new Insets(4, 4, 4, 4), constraintsOf(panel, next).insets);
        assertEquals(own.getPreferredSize(), own.getMinimumSize());
    }

    @Test
    public void newPanelRebuildsSizeConstantsFromDefaultHeight()
    {
        int saved = ABSGridBagPanel.DEFAULT_HEIGHT;
        try
        {
            ABSGridBagPanel.HUGE_9_FIELD.height = 1;
            ABSGridBagPanel.LONG_AND_WIDE_FIELD.width = 1;
            ABSGridBagPanel.DEFAULT_HEIGHT = 25;
            new ABSGridBagPanel();
            assertEquals(new Dimension(50, 25), ABSGridBagPanel.TINY_FIELD);
            assertEquals(new Dimension(318, 25), ABSGridBagPanel.DIMENSION_318);
            assertEquals(new Dimension(240, 45), ABSGridBagPanel.HUGE_9_FIELD);
            assertEquals(new Dimension(375, 44), ABSGridBagPanel.LONG_AND_WIDE_FIELD);
        }
        finally
        {
            ABSGridBagPanel.DEFAULT_HEIGHT = saved;
            new ABSGridBagPanel();
        }
    }
}
