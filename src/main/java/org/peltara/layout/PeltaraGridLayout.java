package org.peltara.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Vector;

/**
 * <code>PeltaraGridLayout</code> creates a grid layout that will provide sensible behavior to other
 * widgets in a user interface when resized. You create the layout with a preferred number of rows and columns.
 * If there are too many components than room in your preferred grid,
 * you will get more columns.
 *
 * Components that can fill a cell do so, and if expansion is enabled and the panel is larger than the
 * preferred layout size, the grid grows evenly. Components that get assigned cells larger than the
 * preferred sizes stay at the preferred size, but are centered or aligned as you specified.
 *
 * PeltaraGridLayout accepts these optional arguments:
 * <ul>
 * <li><code>hgap</code>: The pixel space in-between horizontally adjacent cells.</li>
 * <li><code>vgap</code>: The pixel space in-between vertically adjacent rows of cells.</li>
 * <li><code>expand</code>: Whether the cells are evenly spread to fill the container
 * <li><code>globalPlacement</code>: The global alignment of all the cells that are not resized to fill.
 * </ul>
 *
 * Each cell is tagged with its alignment when it is added, for example
 * grid.addLayoutComponent(PeltaraGridLayout.NORTH, component);
 */

public class PeltaraGridLayout implements LayoutManager {


    /**
     * Each cell can be carefully aligned by adding it to the grid with one of these special strings.
     * HFILL means horizontally expanded, VFILL means vertically expanded.
     */
    public static final String FILL      = "Fill";       // default is fill

    /**
     * The per-cell names below are matched exactly, case included. A name that matches none of
     * them is laid out like VFILLCENTER.
     */
    public static final String CENTER    = "Center"; // center the component in the cell

    public static final String NORTH     = "North";
    public static final String SOUTH     = "South";
    public static final String EAST      = "East";
    public static final String WEST      = "West";

    public static final String NORTHEAST = "Northeast";
    public static final String NORTHWEST = "Northwest";
    public static final String SOUTHEAST = "Southeast";
    public static final String SOUTHWEST = "Southwest";

    /**
     * The HFILL names stretch a component to the column width but keep its preferred height. The
     * VFILL names keep the preferred width and stretch to the row height.
     */
    public static final String HFILLNORTH = "Hfillnorth";
    public static final String HFILLSOUTH = "Hfillsouth";
    public static final String HFILLCENTER = "Hfillcenter";

    public static final String VFILLEAST = "Vfilleast";
    public static final String VFILLWEST = "Vfillwest";
    public static final String VFILLCENTER = "Vfillcenter";

    // EXPAND
    private boolean expand = false;

    private int hgap;
    private int vgap;

    // user input request for grid size
    private int preferredRows;
    private int preferredCols;

    /**
     * These hold the actual grid size. Every preferredLayoutSize call recomputes them from the
     * preferred counts and the current component count, and layoutContainer reads them only after
     * making that call.
     */
    private int rows;
    private int cols;

    /**
     * This is compared with equals against the direction names, so it must not be null. Any other
     * value centers the grid.
     */
    private String globalPlacement; // behavior if panel larger than cell layout

    // used for each individual dimension calculation
    private int[] widths;
    /**
     * These arrays hold the largest preferred width per column and height per row, rebuilt by
     * preferredLayoutSize. When expanding, setDimensions then widens them in place.
     */
    private int[] heights;

    // a vector of Component objects with corresponding placement constraints
    private Vector components;
    /**
     * This vector runs parallel to components: the name at index i belongs to the component at
     * index i, so both are added and removed together.
     */
    private Vector names;

    /**
     * Construct a <code>PeltaraGridLayout</code> with default hgap 2, vgap 2, and center global alignment. Components
     * specify their exact alignment in the layoutContainer by using context strings when they are added to the layout.
     *
     * @param numRows    user-desired number of rows in the grid. Receives columns in proportion to components added.
     * @param numCols    user-desired number of columns. Receives rows as per needed in proportion to components added.
     */
    public PeltaraGridLayout(int numRows, int numCols) {
        this(numRows, numCols, 2, 2, false, CENTER);
    }

