/*
 * Each test starts the program through PieChart.main, takes the showing frame and the PieChart in
 * it, drives it by dispatching synthetic AWT events on the event thread, and checks the boxes'
 * text and the sections' angles through boxes and angles. Error windows are read and closed by
 * message. close puts the mode back to percentages and disposes every window, so the next test
 * finds only its own frame. The exit test runs this class's main in a child JVM, because choosing
 * Exit ends the whole process.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.peltara.gui11.MenuCreator;

/**
 * Drives PieChart as main builds it, one test per job of issue 2. Needs a display (xvfb-run).
 */
public class PieChartTest {

    private Frame frame;
    private PieChart pc;

    @Before
    public void start() {
        PieChart.main(new String[0]);
        frame = showingFrame(null);
        // The frame's first component is expected to be the PieChart itself; the cast fails
        // otherwise.
        pc = (PieChart) frame.getComponent(0);
    }

    @After
    public void close() throws Exception {
        select(pc.cbPercentageMode); // the mode is static, shared by later tests
        // Disposed frames stay in Frame.getFrames but no longer show, so the next start's
        // showingFrame skips them.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void startShowsChartMenuAndEqualSections() throws Exception {
        assertEquals("Exit", frame.getMenuBar().getMenu(0).getItem(0).getLabel());
        assertTrue(pc.piechart.isShowing() && pc.piechart.getWidth() == 306);
        // Four equal sections show 25.00 each, with two decimals.
        assertArrayEquals(new String[] {"25.00", "25.00", "25.00", "25.00"}, boxes());

        // num_sects=7 from a parameter file ahead of the program's on the class path
        File dir = Files.createTempDirectory("pie").toFile();
        Files.write(new File(dir, "PieChart.properties").toPath(), "num_sects=7\n".getBytes());
        URL classes = PieChart.class.getProtectionDomain().getCodeSource().getLocation();
        // The temporary directory comes first, so its PieChart.properties is found before the
        // program's own; with the platform loader as parent, PieChart is loaded anew from these
        // URLs and its statics are not shared with pc's.
        ClassLoader cl = new URLClassLoader(new URL[] {dir.toURI().toURL(), classes},
                                            ClassLoader.getPlatformClassLoader());
        cl.loadClass("PieChart").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        // The new program's frame is the showing frame other than the first.
        Frame f7 = showingFrame(frame);
        List<TextField> fields = find(f7, TextField.class);
        assertEquals(7, fields.size());
        for (TextField t : fields) {
            // 100 / 7 = 14.2857..., shown as 14.29.
            assertEquals("14.29", t.getText());
        }
        Button update = find(f7, Button.class).get(0);
        assertEquals("Update Chart", update.getLabel());
        click(update);
        // Update Chart with the untouched values must open no error window.
        assertNull(message());

        // every pixel on a circle inside the chart is coloured: no white slivers between arcs
        Component chart = find(f7, java.awt.Canvas.class).get(0);
        // getRGB on TYPE_INT_RGB reports an opaque alpha, so a white pixel reads as 0xffffffff.
        BufferedImage img = new BufferedImage(306, 306, BufferedImage.TYPE_INT_RGB);
        chart.paint(img.getGraphics());
        // Points at radius 100 about the centre (153, 153), every quarter degree; y is subtracted
        // because screen y grows downward, so 90 degrees gives (153, 53).
        for (double a = 0; a < 360; a += .25) {
            int x = (int) (153 + 100 * Math.cos(Math.toRadians(a)));
            int y = (int) (153 - 100 * Math.sin(Math.toRadians(a)));
            assertNotEquals("white at " + a, 0xffffffff, img.getRGB(x, y));
        }
    }

