/*
 * Shows a pie chart of up to nine coloured sections and lets the user size them by dragging
 * handles on the PieChartCanvas, moving one slider per section, or typing percentages or fractions
 * and pressing Update Chart. The canvas holds each section's angle in degrees. After every change
 * this class copies those angles back into the sliders and number boxes through updateReadout. The
 * +1 and -1 buttons change the section count, which resets all angles to equal and rebuilds the
 * grid of controls. The static mode picks percent or fraction display, and init must run first
 * because it creates every widget the handlers touch.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Event;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Vector;

import org.peltara.gui11.MenuCreator;
import org.peltara.gui11.MsgWindow;
import org.peltara.gui11.NumInput;
import org.peltara.gui11.PeltaraApplicationFrame;
import org.peltara.gui11.PeltaraCopyright;
import org.peltara.gui11.TextCanvas;
import org.peltara.io.ResourceRetriever;
import org.peltara.layout.PeltaraGridLayout;
import org.peltara.layout.PeltaraHorizontalLayout;
import org.peltara.layout.PeltaraVerticalLayout;
import org.peltara.math11.Fraction;
import org.peltara.math11.SMath;

public class PieChart extends Applet implements ActionListener,
        ItemListener, AdjustmentListener {

    /**
     * The canvas is chart_size plus handle_size on each side so handles drawn at the rim are not
     * clipped. Sliders run 0 to 360, so a slider value is an angle in degrees.
     */
    public static final int SLIDERWIDTH = 200, LABELWIDTH = 90, SB_PAGE = 10,
            chart_size = 300, handle_size = 6,
            SB_START_ROW = 10;

    public static final int SIGFIG = 2;

    private static final int PERCENTAGE = 0, FRACTION = 1;

    /**
     * Static, so the chosen display mode is shared by every instance and kept across re-inits.
     */
    private static int mode = PERCENTAGE;

    private static boolean isApplication = false;

    /**
     * Filled either by main or by init. getParameter reads from it, so it must be non-null before
     * init asks for num_sects.
     */
    private static Hashtable parameters;

    /**
     * Section counts from 1 to 9 for which 360 divided by the count is not a whole number;
     * updateReadout multiplies these together to scale fractions.
     */
    private int[] ODD_DIVIDERS;

    int num_sects;

    PieChartCanvas piechart;

    Image chart_image;

    TextCanvas lnumsects;

    Panel pBottom;

    Button bplusone, bminusone;

    TextCanvas[] lColors;

    NumInput[] niPercentages;

    CheckboxGroup cbgMode;

    Checkbox cbPercentageMode, cbFractionMode;

    Button bGetPercentages;

    TextCanvas[] lPercentages;

    Scrollbar[] sbPercentages;

    MsgWindow msg;

    public void init() {

        if (parameters == null)
            parameters = ResourceRetriever.getParameters(this);

        if (parameters == null)
            System.exit(1);

        // section counts that do not divide 360 evenly
        Vector oddCounts = new Vector();

        // Tracing 1 to 9, only 360/7 (about 51.43) is non-integral, so ODD_DIVIDERS ends up as
        // {7}.
        for (int i = 1; i <= 9; i++) {
            double x = 360.0 / i;
            if (Math.abs(x - Math.round(x)) > .000001) { // then it's not integral
                oddCounts.addElement(new Integer(i));
            }
        }

        ODD_DIVIDERS = new int[oddCounts.size()];

        for (int i = 0; i < ODD_DIVIDERS.length; i++) {
            ODD_DIVIDERS[i] = ((Integer)oddCounts.elementAt(i)).intValue();
        }

        setBackground(Color.white);

        // find out how many sections the user wants
        num_sects = 4;
        if (getParameter("num_sects") != null) {
            num_sects = (new Integer(getParameter("num_sects")))
                    .intValue();
        }

        piechart = new PieChartCanvas(num_sects);
        piechart.addActionListener(this);

        // The canvas must be sized before initGrafBuf, which derives the pie diameter from the
        // canvas width minus handle_size (306 - 6 = 300).
        piechart.setSize(chart_size + handle_size, chart_size + handle_size);
        chart_image = createImage(chart_size + handle_size, chart_size + handle_size);
        piechart.initGrafBuf(chart_image);

        lnumsects = new TextCanvas("Number of Sections: "
                + piechart.get_num_sects(), 150, 30, Label.LEFT);

        bplusone = new Button("+1");
        bplusone.addActionListener(this);

        bminusone = new Button("-1");
        bminusone.addActionListener(this);

        cbgMode = new CheckboxGroup();

        cbPercentageMode = new Checkbox("Use percentages", cbgMode,
                                        mode == PERCENTAGE);
        cbFractionMode = new Checkbox("Use fractions", cbgMode, mode == FRACTION);

        cbPercentageMode.addItemListener(this);
        cbFractionMode.addItemListener(this);

        // Widgets are created for all MAX_SECTIONS rows up front. Only the first num_sects rows
        // are placed in the panel, so adding a section just shows an existing row.
        lColors = new TextCanvas[PieChartCanvas.MAX_SECTIONS];
        lPercentages = new TextCanvas[PieChartCanvas.MAX_SECTIONS];
        niPercentages = new NumInput[PieChartCanvas.MAX_SECTIONS];

        bGetPercentages = new Button("Update Chart");
        bGetPercentages.addActionListener(this);

        lPercentages = new TextCanvas[PieChartCanvas.MAX_SECTIONS];
        sbPercentages = new Scrollbar[PieChartCanvas.MAX_SECTIONS];

        for (int i = 0; i < PieChartCanvas.MAX_SECTIONS; i++) {

            lColors[i] = new TextCanvas(piechart.get_color(i), LABELWIDTH, 30,
                                        Label.CENTER);
            // slider = (int)(360 * prob)
            sbPercentages[i] = new Scrollbar(Scrollbar.HORIZONTAL, (int)Math.
                    round(360 * piechart.get_prob(i)), SB_PAGE, 0, 360);

            sbPercentages[i].addAdjustmentListener(this);

            // Converts degrees to percent for the box, so 90 shows as 25.
            niPercentages[i] = new NumInput(SMath.round(sbPercentages[i].getValue() *
                    100.0 / 360.0, SIGFIG), 5, NumInput.POSDOUBLE);

            lPercentages[i] = new TextCanvas("%", 20, 30, Label.LEFT);

        }

       // Links the inputs into a ring: with 4 sections, box 3's next is box i % 4 = 0.
       for (int i = 1; i <= num_sects; i++) {
            niPercentages[i - 1].setNext(niPercentages[i % num_sects]);
        }

        // build up panel of stacks and of flow grids of stuff
        // ****************************************************************

        setLayout(new PeltaraVerticalLayout("North"));

        add("Center", piechart);

        add("Center", pBottom = buildBottomPanel());
        updateReadout();
    }

    /**
     * Builds the controls from the current section count: a grid with num_sects rows of colour
     * name, slider, number box and unit label. set_num_sects discards and rebuilds it whenever the
     * count changes.
     */
    private Panel buildBottomPanel() {

        // buttons and mode selection
        Panel psouth = new Panel(new PeltaraVerticalLayout("Center"));
        psouth.add("Left", bGetPercentages);

        Panel pbboth = new Panel(new PeltaraGridLayout(2,1));
        pbboth.add("Center", bplusone);
        pbboth.add("Center", bminusone);

        Panel pLHS = new Panel(new PeltaraHorizontalLayout("North"));

        pLHS.add("West", lnumsects);
        pLHS.add("East", pbboth);

        psouth.add("Center", pLHS);

        psouth.add("Left", cbPercentageMode);
        psouth.add("Left", cbFractionMode);

        Panel pGrid = new Panel(new PeltaraGridLayout(piechart.get_num_sects(), 4));

        for (int i = 0; i < piechart.get_num_sects(); i++) {
            pGrid.add("Center", lColors[i]);

            Panel p = new Panel(new PeltaraVerticalLayout("North"));

            p.add("Center", new TextCanvas("", SLIDERWIDTH, 2,
                    Label.RIGHT));

            p.add("Fill", sbPercentages[i]);
            pGrid.add("Center", p);
            pGrid.add("Center", niPercentages[i]);
            pGrid.add("Center", lPercentages[i]);
        }

        Panel pUpper = new Panel(new PeltaraHorizontalLayout("North"));
        pUpper.add("Top", psouth);
        pUpper.add("Top", pGrid);

        Panel pAll = new Panel(new PeltaraVerticalLayout("North"));

        pAll.add("Center", pUpper);

        pAll.add("Center", new PeltaraCopyright(this));

        return pAll;
    }

    public void actionPerformed(ActionEvent ae) {

        // In application mode the exit menu's events are consumed here before any other check.
        if (isApplication && org.peltara.gui11.MenuCreator.processExitEvent(ae))
            return;

        // Reads every visible box as a percentage (fractions are scaled by 100), validates the
        // set, then converts to degrees. For example, 25% becomes 360 * 25 / 100 = 90 degrees.
        if (ae.getSource() == bGetPercentages) {
            // then input in boxes is in percentages or fractions, so convert:

            double[] tocheck = new double[num_sects];
            double[] tocheckangles = new double[num_sects];

            double sum = 0;

            for (int i = 0; i < num_sects; i++) {

                try {
                    if (mode == PERCENTAGE) {
                        tocheck[i] = niPercentages[i].getDouble();
                    }
                    else {
                        tocheck[i] = niPercentages[i].getFraction().
                                returnDecimal() *
                                100;
                    }
                }
                catch (java.lang.NumberFormatException nfe) {

                    oops("Error",
                         "I did not understand one of the numbers you typed. Please check your input and try again.");
                    // Nothing has been changed yet, so aborting leaves the chart as it was.
                    return; // a[i] is not a number.
                }

                sum = sum + tocheck[i];
            }

            // (int) Math.round(sum) needed because sum is frequently 99.99999999
            if ( (int) Math.round(sum) != 100) { // is sum = 100% ?
                if (mode == PERCENTAGE) {

                    oops("Error",
                         "The percentages you enter must add up to 100!  Please check your input and try again.");
                }
                else {

                    oops("Error",
                         "The fractions you enter must add up to 1!  Please check your input and try again.");
                }
                return;
            }

            // Positivity is checked only after the sum test, so a sum error is reported first.
            for (int i = 0; i < num_sects; i++) {
                if (tocheck[i] <= 0) {

                    if (mode == PERCENTAGE) {
                        oops("Error",
                             "All percentages must be positive.  Please check your input and try again.");
                    }
                    else {
                        oops("Error",
                             "All fractions must be positive.  Please check your input and try again.");

                    }
                    return; // found a non-positive value, abort
                }
            }

            // ok, input is valid, so go ahead...

            for (int i = 0; i < num_sects; i++) {
                tocheckangles[i] = 360.0 * tocheck[i] / 100;
            }
            // Replaces all angles at once and redraws; updateReadout then reformats the boxes and
            // moves the sliders to match.
            piechart.set_prob_all(tocheckangles);
            updateReadout();
        } // end if getsource is bGetPercentages
        else if (ae.getSource() == bplusone) {
            // The count stays between 1 and MAX_SECTIONS. set_num_sects resets every section to an
            // equal share, so the user's sizes are lost.
            if (num_sects == piechart.MAX_SECTIONS) {
                return;
            }
            this.set_num_sects(num_sects + 1);
            lnumsects.setText("Number of Sections: " +
                              piechart.get_num_sects());
        } //end increment
        else if (ae.getSource() == bminusone) {
            if (num_sects == 1) {
                return;
            }

            this.set_num_sects(num_sects - 1);
            lnumsects.setText("Number of Sections: " +
                              piechart.get_num_sects());
        } //end decrement
        else if (ae.getID() == PieChartCanvas.CHANGE_ANGLES) {
            // someone dragged one of the handles on the chart
            updateReadout();

        } // end if id == CHANGE_ANGLES

    }

    public void itemStateChanged(ItemEvent ie) {
        if (!(ie.getSource() == cbPercentageMode ||
              ie.getSource() == cbFractionMode)) {
            return;
        }

        int newMode = (cbPercentageMode.getState()) ? PERCENTAGE : FRACTION;

        if (mode == newMode) {
            return; // no change
        }

        mode = newMode;

        // All MAX_SECTIONS boxes are switched, not just the visible ones, so rows shown later
        // already use the new input type.
        for (int k = 0; k < niPercentages.length; k++) {
            if (mode == PERCENTAGE) {
                niPercentages[k].setType(NumInput.POSDOUBLE);
                lPercentages[k].setText("%");
            }
            else { // mode == FRACTION
                niPercentages[k].setType(NumInput.FRACTION);
                // Blank text replaces the percent sign in fraction mode.
                lPercentages[k].setText("   ");
            }
        }

        updateReadout();
    }

    public void adjustmentValueChanged(AdjustmentEvent ae) {
        if (! (ae.getSource() instanceof Scrollbar) ||
            !
            (ae.getID() == Event.SCROLL_LINE_DOWN ||
             ae.getID() == Event.SCROLL_ABSOLUTE || ae.getID() == AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED ||
             ae.getID() == Event.SCROLL_PAGE_DOWN ||
             ae.getID() == Event.SCROLL_PAGE_UP)
            ) {
            return;
        }

        // The slider value is in degrees, which is what set_prob expects. set_prob grows or
        // shrinks the matching section and takes the difference from its next neighbour, or from
        // the previous one for the last section.
        for (int i = 0; i < num_sects; i++) {
            if (sbPercentages[i] == ae.getSource()) {
                piechart.set_prob(i, sbPercentages[i].getValue());
            }
        }

        // If set_prob refused the change, for example because the neighbour would fall below 1
        // degree, this snaps the slider back to the actual angle.
        updateReadout();
    }

    /**
     * add_section and remove_section change the count by exactly one and make all angles equal, so
     * num must differ from num_sects by one for the two counts to agree; the buttons always pass
     * plus or minus one.
     */
    public void set_num_sects(int num) {

        if ( (num == num_sects) || (num <= 0)) {
            return;
        }

        if (num > num_sects) {
            piechart.add_section();
        }
        else {
            piechart.remove_section();
        }

        // now rebuild the panel with everything in it
        num_sects = num;
        // The grid's row count is fixed when it is built, so the whole bottom panel is replaced
        // and then validated to lay it out again.
        pBottom.setVisible(false);
        remove(pBottom);
        add("Center", pBottom = buildBottomPanel());
        pBottom.setVisible(true);

        this.updateReadout();
        this.validate();

        // Rebuilds the ring of next links for the new count.
        for (int i = 1; i <= num_sects; i++) {
            niPercentages[i - 1].setNext(niPercentages[i % num_sects]);
        }
    }

    /**
     * Writes each visible section's share into its box in the current notation and moves its
     * slider to the section's angle.
     */
    public void updateReadout() {

        // scale so that angles of evenly split sections stay integral
        int multiplier = 1;

        // With ODD_DIVIDERS = {7} the multiplier is 7. Seven equal sections of 51.43 degrees then
        // give round(51.43 * 7) = 360 over 2520, which reduces to 1/7 instead of a rounded
        // approximation; 90 degrees gives 630/2520 = 1/4.
        for (int k = 0; k < ODD_DIVIDERS.length; k++) {
            multiplier = multiplier * ODD_DIVIDERS[k];
        }

        for (int k = 0; k < piechart.get_num_sects(); k++) {

            if (mode == PERCENTAGE)
                niPercentages[k].setText(SMath.round(piechart.get_prob(k) *
                        100.0, SIGFIG));
            else { // show fractions
                Fraction frac = new Fraction( (int) Math.round(piechart.get_angle(k) *
                        multiplier), 360 *
                                     multiplier);

                frac.reduce();

                niPercentages[k].setText(frac.toString());
            }

            // Also keeps sliders in step after drags, typed input and section resets.
            sbPercentages[k].setValue( (int) Math.round(360 *
                    piechart.get_prob(k)));
        }

    } // end updateReadout()

    /**
     * Only one message window exists at a time; a message raised while one is showing is dropped.
     */
    private void oops(String sTitle, String sInfo) {
        if (msg == null || !msg.isShowing()) {

            msg = new MsgWindow(MsgWindow.getFrame(getParent()), sTitle, sInfo);

            msg.setVisible(true);
        }
    }

    /**
     * Overridden so parameters come from the shared table in both applet and application runs.
     */
    public String getParameter(String key) {
        return (String)parameters.get(key);

    }

    /**
     * Sets isApplication and fills parameters before the frame is built, so a later init call
     * finds the table already set and skips its own lookup.
     */
    public static void main(String[] args) {

        isApplication = true;

        PieChart pieChart = new PieChart();

        PeltaraApplicationFrame frame = new PeltaraApplicationFrame(parameters =
                ResourceRetriever.getParameters(pieChart), pieChart,
                MenuCreator.createOnlyExitMenu(pieChart));

        frame.validate();
    }

}
