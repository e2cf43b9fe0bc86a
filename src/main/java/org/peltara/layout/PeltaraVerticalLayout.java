/*
 * Stacks a container's children top to bottom, in container order, each at its preferred height
 * with verticalSpace pixels between them. preferredLayoutSize sums the heights and takes the
 * widest width. layoutContainer clamps that size to the container, asks computeGlobalAdjustment
 * for the stack's top-left corner according to globalPlacement, then steps y down through the
 * children. Each child's horizontal placement comes from the name it was added with. The names are
 * stored in two vectors that addLayoutComponent and removeLayoutComponent keep at matching
 * indices.
 */
package org.peltara.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.Vector;

/**
 * Lays out Components in a Container as a vertical stack
 */

public class PeltaraVerticalLayout implements LayoutManager {
    /**
     * FILL, LEFT and RIGHT are the child names that layoutContainer tests. The compass constants
     * and CENTER are globalPlacement values; used as child names, they fall through to horizontal
     * centering.
     */
    public static final String  FILL      = "Fill";
    public static final String  CENTER    = "Center";
    public static final String LEFT = "Left";
    public static final String RIGHT = "Right";
    public static final String NORTH = "North";
    public static final String SOUTH = "South";
    public static final String EAST = "East";
    public static final String WEST = "West";
    public static final String NORTHEAST = "Northeast";
    public static final String NORTHWEST = "Northwest";
    public static final String SOUTHEAST = "Southeast";
    public static final String SOUTHWEST = "Southwest";


    private int verticalSpace;
    private String globalPlacement;
    /**
     * Children and names sit at matching indices. Lookups use indexOf, so only the first entry for
     * a child counts.
     */
    private Vector components;
    private Vector names;

    public PeltaraVerticalLayout() {
        this(2, CENTER);
    }

    public PeltaraVerticalLayout(int verticalSpace) {
        this(verticalSpace, CENTER);
    }

    public PeltaraVerticalLayout(String align) {
        this(2, align);
    }


    /**
     * The gap and placement are stored as given, with no checks.
     */
    public PeltaraVerticalLayout(int verticalSpace, String align) {
        this.verticalSpace = verticalSpace;
        globalPlacement = align;
        components = new Vector();
        names = new Vector();
    }


    // Required by LayoutManager
    public void addLayoutComponent(String name, Component comp) {
        if (name == null) {
            // A null name becomes FILL, so the child stretches to the stack's full width.
            name = new String(FILL);
        }

        components.addElement(comp);
        names.addElement(name);
    }

    // Required by LayoutManager
    public Dimension preferredLayoutSize(Container target) {
        int totalHeight = 0;
        int maxWidth = 0;

        // Each child adds its preferred height, and the stack is as wide as its widest child.
        for (int i = 0; i < target.getComponentCount(); i += 1) {
            if (maxWidth < target.getComponent(i).getPreferredSize().width) {
                maxWidth = target.getComponent(i).getPreferredSize().width;
            }

            totalHeight += target.getComponent(i).getPreferredSize().height;
        }

        // Only gaps between neighbours are counted: n children add n - 1 gaps, and an empty
        // container measures just its insets.
        return new Dimension(target.getInsets().left + target.getInsets().right + maxWidth,
                             target.getInsets().top + target.getInsets().bottom + verticalSpace *
                             Math.max(target.getComponentCount() - 1, 0) + totalHeight);
    }


    // Required by LayoutManager
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int layOutWidth, layOutHeight;
        int parentWidth, parentHeight;
        String align;

        // Allowed space for the container
        Dimension dim = parent.getSize();
        parentWidth = dim.width;
        parentHeight = dim.height;

        // Compute the required space
        Dimension prefDim = preferredLayoutSize(parent);

        // The desired size might be greater than the size of the parent
        if (prefDim.width > dim.width) {
            // Clamping before the insets are subtracted limits the stack to the container width,
            // so wider children are narrowed rather than spilling sideways. The height is clamped
            // too, but the loop below still advances by full preferred heights.
            prefDim.width = dim.width;
        }

        if (prefDim.height > dim.height) {
            prefDim.height = dim.height;
        }

        // Example: a 120-pixel container without insets, holding children 80 and 150 wide, has a
        // preferred width of 150, which is clamped to 120, so layOutWidth is 120.
        layOutWidth = prefDim.width - insets.left - insets.right;
        layOutHeight = prefDim.height - insets.top - insets.bottom;

        int ncomponents = parent.getComponentCount();
        Point globalOffset = computeGlobalAdjustment(insets, parentWidth, parentHeight, layOutWidth, layOutHeight);