    @Test
    public void dragHandleMovesBothSections() throws Exception {
        PieChartCanvas c = pc.piechart;
        // handle 1 sits at 90 degrees, the top of the circle; drag it to 135 degrees
        send(c, new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 150, 0, 1, false));
        // (53, 53) lies 100 left of and 100 above the centre, which is 135 degrees.
        send(c, new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 53, 53,
                               0, false));
        send(c, new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 53, 53, 1, false));
        // Section 0 grows by 45 and section 1 loses the same 45; 135/360 is 37.50 percent and
        // 45/360 is 12.50.
        assertArrayEquals(new double[] {135, 45, 90, 90}, angles(), 1e-9);
        assertArrayEquals(new String[] {"37.50", "12.50", "25.00", "25.00"}, boxes());
        // The scrollbars hold each section's angle in degrees.
        assertEquals(135, pc.sbPercentages[0].getValue());
        assertEquals(45, pc.sbPercentages[1].getValue());
    }

    @Test
    public void sliderMovesSectionAndNeighbour() throws Exception {
        // Section 1 gains 30 degrees taken from section 2, 90 to 60; 120/360 is 33.33 percent and
        // 60/360 is 16.67.
        slide(pc.sbPercentages[1], 120);
        assertArrayEquals(new double[] {90, 120, 60, 90}, angles(), 1e-9);
        assertArrayEquals(new String[] {"25.00", "33.33", "16.67", "25.00"}, boxes());
        // the last section trades with the one before it
        slide(pc.sbPercentages[3], 30);
        // Section 3 drops from 90 to 30 and its 60 degrees go to section 2, 60 to 120; the total
        // stays 360.
        assertArrayEquals(new double[] {90, 120, 120, 30}, angles(), 1e-9);
        assertEquals(120, pc.sbPercentages[2].getValue());
    }

    @Test
    public void updateChartSetsTypedValuesOrRefusesThem() throws Exception {
        type("40", "30", "20", "10");
        assertNull(message());
        // Each percentage times 3.6 gives its angle: 40 gives 144.
        assertArrayEquals(new double[] {144, 108, 72, 36}, angles(), 1e-9);

        // A non-number, a total of 110, and a zero entry that still sums to 100; each must leave
        // the chart as it was.
        String[][] bad = {{"4x", "30", "20", "10"}, {"50", "30", "20", "10"}, {"0", "50", "40", "10"}};
        String[] msgs = {"I did not understand", "The percentages you enter must add up to 100",
                         "All percentages must be positive"};
        for (int i = 0; i < bad.length; i++) {
            type(bad[i]);
            assertTrue(message().startsWith(msgs[i]));
            assertArrayEquals(new double[] {144, 108, 72, 36}, angles(), 1e-9);
        }
    }

    @Test
    public void plusAndMinusChangeCountWithinOneToNine() throws Exception {
        // Sections are made unequal first, so the next check shows that adding one resets all to
        // equal shares.
        slide(pc.sbPercentages[0], 120);
        click(pc.bplusone);
        assertArrayEquals(new String[] {"20.00", "20.00", "20.00", "20.00", "20.00"}, boxes());
        // The boxes' container holds four components per section, so five sections give 20.
        assertEquals(5 * 4, pc.niPercentages[0].getParent().getComponentCount());
        // From five, five more clicks would reach ten, but the count stops at nine; then nine
        // minus clicks would reach zero but stop at one.
        for (int i = 0; i < 5; i++) {
            click(pc.bplusone);
        }
        assertEquals(9, pc.piechart.get_num_sects());
        for (int i = 0; i < 9; i++) {
            click(pc.bminusone);
        }
        assertEquals(1, pc.num_sects);
        assertArrayEquals(new String[] {"100.00"}, boxes());
        assertEquals(4, pc.niPercentages[0].getParent().getComponentCount());
    }

    @Test
    public void fractionModeShowsAndAcceptsFractions() throws Exception {
        select(pc.cbFractionMode);
        assertArrayEquals(new String[] {"1/4", "1/4", "1/4", "1/4"}, boxes());
        type("1/2", "1/4", "1/8", "1/8");
        assertNull(message());
        // 1/2, 1/4 and 1/8 of 360 give 180, 90 and 45.
        assertArrayEquals(new double[] {180, 90, 45, 45}, angles(), 1e-9);
        // These sum to 9/8, which is refused.
        type("1/2", "1/4", "1/8", "1/4");
        assertTrue(message().startsWith("The fractions you enter must add up to 1"));
        // Three clicks from four give seven equal sections, each 1/7, shown back in percentage
        // mode as 14.29.
        for (int i = 0; i < 3; i++) {
            click(pc.bplusone);
        }
        assertEquals("1/7", boxes()[6]);
        select(pc.cbPercentageMode);
        assertEquals("14.29", boxes()[6]);
    }

    @Test
    public void enterMovesFocusAndExitIsWired() throws Exception {
        TextField last = pc.niPercentages[3];
        // Focus changes arrive asynchronously, so waitForFocus polls for them.
        last.requestFocus();
        waitForFocus(last);
        // Enter in the last box must move the focus round to the first.
        send(last, new KeyEvent(last, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        waitForFocus(pc.niPercentages[0]);

        // handle drags send a null command, which must not end the program
        assertFalse(MenuCreator.processExitEvent(new ActionEvent(pc.piechart, -2, null)));
        MenuItem exit = frame.getMenuBar().getMenu(0).getItem(0);
        // pc itself is registered as the Exit item's listener.
        assertTrue(Arrays.asList(exit.getActionListeners()).contains(pc));
        // The same java and class path run main below in a child process, since System.exit would
        // end this JVM; inheritIO shows its output here.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "PieChartTest").inheritIO().start();
        // waitFor returns false if the child still runs after 60 seconds; exit value 0 is
        // System.exit(0) from processExitEvent, while 3 means main's fallback was reached.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    /**
     * Run in a child JVM: starts PieChart and chooses File &gt; Exit; exits with 3 if it doesn't end.
     */
    public static void main(String[] args) throws Exception {
        PieChart.main(args);
        MenuItem exit = showingFrame(null).getMenuBar().getMenu(0).getItem(0);
        // The event carries the item's own command, so processExitEvent recognises it.
        EventQueue.invokeAndWait(() -> exit.dispatchEvent(
                new ActionEvent(exit, ActionEvent.ACTION_PERFORMED, exit.getActionCommand())));
        // If Exit did not end the process within 20 seconds, exiting with 3 tells the parent it
        // failed.
        Thread.sleep(20000);
        System.exit(3);
    }

    /**
     * Returns the first showing frame that is not other, or fails the test.
     */
    private static Frame showingFrame(Frame other) {
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f != other) {
                return f;
            }
        }
        throw new AssertionError("no frame showing");
    }

    /**
     * Collects matches depth first in component order, nested containers included, so get(0) is
     * the first match in that order.
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                out.add(type.cast(k));
            }
            if (k instanceof Container) {
                out.addAll(find((Container) k, type));
            }
        }
        return out;
    }

    private static void send(Component c, AWTEvent e) throws Exception {
        // invokeAndWait runs the dispatch on the event thread and waits, so the handler's effects
        // are visible once send returns.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(e));
    }

    private static void click(Button b) throws Exception {
        // The action command is the button's label, as a real click would give.
        send(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    private static void select(Checkbox cb) throws Exception {
        // setState alone notifies no listener; the ItemEvent is what the program reacts to.
        cb.setState(true);
        send(cb, new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb, ItemEvent.SELECTED));
    }

    private static void slide(Scrollbar sb, int value) throws Exception {
        // setValue alone notifies no listener, so the adjustment event is sent as well.
        sb.setValue(value);
        send(sb, new AdjustmentEvent(sb, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                     AdjustmentEvent.TRACK, value));
    }

    /** Types the values into the boxes and presses Update Chart. */
    private void type(String... values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            // Boxes beyond the given values keep their text.
            pc.niPercentages[i].setText(values[i]);
        }
        click(pc.bGetPercentages);
    }

    private String[] boxes() {
        // Sized by the current count, so boxes past it are not read.
        String[] s = new String[pc.num_sects];
        for (int i = 0; i < s.length; i++) {
            s[i] = pc.niPercentages[i].getText();
        }
        return s;
    }

    private double[] angles() {
        double[] a = new double[pc.num_sects];
        for (int i = 0; i < a.length; i++) {
            a[i] = pc.piechart.get_angle(i);
        }
        return a;
    }

    /** The text of the error window now showing, which is then closed; null if none is showing. */
    private static String message() {
        // Takes the first showing dialog; its first label holds the message, still readable after
        // dispose.
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing()) {
                w.dispose();
                return find(w, Label.class).get(0).getText();
            }
        }
        return null;
    }

    private static void waitForFocus(Component c) throws Exception {
        // Polls up to 50 times, 100 ms apart, about five seconds, then lets the assertion report
        // the actual focus owner.
        for (int i = 0; i < 50 && KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .getFocusOwner() != c; i++) {
            Thread.sleep(100);
        }
        assertEquals(c, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }
}
