/*
 * Arranges a container's children in one left-to-right row, in container order, each at its
 * preferred width with horizontalSpace pixels between neighbours. preferredLayoutSize sums the
 * widths and takes the tallest height. layoutContainer calls it, asks computeGlobalAdjustment
 * where the row's top-left corner goes according to globalPlacement, then steps x across the
 * children. Each child's vertical placement comes from the name it was added with. The names are
 * kept in two vectors whose indices addLayoutComponent and removeLayoutComponent keep paired.
 */
package org.peltara.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.Vector;

public class PeltaraHorizontalLayout implements LayoutManager {
    /**
     * FILL, TOP and BOTTOM are the child names that layoutContainer tests. The compass names and
     * CENTER serve as globalPlacement values; used as child names, they fall through to vertical
     * centering.
     */
    public static final String  FILL = "Fill";
    public static final String  CENTER = "Center";
    public static final String TOP = "Top";
    public static final String BOTTOM = "Bottom";
    public static final String NORTH = "North";
    public static final String SOUTH = "South";
    public static final String EAST = "East";
    public static final String WEST = "West";
    public static final String NORTHEAST = "Northeast";
    public static final String NORTHWEST = "Northwest";
    public static final String SOUTHEAST = "Southeast";
    public static final String SOUTHWEST = "Southwest";


    private int horizontalSpace;
    /**
     * Compared against the compass constants in computeGlobalAdjustment; any other value centers
     * the row.
     */
    private String globalPlacement;
    /**
     * Children and their names sit at matching indices. Lookups use indexOf, so for a child added
     * twice only its first name takes effect.
     */
    private Vector components;
    private Vector names;


    public PeltaraHorizontalLayout() {
        this(2, CENTER);
    }


    public PeltaraHorizontalLayout(int horizontalSpace) {
        this(horizontalSpace, CENTER);
    }


    public PeltaraHorizontalLayout(String align) {
        this(2, align);
    }

    /**
     * The gap and placement are stored as given, with no checks.
     */
    public PeltaraHorizontalLayout(int horizontalSpace, String align) {
        this.horizontalSpace = horizontalSpace;
        globalPlacement = align;
        components = new Vector();
        names = new Vector();
    }

    // Required by LayoutManager
    public void addLayoutComponent(String name, Component comp) {
        // A null name is stored as FILL, so the child later stretches to the full row height.
        if (name == null)
            name = new String(FILL);

        components.addElement(comp);
        names.addElement(name);
    }


    // Required by LayoutManager (no layout info other than the component itself)
    public void removeLayoutComponent(Component comp) {
        // Removing the name at the same index keeps the two vectors paired; a component that was
        // never added is ignored.
        int idx = components.indexOf(comp);
        if (idx != -1) {
            components.removeElementAt(idx);
            names.removeElementAt(idx);
        }

    }


    // private helper method
    private Point computeGlobalAdjustment(Insets insets, int parentWidth, int parentHeight,
            int layoutWidth, int layoutHeight) {
        int globalOffsetx = 0;
        int globalOffsety = 0;

        // parentWidth and parentHeight include the insets, while layoutWidth and layoutHeight
        // exclude them, so the insets are subtracted before centering. For a 200-pixel-wide
        // container with 10-pixel side insets and a 100-pixel row, the centered x is 10 + (200 -
        // 20 - 100) / 2 = 50.
        if (globalPlacement.equals(NORTH)) {
            globalOffsetx = insets.left + (parentWidth - insets.left - insets.right - layoutWidth) / 2;
            globalOffsety = insets.top;
        } else if (globalPlacement.equals(SOUTH)) {
            globalOffsetx = insets.left + (parentWidth - insets.left - insets.right - layoutWidth) / 2;
            globalOffsety = parentHeight - insets.bottom - layoutHeight;
        } else if (globalPlacement.equals(EAST)) {
            // East and the eastern corners put the row's right edge against the right inset; South
            // and the southern corners put its bottom against the bottom inset.
            globalOffsetx = parentWidth - insets.right - layoutWidth;
            globalOffsety = insets.top + (parentHeight - insets.top - insets.bottom - layoutHeight) / 2;
        } else if (globalPlacement.equals(WEST)) {
            globalOffsetx = insets.left;
            globalOffsety = insets.top + (parentHeight - insets.top - insets.bottom - layoutHeight) / 2;
        } else if (globalPlacement.equals(NORTHEAST)) {
            globalOffsetx = parentWidth - insets.right - layoutWidth;
            globalOffsety = insets.top;
        } else if (globalPlacement.equals(NORTHWEST)) {
            globalOffsetx = insets.left;
            globalOffsety = insets.top;
        } else if (globalPlacement.equals(SOUTHEAST)) {
            globalOffsetx = parentWidth - insets.right - layoutWidth;
            globalOffsety = parentHeight - insets.bottom - layoutHeight;
        } else if (globalPlacement.equals(SOUTHWEST)) {
            globalOffsetx = insets.left;
            globalOffsety = parentHeight - insets.bottom - layoutHeight;
        } else {
            // center
            globalOffsetx = insets.left + (parentWidth - insets.left - insets.right - layoutWidth) / 2;
            globalOffsety = insets.top + (parentHeight - insets.top - insets.bottom - layoutHeight) / 2;
        }

        return new Point(globalOffsetx, globalOffsety);

    }

