/*
 * Drives the calculator window through its own buttons, looked up by action command, and checks
 * the text of its display field after each key sequence. The tests cover precedence, errors,
 * angles, memory, statistics, fraction, sexagesimal and exponent modes, and the dialog's confirm
 * and cancel results.
 */
package com.torvotia.calc;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

// The calculator as calcWin builds it (under Xvfb); keys are pressed by the labels they carry.
public class CalculatorTest
{
    private calcWin win;
    private Map<String, AbstractButton> keys = new HashMap<String, AbstractButton>();
    private JTextField display;

    @Before
    public void open()
    {
        win = new calcWin(true, false);
        collect(win.getContentPane());
    }

    private void collect(Container c)
    {
        for (Component k : c.getComponents())
        {
            // Buttons sharing an action command overwrite each other here, and the last one found
            // is kept.
            if (k instanceof AbstractButton) keys.put(((AbstractButton) k).getActionCommand(), (AbstractButton) k);
            else if (k instanceof JTextField) display = (JTextField) k;
            // Every Swing component is a Container, so the walk descends into each component,
            // buttons included.
            if (k instanceof Container) collect((Container) k);
        }
    }

    // presses the keys, separated by spaces, and gives the display
    private String press(String sequence)
    {
        // doClick(0) presses with no hold delay. A label with no button gives null, and the test
        // fails.
        for (String k : sequence.split(" ")) keys.get(k).doClick(0);
        return display.getText();
    }

    @Test
    public void keysBuildAnExpressionThatKeepsPrecedence()
    {
        assertEquals("14", press("2 + 3 x 4 ="));
        // √ acts on the last operand only: 12 + √9 = 15.
        assertEquals("15", press("1 2 + 9 \u221A"));
        assertEquals("6.2831853072", press("2 x \u03C0 ="));
    }

    @Test
    public void errorsShowAndClear()
    {
        assertEquals("ERROR", press("7 \u00F7 0 ="));
        assertEquals("5", press("5 ="));
        // Factorial of the non-integer 2.5 is NaN, which the display shows as ERROR.
        assertEquals("ERROR", press("2 . 5 x!"));
        assertEquals("4", press("2 + 3 AC 4 ="));
    }

    @Test
    public void anglesAndHyperbolic()
    {
        assertEquals("0.5", press("3 0 sen"));
        assertEquals("-0.9880316241", press("RAD 3 0 sen"));
        assertEquals("30", press("DEG 0 . 5 asen"));
        // hip turns sin into sinh(1), and the next line shows the flag is off again, since sin of
        // 1 degree follows.
        assertEquals("1.1752011936", press("hip 1 sen"));
        assertEquals("0.0174524064", press("1 sen"));
    }

    @Test
    public void powersTakeTheWholeOperand()
    {
        assertEquals("-5", press("5 +/-"));
        assertEquals("25", press("x^2"));
        // The sign change applies to the whole operand: (-3)² = 9.
        assertEquals("9", press("3 +/- x^y 2 ="));
        assertEquals("3", press("2 7 x^(1/y) 9 \u221A"));
    }

    @Test
    public void memory()
    {
        assertEquals("8", press("5 M+ 3 M+ AC MR"));
        assertEquals("6", press("AC 5 Min AC MR + 1 ="));
        // X-M swaps memory 5 with entry 7, so the display shows 5, and the next swap restores 7.
        assertEquals("5", press("AC 5 Min 7 X-M"));
        assertEquals("7", press("X-M"));
        assertEquals("2", press("3 MR 2 ="));
    }

    @Test
    public void statistics()
    {
        assertEquals("6", press("SAC 4 DATA 6 DATA 8 DATA \u03A7"));
        assertEquals("3", press("n"));
        assertEquals("116", press("\u03A3x^2"));
        // For 4, 6 and 8 the squared deviations sum to 8, and √(8/3) ≈ 1.633. With no data the
        // mean is 0/0, which shows ERROR.
        assertEquals("1.6329931619", press("\u03ECn"));
        assertEquals("ERROR", press("SAC \u03A7"));
    }

    @Test
    public void fractionsSexagesimalAndExp()
    {
        assertEquals("1/2", press("1 a/b 3 + 1 a/b 6 ="));
        assertEquals("0.5", press("a/b"));
        assertEquals("1/2", press("a/b"));
        assertEquals("1", press("C 3 a/b 4 + 1 a/b 4 ="));
        assertEquals("30\u00BA15'36\"", press("C 3 0 \u00BA'\" 1 5 \u00BA'\" 3 6 ="));
        assertEquals("30.26", press("\u00BA'\""));
        assertEquals("2.5E3", press("C 2 . 5 EXP 3"));
        assertEquals("2500", press("="));
        // 2E3 + 1 = 2001.
        assertEquals("2001", press("C 2 EXP 3 + 1 ="));
    }

    // shows the modal dialog, presses the keys and then the button, and gives getValue()
    private String dialog(String sequence, final String button)
    {
        press(sequence);
        win.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) { keys.get(button).doClick(0); }
        });
        // setVisible(true) on a modal window blocks until it closes, so the listener that presses
        // the button must already be registered.
        win.setVisible(true);
        return win.getValue();
    }

    @Test
    public void dialogGivesTheConfirmedValue()
    {
        assertEquals("5", dialog("2 + 3", "Aceptar"));
    }

    @Test
    public void dialogCancelledGivesNull()
    {
        // Cancel makes getValue() return null rather than the displayed value.
        assertNull(dialog("2 + 3", "Cancelar"));
    }
}
