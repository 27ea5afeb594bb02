/*
 * Puts the tri3 and tri4 applets in a frame, sizes them and calls init, then selects options by
 * firing item events on their checkboxes and repainting. The tests read the colour of individual
 * cells from each applet's off-screen image trabajo.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

// Each applet as a host joins it (under Xvfb): sized inside a frame, init(), an option chosen, painted.
public class TriTest {

private static final int BLUE = 0x0000FF, RED = 0xFF0000, GREEN = 0x00FF00, WHITE = 0xFFFFFF;

private static void host(Applet a) {
    Frame f = new Frame();
    f.add(a);
    a.setPreferredSize(new Dimension(600, 450));
    // pack gives the applet its size before init runs.
    f.pack();
    a.init();
}

private static void choose(Applet a, Checkbox c) {
    // Dispatching the ItemEvent runs the checkbox listeners with no real click.
    c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(), ItemEvent.SELECTED));
    a.paint(a.getGraphics());
}

// colour inside cell j of row i of the applet's off-screen image
private static int cell(BufferedImage im, int[] prim, int ancho, int alto, int i, int j) {
    // The 3-pixel offset samples inside the cell, clear of its border, and the mask drops the
    // alpha byte.
    return im.getRGB(prim[i] + j * ancho + 3, i * alto + 3) & 0xFFFFFF;
}

@Test
public void tri3PaintsTheEvenNumbersBlue() {
    tri3 t = new tri3();
    host(t);
    choose(t, t.paressi);
    BufferedImage im = (BufferedImage) t.trabajo;
    int[] row4 = new int[5];
    for (int j = 0; j < 5; j++) row4[j] = cell(im, t.prim, t.anchoreal, t.altorealv, 4, j);
    // In row 4 the three inner cells are blue and the two ends are white.
    assertArrayEquals(new int[] { WHITE, BLUE, BLUE, BLUE, WHITE }, row4);
}

@Test
public void tri4PaintsByRemainder() {
    tri4 t = new tri4();
    host(t);
    choose(t, t.modulo3);
    choose(t, t.paressi);
    BufferedImage im = (BufferedImage) t.trabajo;
    // row 4 modulo 3: 1 1 0 1 1
    assertEquals(GREEN, cell(im, t.prim, t.anchoreal, t.altorealv, 4, 0));
    assertEquals(BLUE, cell(im, t.prim, t.anchoreal, t.altorealv, 4, 2));
    // row 5 modulo 3: 1 2 1 1 2 1
    assertEquals(RED, cell(im, t.prim, t.anchoreal, t.altorealv, 5, 1));
    // Choosing multiplos recolours the same cells: the 0 becomes blue and the 1s red.
    choose(t, t.multiplos);
    assertEquals(BLUE, cell(im, t.prim, t.anchoreal, t.altorealv, 4, 2));
    assertEquals(RED, cell(im, t.prim, t.anchoreal, t.altorealv, 4, 0));
}
}