        for (int i = 0; i < ncomponents; i += 1) {
            Component c = parent.getComponent(i);
            Dimension d = c.getPreferredSize();
            int idx = components.indexOf(c);

            // In that example the 150-pixel child is drawn 120 wide, while the 80-pixel child
            // keeps its own width.
            int drawingWidth = Math.min(d.width, layOutWidth);

            if (idx != -1) {
                align = (String) names.elementAt(idx);
            } else {
                // Default is to stretch
                align = FILL;
            }

            // With layOutWidth 120 and an 80-pixel child, FILL gives width 120, LEFT puts it at x,
            // RIGHT at x + 40, and the centered branch at x + 20. Heights are always the preferred
            // ones.
            if (align.equals(FILL)) {
                c.setBounds(globalOffset.x, globalOffset.y, layOutWidth, d.height);
            } else if (align.equals(LEFT)) {
                c.setBounds(globalOffset.x, globalOffset.y, drawingWidth, d.height);
            } else if (align.equals(RIGHT)) {
                c.setBounds(globalOffset.x + layOutWidth - drawingWidth, globalOffset.y, drawingWidth, d.height);
            } else {
                // Center is the default
                c.setBounds(globalOffset.x + (layOutWidth - drawingWidth) / 2, globalOffset.y, drawingWidth, d.height);
            }

            // Each child moves y down by its preferred height plus the gap, regardless of its
            // name.
            globalOffset.y += (d.height + verticalSpace);

        }

    }


    // Required by LayoutManager
    public Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }


    // Required by LayoutManager (no layout info other than the component itself)
    public void removeLayoutComponent(Component comp) {
        // Removing the name at the same index keeps both vectors paired; a component that was
        // never added is ignored.
        int idx = components.indexOf(comp);

        if (idx != -1) {
            components.removeElementAt(idx);
            names.removeElementAt(idx);
        }

    }

    /**
     * Computes the top-left corner of the stack for the global placement.
     */
    private Point computeGlobalAdjustment(
        Insets insets,
        int parentWidth,
        int parentHeight,
        int layOutWidth,
        int layOutHeight) {
        int globalOffsetx, globalOffsety;

        // parentWidth and parentHeight include the insets, while the layout sizes exclude them, so
        // the insets are subtracted before centering. When the clamp in layoutContainer made the
        // stack fill the width, no space is left to share, and the centered x is just insets.left.
        if (globalPlacement.equals(NORTH)) {
            globalOffsetx =
                insets.left + (parentWidth - insets.left - insets.right - layOutWidth) / 2;
            globalOffsety = insets.top;
        } else if (globalPlacement.equals(SOUTH)) {
            globalOffsetx =
                insets.left + (parentWidth - insets.left - insets.right - layOutWidth) / 2;
            globalOffsety = parentHeight - insets.bottom - layOutHeight;
        } else if (globalPlacement.equals(EAST)) {
            // East and the eastern corners put the stack's right edge against the right inset;
            // South and the southern corners put its bottom against the bottom inset.
            globalOffsetx = parentWidth - insets.right - layOutWidth;
            globalOffsety =
                insets.top + (parentHeight - insets.top - insets.bottom - layOutHeight) / 2;
        } else if (globalPlacement.equals(WEST)) {
            globalOffsetx = insets.left;
            globalOffsety =
                insets.top + (parentHeight - insets.top - insets.bottom - layOutHeight) / 2;
        } else if (globalPlacement.equals(NORTHEAST)) {
            globalOffsetx = parentWidth - insets.right - layOutWidth;
            globalOffsety = insets.top;
        } else if (globalPlacement.equals(NORTHWEST)) {
            globalOffsetx = insets.left;
            globalOffsety = insets.top;
        } else if (globalPlacement.equals(SOUTHEAST)) {
            globalOffsetx = parentWidth - insets.right - layOutWidth;
            globalOffsety = parentHeight - insets.bottom - layOutHeight;
        } else if (globalPlacement.equals(SOUTHWEST)) {
            globalOffsetx = insets.left;
            globalOffsety = parentHeight - insets.bottom - layOutHeight;
        } else {
            // center
            globalOffsetx =
                insets.left + (parentWidth - insets.left - insets.right - layOutWidth) / 2;
            globalOffsety =
                insets.top + (parentHeight - insets.top - insets.bottom - layOutHeight) / 2;
        }

        return new Point(
            globalOffsetx,
            globalOffsety);
    }

}