   /**
     * Construct a <code>PeltaraGridLayout</code> with default hgap 2, vgap 2. New components specify their exact alignment
     * in the layoutContainer by using context strings when they are added to the layout.
     *
     * @param numRows    user-desired number of rows in the grid. Receives columns in proportion to components added.
     * @param numCols    user-desired number of columns. Receives rows as per needed in proportion to components added.
     * @param align      the global alignment of components within their grid cells -- default is CENTER
     */
    public PeltaraGridLayout(int numRows, int numCols, String align) {
        this(numRows, numCols, 2, 2, false, align);
    }


    /**
     * Construct a <code>PeltaraGridLayout</code> with default hgap 2, vgap 2, and center global alignment.
     *
     * @param numRows    user-desired number of rows in the grid. Receives columns in proportion to components added.
     * @param numCols    user-desired number of columns. Receives rows as per needed in proportion to components added.
     * @param expand    whether the sizes of components should be evenly increased to fill the panel.
     */
    public PeltaraGridLayout(int numRows, int numCols, boolean expand) {
        this(numRows, numCols, 2, 2, expand, CENTER);
    }

    /**
     * Construct a <code>PeltaraGridLayout</code> with default hgap 2, vgap 2.
     *
     * @param numRows    user-desired number of rows in the grid. Receives columns in proportion to components added.
     * @param numCols    user-desired number of columns. Receives rows as per needed in proportion to components added.
     * @param expand    whether the sizes of components should be evenly increased to fill the panel.
     * @param align      the global alignment of components within their grid cells -- default is CENTER
     */
    public PeltaraGridLayout(int numRows, int numCols, boolean expand, String align) {
        this(numRows, numCols, 2, 2, expand, align);
    }


   /**
     * Construct a <code>PeltaraGridLayout</code> with default center global alignment.
     *
     * @param numRows    user-desired number of rows in the grid. Receives columns in proportion to components added.
     * @param numCols    user-desired number of columns. Receives rows as per needed in proportion to components added.
     * @param hgap      the horizontal space in-between cells.
     * @param vgap      the vertical space in-between cells.
     */
    public PeltaraGridLayout(int numRows, int numCols, int hgap, int vgap) {
        this(numRows, numCols, hgap, vgap, false, CENTER);
    }

    /**
     * Construct a <code>PeltaraGridLayout</code>. Components specify their exact alignment
     * in the layoutContainer by using context strings when they are added to the layout.
     *
     * @param numRows    user-desired number of rows in the grid. Receives columns in proportion to components added.
     * @param numCols    user-desired number of columns. Receives rows as per needed in proportion to components added.
     * @param hgap      the horizontal space in-between cells.
     * @param vgap      the vertical space in-between cells.
     * @param expand    whether the sizes of components should be evenly increased to fill the panel.
     * @param align      the global alignment of components within their grid cells -- default is CENTER
     */
    public PeltaraGridLayout(int numRows, int numCols, int hgap, int vgap, boolean expand, String align) {
        // preferredLayoutSize needs at least one nonzero count to divide by. One row is assumed
        // here, and the columns then follow the component count.
        if ((numRows == 0) && (numCols == 0))
            numRows = 1;
        preferredRows = numRows;
        preferredCols = numCols;
            this.hgap = hgap;
        this.vgap = vgap;
        this.expand = expand;
        globalPlacement = align;
        components = new Vector();
        names = new Vector();
    }


    /**
     * Adds the specified component with the specified name to the layout.
     *
     * @param      name   the component name, which specifies the alignment with which to place the component in its grid cell.
     * @param      comp   the component.
     */
    public void addLayoutComponent(String name, Component comp) {
        // A null name means the component fills its cell.
        if (name == null)
            name = new String(FILL);

        // A component added twice gets two entries. indexOf finds the first one, so the first name
        // is used, and each removal drops one entry.
        components.addElement(comp);
        names.addElement(name);
    }

