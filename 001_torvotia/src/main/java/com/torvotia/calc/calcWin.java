/*
 * Wraps a calcApplet in a dialog with Aceptar and Cancelar buttons and hands the confirmed text
 * back through getValue. In modal mode the caller shows the dialog, and Swing's
 * super.setVisible(true) blocks until it is hidden. After that, getValue holds the applet's value
 * on Aceptar, or null on Cancelar or window close. In non-modal mode, as started by main, the
 * constructor shows the dialog, and closing it by any route disposes it and ends the JVM with
 * System.exit(0). The overridden setVisible is the shared path: hiding either clears the value or
 * exits.
 */
package com.torvotia.calc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

///////////////////////////////////////////////////////////////////////////////////////
public class calcWin extends JDialog implements WindowListener,
                                                ActionListener
{
    /**
     * Hidden owner frame shared by every instance, created once when the class loads.
     */
    private static JFrame F = new JFrame();
    /**
     * Set once in the constructor; decides whether hiding clears value (modal) or terminates the
     * process (non-modal).
     */
    private boolean       modal = false;
    private calcApplet    applet;
    /**
     * Null until Aceptar is pressed, and reset to null whenever a modal dialog is hidden through
     * this class's setVisible.
     */
    private String        value;

    private JButton       yes;
    private JButton       no;

    /**
     * Last size passed to setSize; after the constructor's call, getSize reports it instead of the
     * live window size.
     */
    private Dimension     sz;

/////////////////////////////////////////////////////////////////////////////////////

    public static void main(String[] args)
    {
        // Non-modal calculator that shows itself and exits the JVM when closed.
        new calcWin(false, false);
    }

/////////////////////////////////////////////////////////////////////////////////////

    public calcWin(boolean dialog, boolean keyboard)
    {
        super(F, " Calculadora Descartes ", dialog);
        // keyboard also turns on the applet's alphanumeric mode and selects the 404x350 size
        // below.
        if (keyboard) setTitle(" Teclado Descartes ");

        this.modal = dialog;
        this.addWindowListener(this);

        applet = new calcApplet();
        if (keyboard) applet.setAlphanumeric(true);
        applet.init();
        applet.setParent(this);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(15, 15));
        panel.setBorder(new LineBorder(calcApplet.backColor, 3, true));
        panel.add("Center", applet);

        yes = new JButton("Aceptar");
        no = new JButton("Cancelar");
        yes.addActionListener(this);
        no.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.setBackground(calcApplet.backColor);
        panel.setBackground(calcApplet.backColor);
        buttons.add(yes);
        buttons.add(no);
        panel.add("South", buttons);

        this.getContentPane().setLayout(new GridLayout(1,1));
        this.getContentPane().add(panel);

        // pack lays out the components first; the fixed setSize that follows replaces the packed
        // size and is cached in sz.
        this.pack();
        if (keyboard)
            this.setSize(404, 350);
        else
            this.setSize(310, 490);
        this.setLocation(80, 60);
        // A modal dialog stays hidden here, so the caller's own setVisible(true) is the call that
        // blocks until a button or close.
        if (!dialog) this.setVisible(true);
    }

/////////////////////////////////////////////////////////////////////////////////////

    public Dimension getSize()
    {
        if (sz != null) return sz;
        return super.getSize();
    }

/////////////////////////////////////////////////////////////////////////////////////

    public void setSize(int width, int height)
    {
        super.setSize(width, height);
        sz = new Dimension(width, height);
    }

/////////////////////////////////////////////////////////////////////////////////////

    public String getValue()
    {
        return value;
    }

/////////////////////////////////////////////////////////////////////////////////////

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == yes)
        {
            // Runs before getValue, so the value is read after the applet's pending step.
            applet.performPendingOperation();
            value = applet.getValue();
            // super: this class's setVisible(false) would wipe the value just confirmed
            super.setVisible(false);
            if (!modal)
            {
                dispose();
                System.exit(0);
            }
        }
        else if (e.getSource() == no)
        {
            value = null;
            setVisible(false);
            if (!modal)
            {
                dispose();
                System.exit(0);
            }
        }
    }

/////////////////////////////////////////////////////////////////////////////////////

    public void windowClosing(WindowEvent arg0)
    {
        // For a modal dialog, closing the window counts as Cancelar: setVisible(false) leaves
        // value null for the caller.
        setVisible(false);
        if (modal)
            value = null;
        else
        {
            dispose();
            System.exit(0);
        }
    }

    public void windowOpened(WindowEvent arg0){}
    public void windowActivated(WindowEvent arg0){}
    public void windowDeactivated(WindowEvent arg0){}
    public void windowIconified(WindowEvent arg0){}
    public void windowDeiconified(WindowEvent arg0){}
    public void windowClosed(WindowEvent arg0){}

/////////////////////////////////////////////////////////////////////////////////////

    public void setVisible(boolean visi)
    {
        // Hiding a modal dialog also releases the caller blocked in its setVisible(true).
        super.setVisible(visi);
        if (!visi)
        {
            if (modal)
                value = null;
            else
            {
                dispose();
                System.exit(0);
            }
        }
    }
}
