import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Draws up to MAX_SECTIONS pie sections into an off-screen image. Angles are in degrees,
 * counter-clockwise from east.
 */
public class PieChartCanvas extends Canvas
    implements MouseListener, MouseMotionListener {

    final int handle_size = 6;
    static final int MAX_SECTIONS = 9;
    final int naptime = 75;

    static final int DONE_SPINNING = -1;
    /**
     * ActionEvent id fired after a drag; PieChart matches on it.
     */
    static final int CHANGE_ANGLES = -2;

    private ActionListener listener;

    Image im;
    Graphics buf;
    int num_sections = 4;
    Color[] colors = new Color[MAX_SECTIONS];
    String[] color_names = new String[MAX_SECTIONS];
    /**
     * Only the first num_sections entries are used, and they sum to 360.
     */
    double[] angles = new double[MAX_SECTIONS]; // what angle each section is
    int[] exp_probs = new int[MAX_SECTIONS]; // number of times each landed
    double ptr_loc; // pointer position in degrees
    int num_spins; // number of spins
    int iterations;
    int spinner_size;

    boolean dragging;
    int dragged_handle;

    /**
     * n must not exceed MAX_SECTIONS. Sections start equal, 90 degrees each for 4.
     */
    PieChartCanvas(int n) {

        addMouseListener(this);
        addMouseMotionListener(this);

        num_sections = n;
        colors[0] = Color.blue;
        color_names[0] = new String("Blue");
        colors[1] = Color.cyan;
        color_names[1] = new String("Cyan");
        colors[2] = Color.green;
        color_names[2] = new String("Green");
        colors[3] = Color.magenta;
        color_names[3] = new String("Magenta");
        colors[4] = Color.orange;
        color_names[4] = new String("Orange");
        colors[5] = Color.pink;
        color_names[5] = new String("Pink");
        colors[6] = Color.red;
        color_names[6] = new String("Red");
        colors[7] = Color.white;
        color_names[7] = new String("White");
        colors[8] = Color.yellow;
        color_names[8] = new String("Yellow");
        num_spins = 0;
        ptr_loc = 0.0;

        // number of sections to start with
        for (int i = 0; i < num_sections; i++) {
            angles[i] = 360.0 / num_sections; // all sections same to start w/
            exp_probs[i] = 0;
        }

        repaint();
    }

    public void addActionListener(ActionListener l) {
        listener = AWTEventMulticaster.add(listener, l);
    }

    public void removeActionListener(ActionListener l) {
        listener = AWTEventMulticaster.remove(listener, l);
    }

    private void fireActionEvent(ActionEvent ae) {
        if (listener != null) {
            listener.actionPerformed(ae);
        }
    }

    /**
     * Call this only after setSize. A 306-pixel canvas gives a 300-pixel circle, leaving room for
     * the handles at the rim. Every drawing method needs buf, which is set here.
     */
    public void initGrafBuf(Image im) { // call after the canvas has been sized

        spinner_size = this.getSize().width - handle_size;

        this.im = im;
        buf = (this.im).getGraphics();

        this.draw_sects();
        repaint();
    }

    // these instance functions are all zero based
    public String get_section_name() {
        // Returns the first section whose end angle reaches ptr_loc, so a pointer exactly on a
        // boundary belongs to the earlier section. With four 90-degree sections, 90 gives Blue.
        // Past the running total, "Error" is returned.
        double run_ang = 0.0;
        for (int i = 0; i < num_sections; i++) {
            run_ang += angles[i];
            if (ptr_loc <= run_ang) {
                return color_names[i];
            }
        }
        return "Error";
    }

    /**
     * Same lookup, returning a zero-based index, or -1 past the total.
     */
    public int get_section_num() {
        double run_ang = 0.0;
        for (int i = 0; i < num_sections; i++) {
            run_ang += angles[i];
            if (ptr_loc <= run_ang) {
                return i;
            }
        }
        return -1;
    }

    public int get_num_sects() {
        return num_sections;
    }
    // returns a probability between 0 and 1 for a section

    public double get_prob(int i) {
        return angles[i] / 360.0;
    }

    public double get_angle(int i) {
        return angles[i];
    }

    public String get_color(int i) {
        return color_names[i];
    }

    public int get_num_spins(int i) {
        return exp_probs[i];
    }

    public int get_num_spins() {
        return num_spins;
    }

    /**
     * Same adjustment as set_prob but without redrawing. It uses a 3-degree threshold both for the
     * change and for the neighbour's minimum.
     */
    public void set_prob_noredraw(int slice, double new_angle) {

        // gotta have only 9 sections
        if (slice >= MAX_SECTIONS) {
            return;
        }

        // gotta have at least 2 sections
        if (num_sections == 1) {
            return;
        }

        int the_other_sector;

        // compute the dif the old and new positions
        double d_angle = new_angle - angles[slice];
        if (Math.abs(d_angle) < 3) {
            return; // ignore changes smaller than 3 deg
        }
        // whenever one sector grows / shrinks, its neighbour shrinks / grows
        // by exactly the same angle
        if (slice == num_sections - 1) {
            the_other_sector = slice - 1;
        }
        else {
            the_other_sector = slice + 1;
        }

        // can't allow the other sector to become too small
        if ( (angles[the_other_sector] - d_angle < 3)) {
            return;
        }

        // other sector can't be too big
        if ( (angles[the_other_sector] -
              d_angle > angles[the_other_sector] + angles[slice] - 1)) {
            return;
        }

        angles[the_other_sector] = angles[the_other_sector] - d_angle;
        angles[slice] = angles[slice] + d_angle;

    }

    /**
     * Copies the first num_sections values without checks. Callers must pass at least that many,
     * summing to 360.
     */
    public void set_prob_all(double[] new_angles) {
        for (int i = 0; i < num_sections; i++) {
            angles[i] = new_angles[i];
        }

        draw_sects();
        repaint();
    }

    /**
     * Despite its name, set_prob takes the new angle in degrees. Returns true only when the angles
     * changed and were redrawn.
     */
    public boolean set_prob(int slice, double new_angle) {

        // gotta have only 9 sections
        if (slice >= MAX_SECTIONS) {
            return false;
        }
        // gotta have at least 2 sections
        if (num_sections == 1) {
            return false;
        }

        // Neighbour rule: the last section trades with the one before it, every other section with
        // the one after. The total therefore stays 360; for example, section 1 growing by 10
        // shrinks section 2 by 10.
        int the_other_sector;

        // compute the dif the old and new positions
        double d_angle = new_angle - angles[slice];
        if (Math.abs(d_angle) < .001) {
            return false; // no real change
        }
        // small changes are rounded up to a full degree
        if (Math.abs(d_angle) < .999) {
            // One slider unit therefore always moves a full degree: 0.4 becomes 1.0, and -0.6
            // becomes -1.0.
            d_angle = (d_angle > 0) ? 1.0 : -1.0;
        }
        // whenever one sector grows / shrinks, its neighbour shrinks / grows
        // by exactly the same angle
        if (slice == num_sections - 1) {
            the_other_sector = slice - 1;
        }
        else {
            the_other_sector = slice + 1;
        }

        // can't allow the other sector to become too small
        if ( (angles[the_other_sector] - d_angle < 1)) {
            return false;
        }

        // other sector can't be too big
        if ( (angles[the_other_sector] -
              d_angle > angles[the_other_sector] + angles[slice] - 1)) {
            return false;
        }

        // The two checks above keep each of the pair at 1 degree or more. With 20 degrees in this
        // section, a change of -19.5 is refused.
        angles[the_other_sector] = angles[the_other_sector] - d_angle;

        angles[slice] = angles[slice] + d_angle;

        draw_sects();
        repaint();
        return true;
    }

    /**
     * Zero before any spin, which avoids dividing by zero.
     */
    public double get_exp_prob(int sect) {
        if (num_spins == 0) {
            return 0;
        }
        else {
            return ( (double) exp_probs[sect]) / num_spins;
        }
    }

    public void clear_exp() {
        for (int i = 0; i < num_sections; i++) {
            exp_probs[i] = 0;
        }
        num_spins = 0;
    }

    // returns true if capable of adding a section
    public boolean add_section() {

        if (num_sections >= MAX_SECTIONS) {
            return false; // already have maximum possible sections
        }

        double sum_angles = 0;

        // increment number of sections
        num_sections = num_sections + 1;

        // reset all angles to be equal
        for(int i = 0; i < num_sections; i++){
            // Adding a section resets every section to an equal share; going from 4 to 5 gives 72
            // degrees each.
            angles[i] = 360.0/num_sections;
        }

        draw_sects();
        repaint();

        return true;
    }

    // returns true if capable of removing a section
    public boolean remove_section() {

        // do not allow fewer than 1 sector
        if (num_sections <= 1) {
            return false; // already have minimum possible sections
        }

        double sum_angles = 0;

        // decrement number of sections
        num_sections = num_sections - 1;

        // Going from 5 to 4 gives 90 degrees each. At least one section always remains.
        for(int i = 0; i < num_sections; i++){
            angles[i] = 360.0/num_sections;
        }

        draw_sects();
        repaint();

        return true;
    }

    public void mouseClicked(MouseEvent me) {}

    public void mouseEntered(MouseEvent me) {}

    public void mouseExited(MouseEvent me) {}

    /**
     * Handle i sits where section i starts. The handle at 0 degrees is never tested, so section 0
     * always starts at east. A hit drags section i-1, the one ending at that handle, and the first
     * handle within handle_size wins.
     */
    public void mousePressed(MouseEvent me) {

        double run_ang = angles[0];

        for (int i = 1; i < num_sections; i++) {

            int handle_x = (int) Math.
                               round(spinner_size / 2.0 +
                                     (spinner_size / 2.0 * dcos(run_ang)));
            int handle_y = (int) Math.
                               round(spinner_size / 2.0 -
                                     (spinner_size / 2.0 * dsin(run_ang)));

            // grab the handle if the press is close enough to it
            if (Math.abs(me.getX() - handle_x) <= handle_size &&
                Math.abs(me.getY() - handle_y) <= handle_size) {
                dragged_handle = i - 1;
                dragging = true;
                break;
            }
            run_ang = run_ang + angles[i];
        }
    }

    public void mouseReleased(MouseEvent me) {

        // Cleared so that later drags move nothing until a new press hits a handle.
        dragging = false;
        dragged_handle = -1;

    }

    public void mouseMoved(MouseEvent me) {}

    /**
     * Angles are measured from the canvas centre, which is 153 for a 306-wide canvas and matches
     * the circle's centre. y is flipped so that up counts as positive.
     */
    public void mouseDragged(MouseEvent me) {
        if (dragging) {

            if (dragged_handle < 0) {
                return;
            }

            // dragged handle is now the sector to left (-) of the knob

            int x_delta = me.getX() - (int) Math.round(getSize().width / 2.0);

            // need to flip y to measure UP as positive
            int y_delta = (int) Math.round(getSize().height / 2.0) - me.getY();
            double run_ang = 0;
            for (int i = 0; i < dragged_handle; i++) {
                run_ang = run_ang + angles[i];
            }

            double new_angle = Math.atan2(y_delta, x_delta);

            // Math.atan2  ranges from -Pi to Pi
            if (new_angle < 0) { // go counter-clockwise from 0=east to 360=east
                // Maps atan2's range of -pi..pi to 0..2pi. A point straight below the centre goes
                // from -pi/2 to 3pi/2, which is 270 degrees.
                new_angle += 2 * Math.PI;
            }
            // convert radians to degrees
            new_angle *= 180 / Math.PI;

            // The cursor angle, rounded to a whole degree, minus the start of the dragged section
            // gives that section's new width. A section starting at 90 with the cursor at 180 gets
            // a width of 90.
            new_angle = Math.round(new_angle) - run_ang;

            // Listeners are notified next whether or not set_prob accepted the change, so they
            // always resync with the stored angles.
            set_prob(dragged_handle, new_angle);

            // notify listeners that the angles have changed
            fireActionEvent(new ActionEvent(this, CHANGE_ANGLES, null));

            return;

        }
    }

    public void draw_sects() {

        double run_ang;

        // erase bkgd with white square
        buf.setColor(Color.white);
        buf.fillRect(0, 0, this.getSize().width, this.getSize().height);

        // draw section of pie chart
        run_ang = 0.0;
        for (int i = 0; i < num_sections; i++) {
            // The arc box starts at 3, half of handle_size, so the handles drawn below straddle
            // the rim.
            buf.setColor(colors[i]);

            // Java draws arcs counter-clockwise with 3 o'clock == 0, 12 o'clock == 90
            buf.fillArc(3, 3, spinner_size, spinner_size,
                        (int) Math.round(run_ang + 0),
                        (int) (Math.round(run_ang + angles[i]) - Math.round(run_ang)));

            run_ang += angles[i];
        }

        buf.setColor(Color.black);
        buf.drawOval(3, 3, spinner_size, spinner_size);

        // draw handles
        buf.setColor(Color.black);
        run_ang = 0.0;

        for (int i = 0; i < num_sections; i++) {

            // The handle's top-left corner is placed on a circle of radius 150 around (150,150),
            // so the 6-pixel handle is centred on the rim drawn around (153,153). At 0 degrees it
            // spans 300..306, centred at 303 = 153 + 150.
            buf.fillArc((int) Math.round(spinner_size / 2.0 +
                                         (spinner_size / 2.0 * dcos(run_ang))),
                        (int) Math.round(spinner_size / 2.0 -
                                         (spinner_size / 2.0 * dsin(run_ang))),
                        handle_size, handle_size, 0, 360);

            run_ang += angles[i];
        }

        // mark the fixed starting handle in white
        buf.setColor(Color.white);
        // Marks the fixed handle at 0 degrees, which mousePressed never grabs.
        buf.fillArc( (int) Math.round(spinner_size / 2.0 +
                                      (spinner_size / 2.0 * dcos(0))),
                    (int) Math.round(spinner_size / 2.0 -
                                     (spinner_size / 2.0 * dsin(0))),
                    handle_size, handle_size, 0, 360);

    }

    /**
     * Skips AWT's default background clear before painting. The image already holds the whole
     * picture, so clearing would only cause flicker.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        g.drawImage(im, 0, 0, this);
    }

    // trig funcs that operate on degrees not radians
    public double dcos(double deg) {
        return Math.cos(deg * Math.PI / 180.0);
    }

    public double dsin(double deg) {
        return Math.sin(deg * Math.PI / 180.0);
    }

}