    /**
     * Determines the preferred size of the container argument using this grid layout.
     * Equivalent to the preferred width and height needed to contain the largest component
     * for all cells.
     *
     * @param container the container in which to do the layout.
     * @return the preferred dimensions to lay out the subcomponents of the specified container.
     */
    public Dimension preferredLayoutSize(Container container) {
        Insets insets = container.getInsets();
        int ncomponents = container.getComponentCount();
        int columnNumber = 0;
        int rowNumber = 0;
        int currentCellIndex = 0;

        // Rows follow from the column count. For example, 7 components with 3 columns give
        // ceil(7/3) = 3 rows.
        if (preferredRows == 0){ // columns specified
            rows = (int)Math.ceil((double)ncomponents/(double)preferredCols);
            cols = preferredCols;

        }
        else if (preferredCols == 0) { // user didn't specify the columns
            cols = (int)Math.ceil((double)ncomponents/(double)preferredRows);
            rows = preferredRows;

        }
        else { // user specified both number of rows and columns

            // When the requested grid is too small, the rows are kept and the columns grow. A 3 by
            // 2 grid holding 7 components becomes 3 rows by 3 columns.
            if (preferredRows * preferredCols < ncomponents){
                 cols = (int) Math.ceil((double)ncomponents/(double)preferredRows);
                 rows = preferredRows;

            }
            else {
              cols = preferredCols;
              rows = preferredRows;
            }
        }

        widths = new int[cols];
        for (int i = 0; i < cols; i += 1){
            widths[i] = 0;
        }

        heights = new int[rows];
        for (int i = 0; i < rows; i += 1){
            heights[i] = 0;
        }

        // Look at the components in groups of cols. Check the size of each cell and record the
        // largest cell per row and per column.
        for (rowNumber = 0; rowNumber < rows; rowNumber += 1) {
            for (columnNumber = 0; columnNumber < cols; columnNumber += 1){
                // Components fill the grid row by row in container order, at index row * cols +
                // column.
                currentCellIndex = rowNumber * cols + columnNumber;

                // The last row may be only partly filled, so the scan stops at the first index
                // past the last component.
                if (currentCellIndex >= ncomponents) {
                    break; // done
                }

                Component c = container.getComponent(rowNumber * cols + columnNumber);

                Dimension d = c.getPreferredSize();
                if (widths[columnNumber] < d.width)
                    widths[columnNumber] = d.width;
                if (heights[rowNumber] < d.height)
                    heights[rowNumber] = d.height;
            }

            // The outer loop stops too, so rows after the last component keep height 0.
            if (currentCellIndex >= ncomponents) {
              break; // done
            }
        }


        // add up the largest width of each column and the largest height of each row
        int width = 0;
        int i = 0;
        for (i = 0; i < cols; i += 1){
           width += widths[i];
        }
        int height = 0;
        for (i = 0; i < rows; i += 1){
           height += heights[i];

        }

        // Gaps come only between cells. Three columns of width 40 with hgap 2 give 124, plus
        // insets.
        return new Dimension(insets.left + insets.right + width + hgap*Math.max(cols - 1, 0),
                insets.top + insets.bottom + height + vgap*Math.max(rows - 1, 0));
    }