    // Required by LayoutManager
    public Dimension preferredLayoutSize(Container target) {
        int totalWidth = 0;
        int maxHeight = 0;

        // Each child contributes its preferred width, and the row is as tall as its tallest child.
        for (int i = 0; i < target.getComponentCount(); i += 1) {
            totalWidth += target.getComponent(i).getPreferredSize().width;

            if (target.getComponent(i).getPreferredSize().height > maxHeight) {
                maxHeight = target.getComponent(i).getPreferredSize().height;
            }
        }

        // Gaps fall only between neighbours, so n children add n - 1 gaps, and an empty container
        // measures just its insets.
        return new Dimension(target.getInsets().left + target.getInsets().right + totalWidth +
                        horizontalSpace * Math.max(target.getComponentCount() - 1, 0),
                        target.getInsets().top + target.getInsets().bottom + maxHeight);
    }


    // Required by LayoutManager
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        String align;

        // Allowed space for the container
        Dimension dim = parent.getSize();
        int parentWidth = dim.width;
        int parentHeight = dim.height;

        // Compute the required space
        Dimension prefDim = preferredLayoutSize(parent);
        // The row size without insets, taken from the preferred size before the clamping below.
        int layoutWidth = prefDim.width - insets.left - insets.right;
        int layoutHeight = prefDim.height - insets.top - insets.bottom;

        if (prefDim.width > dim.width) {
            prefDim.width = dim.width;
        }

        if (prefDim.height > dim.height) {
            prefDim.height = dim.height;
        }

        Point globalOffset = computeGlobalAdjustment(insets, parentWidth, parentHeight,
            layoutWidth, layoutHeight);

        for (int i = 0; i < parent.getComponentCount(); i += 1) {
            Component c = parent.getComponent(i);
            Dimension d = c.getPreferredSize();

            // A child taller than the row is cut to the row height in the TOP, BOTTOM and centered
            // cases.
            int drawableHeight = Math.min(d.height, layoutHeight);

            int idx = components.indexOf(c);
            if (idx != -1) {
                align = (String) names.elementAt(idx);
            } else {
                // Default is to stretch
                align = FILL;
            }

            // Worked case with a 30-pixel row and a 20-pixel child: FILL gives height 30, TOP puts
            // it at y, BOTTOM at y + 10, and the centered branch at y + 5.
            if (align.equals(FILL)) {
                c.setBounds(globalOffset.x, globalOffset.y, d.width, layoutHeight);
            } else if (align.equals(TOP)) {
                c.setBounds(globalOffset.x, globalOffset.y, d.width, drawableHeight);
            } else if (align.equals(BOTTOM)) {
                c.setBounds(globalOffset.x, globalOffset.y + layoutHeight - drawableHeight, d.width, drawableHeight);
            } else {
                // Center is the default
                c.setBounds(globalOffset.x, globalOffset.y + (layoutHeight - d.height) / 2, d.width, drawableHeight);
            }

            // Every child advances x by its preferred width plus the gap, whatever its name, so
            // horizontal positions never depend on alignment.
            globalOffset.x += (d.width + horizontalSpace);

        }
    }


    // Required by LayoutManager
    public Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }
}