    /**
     * Lays out the container argument using this grid layout.
     *
     * @param container the container in which to do the layout.
     */
    public void layoutContainer(Container container) {
        Insets insets = container.getInsets();
        Component c;
        Dimension d;
        String align;
        int x, y;
        int currentCellIndex = 0;
        int offsetx = insets.left;
        int offsety = insets.top;

        int ncomponents = container.getComponentCount();

        int rowHeight;
        int cellWidth;
        int cellHeight;

        Dimension parentDimension = container.getSize();

        int parentWidth = parentDimension.width - insets.left - insets.right;
        int parentHeight = parentDimension.height - insets.top - insets.bottom;

        // now get the prefered layout size for this container
        Dimension prefDim = preferredLayoutSize(container);
        int prefWidth = prefDim.width - insets.left - insets.right;
        int prefHeight = prefDim.height - insets.top - insets.bottom;

        // This must run after preferredLayoutSize, which sets rows, cols, widths and heights. It
        // only adds spare pixels to those arrays, and only when expand is set.
        setDimensions(container, prefDim); // compute height/width for each col/row

        int layoutWidth;
        int layoutHeight;

        // Without expand, the cells keep their preferred total even in a larger container, and
        // globalPlacement positions the grid. When the container is too small, the grid overflows
        // rather than shrinking.
        if (prefWidth > parentWidth)
            layoutWidth = prefWidth; // layout bigger to protect components from being clipped
        else if (expand) {
            layoutWidth = parentWidth;
        }
        else
            layoutWidth = prefWidth; // cells were allocated on preferred size

        if (prefHeight > parentHeight)
            layoutHeight = prefHeight; // layout bigger to protect components from being clipped
        else if (expand) {
            layoutHeight = parentHeight;
        }
        else
            layoutHeight = prefHeight; // cells were allocated on preferred size

        // Compute global adjust
        int globalOffsetx = 0;
        int globalOffsety = 0;

        // When the layout is larger than the parent, the centering terms go negative and the grid
        // overflows on both sides.
        if (globalPlacement.equals("North")) {
            globalOffsetx = insets.left + (parentWidth - layoutWidth) / 2;
            globalOffsety = insets.top ;// for consistency
        } else if (globalPlacement.equals("South")) {
            globalOffsetx = insets.left + (parentWidth - layoutWidth) / 2;
            globalOffsety = insets.top + parentHeight - layoutHeight;
        } else if (globalPlacement.equals("East")) {
            globalOffsetx = insets.left + parentWidth - layoutWidth;
            globalOffsety = insets.top + (parentHeight - layoutHeight) / 2;
        } else if (globalPlacement.equals("West")) {
            globalOffsetx = insets.left;
            globalOffsety = insets.top + (parentHeight - layoutHeight) / 2;
        } else if (globalPlacement.equals("Northeast")) {
            globalOffsetx = insets.left + parentWidth - layoutWidth;
            globalOffsety = insets.top;
        } else if (globalPlacement.equals("Northwest")) {
            globalOffsetx = insets.left;
            globalOffsety = insets.top;
        } else if (globalPlacement.equals("Southeast")) {
            globalOffsetx = insets.left + parentWidth - layoutWidth;
            globalOffsety = insets.top + parentHeight - layoutHeight;
        } else if (globalPlacement.equals("Southwest")) {
            globalOffsetx = insets.left;
            globalOffsety = insets.top + parentHeight - layoutHeight;
        } else {
            // center
            globalOffsetx = insets.left + (parentWidth - layoutWidth) / 2;
             globalOffsety = insets.top + (parentHeight - layoutHeight) / 2;
        }

        y = globalOffsety;

        // x restarts at the grid's left edge for every row. Each column has one width and each row
        // one height, so the cells line up.
        for (int rowNumber = 0; rowNumber < rows; rowNumber += 1) {
            x = globalOffsetx;
            rowHeight = heights[rowNumber];

       for (int columnNumber = 0; columnNumber < cols;
            columnNumber += 1) {
            cellWidth = widths[columnNumber];

            currentCellIndex = rowNumber * cols + columnNumber;

            if (currentCellIndex >= ncomponents) {
              break; // done
            }

            c = container.getComponent(rowNumber * cols + columnNumber);

            d = c.getPreferredSize();

            // Components added without a name string are not in this list, so they are stretched
            // to fill the cell.
            int idx = components.indexOf(c);
            if (idx != -1) {
                align = (String) names.elementAt(idx);
            } else {
                // default is to fill
                align = FILL;
            }

            if (align.equals(FILL)) { // just fill
                c.setBounds(x, y, cellWidth, rowHeight);
            } else if (align.equals(CENTER)) {
                // Each cell is at least as large as the biggest preferred size in its column and
                // row. So d fits the cell, and these offsets are never negative.
                c.setBounds(x + (cellWidth - d.width) / 2, y + (rowHeight - d.height) / 2,
                        d.width, d.height);
            } else if (align.equals(NORTH)) {
                c.setBounds(x + (cellWidth - d.width) / 2, y, d.width, d.height);
            } else if (align.equals(SOUTH)) {
                c.setBounds(x + (cellWidth - d.width) / 2, (y + rowHeight) - d.height, d.width, d.height);
            } else if (align.equals(EAST)) {
                c.setBounds((x + cellWidth) - d.width,
                        y + (rowHeight - d.height) / 2, d.width, d.height);
            } else if (align.equals(WEST)) {
                c.setBounds(x, y + (rowHeight - d.height) / 2, d.width, d.height);
            } else if (align.equals(NORTHEAST)) {
                c.setBounds((x + cellWidth) - d.width, y, d.width, d.height);
            } else if (align.equals(NORTHWEST)) {
                c.setBounds(x, y, d.width, d.height);
            } else if (align.equals(SOUTHEAST)) {
                c.setBounds((x + cellWidth) - d.width, (y + rowHeight) - d.height,
                        d.width, d.height);
            } else if (align.equals(SOUTHWEST)) {
                c.setBounds(x , (y + rowHeight) - d.height,
                        d.width, d.height);
            }
            else if (align.equals(HFILLNORTH)) { // horizontal expand, and north
                c.setBounds(x, y, cellWidth, d.height);
            } else if (align.equals(HFILLSOUTH)) { // horizontal expand, and south
                c.setBounds(x, (y + rowHeight) - d.height, cellWidth, d.height);
            } else if (align.equals(HFILLCENTER)) { // horizontal expand, and center vertically
                c.setBounds(x, y + (rowHeight - d.height) / 2, cellWidth, d.height);
            } else if (align.equals(VFILLEAST)) { // vertical expand, and east
                c.setBounds((x + cellWidth)  - d.width, y , d.width,    rowHeight);
            } else if (align.equals(VFILLWEST)) { // vertical expand, and west
                c.setBounds(x, y, d.width,     rowHeight);
            }
            else { // vertical expand, and center horizontally
              // VFILLCENTER and every unrecognized name land here.
              c.setBounds(x + (cellWidth - d.width) / 2, y,
                    d.width, rowHeight);
            }

                x += cellWidth + hgap;

            }

            y += rowHeight + vgap;

            // Layout stops after the row holding the last component, because later rows are empty.
            if (currentCellIndex >= ncomponents){
              break;
            }
        }
    }

    // When expanding, hands out the spare space one pixel at a time across columns and rows
    private void setDimensions(Container container, Dimension prefDim) {

        Insets insets = container.getInsets();

        int parentWidth = container.getSize().width - insets.left - insets.right;
        int parentHeight = container.getSize().height - insets.top - insets.bottom;

        int prefWidth = prefDim.width - insets.left - insets.right;
        int prefHeight = prefDim.height - insets.top - insets.bottom;

        int parentAdjWidth = parentWidth - (cols - 1) * hgap;
        int parentAdjHeight = parentHeight - (rows - 1) * vgap;

        int prefAdjWidth = prefWidth - (cols - 1) * hgap;
        int prefAdjHeight = prefHeight - (rows - 1) * vgap;

        // The adjusted sizes are computed first, but without expand nothing changes, and widths
        // and heights stay at the preferred maxima.
        if (!expand) return;

        // Spare pixels go one per column in turn, starting from the left. For example, 7 spare
        // pixels over 3 columns add 3, 2 and 2. An empty grid may have no columns to receive them.
        if (parentAdjWidth > prefAdjWidth && cols > 0) {
            int spare = parentAdjWidth - prefAdjWidth;
            while (spare > 0){
            for (int j = 0; j < cols; j += 1){
                widths[j] += 1;
                if (--spare<=0) break;
            }
            }
        }

         // Rows receive their spare pixels the same way, starting with the top row.
         if (parentAdjHeight > prefAdjHeight && rows > 0) {
            int spare = parentAdjHeight - prefAdjHeight;
            while (spare > 0){
            for (int j = 0; j < rows; j += 1){
                heights[j] += 1;
                if (--spare<=0) break;
            }
            }
        }

   }

   /**
     * Calculates the minimum size dimensions for the specified panel given the components
     * in the specified parent container.
     * @param parent the component to be laid out
     */
    public Dimension minimumLayoutSize(Container parent) {
        // The grid never reports a size smaller than its preferred size.
        return preferredLayoutSize(parent);
    }


   /**
     * Removes the specified component from the layout.
     * @param comp the component to be removed
     */
    public void removeLayoutComponent(Component comp) {
        // Only the first entry for the component is removed, together with its name.
        int idx = components.indexOf(comp);
        if (idx != -1) {
            components.removeElementAt(idx);
            names.removeElementAt(idx);
        }

    }


}
