/*
 * A Swing applet calculator that lays out a display field, a row of angle-unit keys and two grids
 * of keys with secondary labels drawn above them, and sends every key press to one
 * actionPerformed. Each press is evaluated on two paths: a calculadora instance performs the
 * operation at once, while addComandoToExpresion builds an infix string that the Parser evaluates
 * when "=" or a one-operand command is pressed, and that parser result replaces the calculator's
 * accumulator. The two paths share entradaNueva, which decides whether the next digit starts a new
 * operand, and lastOpPos, which marks where that operand begins in the expression. The statistics,
 * fraction, sexagesimal and exponent keys clear normalOperation, so results come from the
 * calculator alone until C or AC restores it. init must run before any key handling, since it
 * creates the buttons and the calculadora that the other methods use.
 */
package com.torvotia.calc;

import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;
import com.torvotia.util.BasicStr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public class calcApplet extends JApplet implements ActionListener {

    /**
     * Infix text handed to Parser, grown key by key in addComandoToExpresion; it is reset to the
     * shown value after each evaluation and to "0" by C and AC.
     */
    private String expresion = "";
    /**
     * Operator most recently written into expresion; empty means none is pending, so a new digit,
     * pi or rand starts a fresh expression instead of extending this one.
     */
    private String lastOperator = "";
    private int lastOpPos = -1; // posición dentro de la expresión donde va el últmo comando;
    private boolean normalOperation = true; // si se puede añadir comandos a la expresión
    /**
     * Component hidden by the OFF key; it stays null unless setParent is called, and OFF then does
     * nothing.
     */
    private Component parent = null;

    /**
     * Calculator engine that performs each operation as it is keyed and takes the memory,
     * statistics, fraction, sexagesimal and exponent commands; it is created at the end of init.
     */
    private calculadora C;
    /**
     * Read-only display; its text is the current operand and is read back at the start of every
     * key press.
     */
    private JTextField pantalla;
    private char operador = '=';
    private String numero = "0";
    /**
     * True when the next digit must replace the display instead of being appended to it; set after
     * operators, memory keys and mode changes.
     */
    private boolean entradaNueva = true;
    /**
     * Main keys: indices 0-17 hold the function grid and 18-37 the principal grid. b_shift uses
     * the same indices for the secondary label drawn above each key.
     */
    private JButton b[];
    private JButton b_shift[];
    /**
     * Angle-unit keys; only indices 1-3 (DEG, RAD, GRA) have labels, and markAngleUnits relies on
     * that order.
     */
    private JButton b_mode[];

    private Parser parser=new Parser();
    
    /**
     * An empty label gives a button whose action command is empty, which actionPerformed ignores.
     */
    private static final String[] etiquetaMode =  { "", "DEG", "RAD", "GRA", "", "", "", "" };

    /**
     * Each label array pairs by index with its icon array; preparaIconoTecla reads both with the
     * same index, so the two must be the same length. An empty icon name keeps the text label.
     */
    private static final String[] etiquetaAux_shift =  { "", "", "x^2", "10^x", "e^x", "", "", "", "", "asen", "acos", "atg", "", "", "", "", "", "" };

    private static final String[] iconoAux_shift =     { "", "", "x2", "10x", "ex", "", "", "", "", "asen", "acos", "atg", "", "", "", "", "", "" };
    /**
     * Labels arrive in actionPerformed as action commands, and several are renamed there before
     * dispatch, e.g. "sen" to "sin" and "hip" to "hyp".
     */
    private static final String[] etiquetaAux =  { "DATA", "%", "\u221A", "log", "ln", "OFF", "a/b", "\u00BA\'\"", "hip", "sen", "cos", "tg", "+/-", "1/x", "x!", "X-M" , "Min", "MR" };

    private static final String[] iconoAux =     { "",     "",  "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

    /**
     * actionPerformed matches some of these labels by their first character or by a substring, so
     * the "^2" in the second sum label selects the sum of squares.
     */
    private static final String[] etiquetaPral_shift =  { "\u03A7", "\u03ECn", "", "", "SAC", "\u03A3x", "\u03A3x^2", "n", "x^y", "x^(1/y)", "", "", "", "", "", "", "rand", "\u03C0", "", "" };

    private static final String[] iconoPral_shift =     { "media", "sigma", "", "", "sac", "sumax", "sumax2", "n", "xy", "x_1y", "", "", "", "", "", "", "rand", "pi", "", "" };
    /**
     * "x" and the divide key are turned into "*" and "/" before dispatch; the keys labelled "C"
     * and "AC" get a red background in init.
     */
    private static final String[] etiquetaPral =  { "7", "8", "9", "C", "AC", "4", "5", "6", "x", "\u00F7", "1", "2", "3", "+", "-", "0", ".", "EXP", "=", "M+" };

    /**
     * All principal icons are empty, so these keys keep their text, and the C/AC colouring in init
     * depends on that text.
     */
    private static final String[] iconoPral =     { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", };

    void setAlphanumeric(boolean alphanumeric)
    {

    }

    public void setParent(Component parent)
    {
        this.parent=parent;
    }

    public static final Color backColor = new Color(0x2A3B42);
    public static final Color foreColor = new Color(0xB2B77D);
    public static final Color keyBackColor = new Color(0x8F9B9B);
    public static final Color keyForeColor = new Color(0xffffff);
    public static final Color modeOnForeColor = new Color(0xffffff);
    public static final Color modeOffForeColor = new Color(0x888888);
    
    public static final int wMargin = 10;
    public static final int hMargin = 10;
    
    public static final int nhAux = 6;
    public static final int nvAux = 3;
    public static final int nhPral = 5;
    public static final int nvPral = 4;
    public static final int wAux = 40;
    public static final int hAux = 40;
    public static final int wPral = 45;
    public static final int hPral = 50;

    public static final int wTeclado = 280;
    public static final int hTeclado = 440;

    public static final int wPantalla = 260;
    public static final int hPantalla = 30;

    public static final int wMTeclado = 3;
    public static final int hMTeclado = 3;

    public static final int wP = wTeclado+2*wMargin;
    public static final int hP = 420;

    /**
     * Builds the layout with absolute positioning (null layouts): main panel, display panel, then
     * the keyboard panel with the mode row, the 6-column function grid and the 5-column principal
     * grid. Every button gets this applet as its listener. The calculadora is created last, before
     * markAngleUnits, which needs it.
     */
    @Override
    public void init(){

        setBackground(backColor);
        setFont(new Font("SansSerif", Font.BOLD, 15));
        Container cP = getContentPane ();
        cP.setLayout( null );

        // Panel Principal P
        JPanel P = new JPanel();
        P.setLayout( null );
        P.setBorder(new EmptyBorder(new Insets(wMargin, hMargin, wMargin, hMargin)));
        P.setBackground(backColor);
        P.setBounds( 0, 0, 306, hP);
        cP.add(P);

        // Panel Pantalla
        JPanel PP = new JPanel();
        PP.setLayout( null );
        PP.setBorder(new BevelBorder(0));
        PP.setBackground(backColor);

        pantalla = new JTextField("0");
        pantalla.setText("");
        pantalla.setEditable(false);

         pantalla.setHorizontalAlignment(SwingConstants.RIGHT);
        pantalla.setFont(new Font("SansSerif", Font.BOLD, 22));
        pantalla.setBackground(new Color(0xB6D5AB ));
        pantalla.setForeground(new Color(0x000000));

        pantalla.setBounds( 10, 10, wPantalla, hPantalla);

        PP.add( pantalla );
        PP.setBounds( 10, 20, wTeclado, hPantalla+20);
        P.add(PP);


        // Panel Teclado
        JPanel PT = new JPanel();
        PT.setBackground(backColor);
        PT.setLayout(null);
        PT.setBorder(new BevelBorder(0));

        // Crear botones teclado
        b_mode=new JButton[etiquetaMode.length];
        // One slot per function key followed by one per principal key: 18 + 20 = 38.
        b=new JButton[etiquetaAux.length+etiquetaPral.length];
        b_shift=new JButton[b.length];

        
        // auxTop leaves room for the 10-pixel mode row; hbAux is the height of each function key
        // and of its secondary label.
        int auxTop=13;
        int hbAux=20;
        int y10=3;
        int gapMode=20;
        int gapModeP=40;
        
        // Botones de modo
        for(int i=0;i<etiquetaMode.length;i++)
        {
            b_mode[i] = new JButton(etiquetaMode[i]);
            b_mode[i].setMargin(new Insets(0,0,0,0));
            b_mode[i].setBackground(backColor);
            b_mode[i].setForeground(modeOffForeColor);
            b_mode[i].setBorderPainted(false);
            b_mode[i].addActionListener(this);
        	// Mode keys sit in one row 40 pixels apart: x = 3, 43, 83, ...
        	b_mode[i].setBounds( y10, 3, 40, 10 );
            y10+=gapModeP;
            PT.add( b_mode[i] );
        }
        
        int x10=3;
        y10=auxTop;
        int gapApX=wMTeclado+3;
        int gapApY=19;

        // Botones de función
        for(int id=0;id<etiquetaAux.length;id++)
        {
            preparaIconoTecla(id,id,b,etiquetaAux,iconoAux);

            b[id].setMargin(new Insets(0,0,0,0));

            b[id].setBackground(keyBackColor);
            b[id].setForeground(keyForeColor);
            b[id].setBorder(new SoftBevelBorder(0));
            b[id].addActionListener(this);
            // The key sits one label height below its secondary label, which takes the row top
            // y10.
            b[id].setBounds( x10, y10+hbAux, wAux, hbAux );

            preparaIconoTecla(id,id,b_shift,etiquetaAux_shift,iconoAux_shift);

            b_shift[id].setMargin(new Insets(0,0,0,0));
            b_shift[id].setBackground(backColor);
            b_shift[id].setForeground(foreColor);
            b_shift[id].setBorderPainted(false);
            b_shift[id].addActionListener(this);
            b_shift[id].setBounds( x10, y10, wAux, hbAux );

            // Steps 46 pixels across (40 + 6); after every sixth key the row wraps and moves down
            // 39 pixels (20 + 19), so the three rows start at y = 13, 52 and 91.
            x10+=wAux+gapApX;
            if((id+1)%nhAux==0)
            {
                x10=3;
                y10+=hbAux+gapApY;
            }
            PT.add( b_shift[id] );
            PT.add( b[id] );
        }
        
        // y10 is kept from the function grid (130 after its third row), so the principal grid
        // starts below it.
        gapApX=12;
        x10=3;
        // Botones principales
        for(int id=etiquetaAux.length;id<etiquetaAux.length+etiquetaPral.length;id++)
        {
            // i indexes the principal label arrays while id indexes b and b_shift, offset by 18.
            int i=id-etiquetaAux.length;
            preparaIconoTecla(id,i,b,etiquetaPral,iconoPral);

            b[id].setMargin(new Insets(0,0,0,0));

            b[id].setBackground(keyBackColor);
            b[id].setForeground(keyForeColor);
            // Compared on the label text, which is intact only because these keys have no icon.
            if((b[id].getText().equals("C")) || (b[id].getText().equals("AC"))) b[id].setBackground(new Color(0xE62834 ));
            b[id].setBorder(new SoftBevelBorder(0));
            b[id].addActionListener(this);

            // Principal keys are hPral/2 = 25 pixels tall and sit 25 pixels below the row top; the
            // secondary label fills y10+6 to y10+25.
            b[id].setBounds( x10, y10+25, wPral, hPral/2 );

            preparaIconoTecla(id,i,b_shift,etiquetaPral_shift,iconoPral_shift);
            b_shift[id].setMargin(new Insets(0,0,0,0));

            b_shift[id].setBackground(backColor);
            b_shift[id].setForeground(foreColor);
            b_shift[id].setBorderPainted(false);
            b_shift[id].addActionListener(this);
            b_shift[id].setBounds( x10, y10+6, wPral, hPral/2-6 );

            // Steps 57 pixels across (45 + 12) with five keys per row; each row moves down 44
            // pixels (25 + 19).
            x10+=wPral+gapApX;
            if((i+1)%nhPral==0)
            {
                x10=3;
                y10+=hPral/2+gapApY;
            }
            PT.add( b_shift[id] );
            PT.add( b[id] );
        }

        // The keyboard panel is 16 * hbAux = 320 pixels tall.
        PT.setBounds( 10, 80, wTeclado, 16*hbAux );
        P.add(PT);

        C=new calculadora();

        // Highlights the engine's starting angle unit and writes it back to C.
        markAngleUnits(C.getAngleUnits());
        pantalla.setText(numero);

    }

    /**
     * Creates the button at b[id] with label etiquetas[i]. When an icon name is given, it loads
     * /resources/imagcal/cal_<name>.png from the classpath, clears the text and sets the action
     * command to the label, so actionPerformed still receives the label. If anything in the try
     * throws, the icon name is printed.
     */
    private void preparaIconoTecla(int id,int i, JButton b[], String[] etiquetas, String[] iconos)
    {
                b[id] = new JButton(etiquetas[i]);
        if(iconos[i].length()>0)
        {
            try {
                Image image = Toolkit.getDefaultToolkit().getImage(
                        getClass().getResource("/resources/imagcal/cal_" + iconos[i] + ".png"));

                b[id].setText("");
                b[id].setIcon(new ImageIcon(image));
                b[id].setActionCommand(etiquetas[i]);
            }
            catch(Exception e) {
                System.out.println(iconos[i]);
            }
        }
    }
    /**
     * Completes the operation pending in C with the displayed value, as if "=" had been pressed,
     * and shows the result. The first realizarOperacion applies the pending operator; its result
     * is entered again and a second pass under "=" settles it, leaving "=" pending. Any exception
     * is swallowed and the display keeps its text. Unlike the = key, it does not read or reset
     * expresion.
     */
    public void performPendingOperation()
    {
        String entrada = pantalla.getText();
            if (entrada.equals("ERROR")) entrada="0";
            try {

                C.entrarValor(entrada);
                C.realizarOperacion();
                C.entrarValor(C.resultado());

                C.definirOperador("=");
                C.realizarOperacion();
                C.definirOperador("=");
                String valor = C.resultado();

                pantalla.setText(valor);
                entradaNueva = true;
            }catch (Exception e)
            {
            }
    }
    
    /**
     * Returns the display text as shown, which may be "ERROR".
     */
    public String getValue()
    {
        return pantalla.getText();
    }
    
    /**
     * Empty labels match too, but actionPerformed filters them out before calling this.
     */
    private boolean isMode(String tecla)
    {
    	for(int i=0;i<etiquetaMode.length;i++)
    	{
    		if(tecla.equals(etiquetaMode[i])) return true;
    	}
    	return false;
    }
    
    /**
     * Greys the three unit keys, lights the one for mode (any value other than DEG or GRA lights
     * RAD) and passes mode to C.
     */
    private void markAngleUnits(String mode)
    {
        b_mode[1].setForeground(modeOffForeColor);
        b_mode[2].setForeground(modeOffForeColor);
        b_mode[3].setForeground(modeOffForeColor);
        if("DEG".equals(mode)) b_mode[1].setForeground(modeOnForeColor);
        else if("GRA".equals(mode)) b_mode[3].setForeground(modeOnForeColor);
        else b_mode[2].setForeground(modeOnForeColor);
        C.setAngleUnits(mode);
    }
    
    /**
     * Handles every key. It reads the displayed operand, maps the key label to a command name,
     * then dispatches on it: unit keys, control keys (OFF, clears, memory, fraction, sexagesimal,
     * exponent), constants, operators and digits. A final step folds in exponent entry, and the
     * resulting entrada is written to the display.
     */
    public void actionPerformed(ActionEvent e){
        String entrada=pantalla.getText();
        // A display showing ERROR is read as 0, so the next key continues from zero.
        if(entrada.equals("ERROR")) entrada="0";

        // During exponent entry the operand comes from C.exp_acumulado, not from the display text.
        if(C.hayEXP())
        {
            entrada=BasicStr.DoubleToString(C.exp_acumulado,20,false,".");
        }
        String valor=e.getActionCommand();
        // Keys with an empty label fall through with no effect, not even a display update.
        if(valor!=null&&valor.length()>0)
        {
        	if(isMode(valor))
        	{
        		if("DEG".equals(valor)||"RAD".equals(valor)||"GRA".equals(valor))
        		{
                    // The typed value is handed to C before the unit changes, and entrada is then
                    // read back from C.
                    C.entrarValor(entrada);
                    entradaNueva=true;
        			markAngleUnits(valor);
                    entrada=C.entrada();
                }
        	}
        	else
        	{
        	
                // Maps labels to the command names used by C and by addComandoToExpresion; labels
                // such as "cos", "log" and "%" pass through unchanged. In the two nested tests,
                // each inner else pairs with the inner if, and the else if after it continues the
                // outer chain.
                if (valor.equals("x")) valor = "*";
                else if (valor.equalsIgnoreCase("sen")) valor = "sin"; // Math.sin();
                else if (valor.equalsIgnoreCase("tg")) valor = "tan"; // Math.tan();
                else if (valor.equalsIgnoreCase("asen")) valor = "asin"; // Math.asin();
                else if (valor.equalsIgnoreCase("atg")) valor = "atan"; // Math.atan();
                else if (valor.equalsIgnoreCase("hip")) valor = "hyp";
                else if (valor.charAt(0) == '\u00F7') valor = "/";
                else if (valor.charAt(0) == '\u221A') valor = "V";
                else if (valor.equals("+/-")) valor = "-x";
                else if (valor.charAt(0) == '\u03C0') valor = "pi";
                else if (valor.equalsIgnoreCase("n")) valor = "numberOfValues";
                else if (valor.charAt(0) == '\u03A7') valor = "arithmeticMean";
                else if (valor.charAt(0) == '\u03EC') if (valor.indexOf("-1") >= 0) valor = "sampleStandardDeviation";
                else valor = "populationStandardDeviation";
                else if (valor.charAt(0) == '\u03A3') if (valor.indexOf("^2") >= 0) valor = "sumOfSquareOfValues";
                else valor = "sumOfValues";
                else if (valor.equals("\u00BA\'\"")) valor = "sexagesimal_decimal";


                if (valor.equals("OFF"))
                {
                    if(parent!=null) parent.setVisible(false);
                }
                else if (valor.equals("SAC"))
                {
                    // SAC, DATA, a/b, the sexagesimal key and EXP leave normal mode, so the parser
                    // is not used again until C or AC.
                    normalOperation=false;
                    entrada = "0";
                    entradaNueva = true;
                    C.limpiar();
                }
                else if (valor.equals("DATA"))
                {
                    normalOperation=false;

                    // The displayed value is entered into C and added as one statistical data
                    // point; the next digit starts a new value.
                    C.entrarValor(entrada);
                    C.agregaDatoEstadistico();
                    entradaNueva = true;
                }
                else if (valor.equals("a/b"))
                {
                    normalOperation=false;
                    // Right after a result or operator, a/b converts the shown fraction to a
                    // decimal; while typing, it enters the typed part and starts fraction entry
                    // only if none is already open.
                    if (entradaNueva)
                    {
                        C.fraccion_decimal(entrada);
                        entrada = C.resultado();
                    }
                    else
                    {
                        C.entrarValor(entrada);
                        if (!C.hayFraccionEntrada())
                        {
                            C.entrarFraccion();
                        }
                        entradaNueva=true;
                    }
                }
                else if (valor.equals("CA") || valor.equals("C"))
                {
                    // Clears the operand and the fraction, sexagesimal and exponent state in C,
                    // and restarts the expression at "0".
                    normalOperation=true;
                    entrada = "0";
                    entradaNueva = true;

                    C.limpiarFraccion();
                    C.limpiarSexagesimal();
                    // Double.MAX_VALUE marks an exponent as not set, which is how the exponent
                    // step below tests it.
                    C.exp_entrada=Double.MAX_VALUE;
                    C.exp_acumulado=Double.MAX_VALUE;

                    expresion=entrada;
                    lastOperator="";
                    lastOpPos=-1;
                }
                else if (valor.equals("CE") || valor.equals("AC"))
                {
                    // AC runs the same resets as C, including the return to normal mode.
                    normalOperation=true;
                    entrada = "0";
                    entradaNueva = true;

                    C.limpiarFraccion();
                    C.limpiarSexagesimal();
                    C.exp_entrada=Double.MAX_VALUE;
                    C.exp_acumulado=Double.MAX_VALUE;

                    expresion=entrada;
                    lastOperator="";
                    lastOpPos=-1;
                }
                else if (valor.equals("hyp"))
                {
                    // Only sets the flag; while it is on, the next sin, cos or tan is written with
                    // an "h" suffix, and the operator branch keeps it across the pending
                    // operation.
                    C.setHyperbolic(true);
                }
                else if (valor.equals("sexagesimal_decimal"))
                {
                    normalOperation=false;

                    // Same two-way behaviour as a/b, for sexagesimal values.
                    if (entradaNueva)
                    {
                        C.sexagesimal_decimal(entrada);
                        entrada = C.resultado();
                    }
                    else
                    {
                        C.entrarValor(entrada);
                        if (!C.haySexagesimalEntrada())
                        {
                            C.entrarSexagesimal();
                        }
                        entradaNueva=true;
                    }
                }
                else if (valor.equals("EXP"))
                {
                    normalOperation=false;
                    // After a result, EXP converts the shown value; while typing, it enters the
                    // mantissa and sets exp_entrada to 1, which takes it off the Double.MAX_VALUE
                    // not-set mark.
                    if (entradaNueva)
                    {
                        C.exp_decimal(entrada);
                        entrada = C.resultado();
                    }
                    else
                    {
                        C.entrarValor(entrada);
                        C.exp_entrada=1;
                        entradaNueva=true;
                    }
                }
                else if (valor.equals("M+"))
                {
                    // Memory keys enter the displayed value first, so C works on it.
                    C.entrarValor(entrada);
                    C.memoryPlus();
                    entradaNueva = true;
                }
                else if (valor.equals("MR"))
                {
                    C.memoryRecall();
                    entrada=C.entrada();
                    entradaNueva=true;
                    // The recalled value replaces the operand being typed, on the display and in the expression.
                    if(normalOperation) expresion=expresion.substring(0,Math.max(lastOpPos,0))+entrada;
                }
                else if (valor.equals("Min"))
                {
                    C.entrarValor(entrada);
                    C.memoryIn();
                    entradaNueva = true;
                }
                else if (valor.equals("X-M"))
                {
                    C.entrarValor(entrada);
                    C.memorySwap();
                    entrada=C.entrada();
                    entradaNueva=true;
                    // The substring up to lastOpPos keeps the text before the current operand;
                    // with lastOpPos at -1 the whole expression becomes the swapped-in value.
                    if(normalOperation) expresion=expresion.substring(0,Math.max(lastOpPos,0))+entrada;
                }
                else if (valor.equals("pi"))
                {
                    C.entrarPi();
                    entrada=C.entrada();
                    entradaNueva=true;
                    if(normalOperation)
                    {
                        // The constant is appended as the text of its value; with no operator
                        // pending, the expression restarts as just that value, e.g. "2+" then pi
                        // gives "2+" followed by the value.
                        expresion=expresion+entrada;
                        if(lastOperator.equals(""))
                        {
                            expresion=entrada;
                            lastOperator="";
                            lastOpPos=-1;
                        }
                    }
                }
                else if (valor.equals("rand"))
                {
                    C.entrarAleatorio();
                    entrada=C.entrada();
                    entradaNueva=true;
                    if(normalOperation)
                    {
                        // Same as pi, with the random value C supplies.
                        expresion=expresion+entrada;
                        if(lastOperator.equals(""))
                        {
                            expresion=entrada;
                            lastOperator="";
                            lastOpPos=-1;
                        }
                    }
                }
                else if(C.esOperador(valor))
                {

                    // The expression is updated before C runs, since addComandoToExpresion reads
                    // lastOpPos and the hyperbolic flag as they were when the key was pressed.
                    addComandoToExpresion(valor);

                    try
                    {
                        boolean modoHyp=C.getHyperbolic();

                        // Immediate execution: the typed operand completes C's pending operation,
                        // and its result becomes the left operand of valor.
                        C.entrarValor(entrada);
                        C.realizarOperacion();
                        C.entrarValor(C.resultado());

                        // Vuelve a dejar el modo hiperbólico como estaba antes de la operación
                        C.setHyperbolic(modoHyp);

                        C.definirOperador(valor);

                        // A one-operand command runs at once and leaves "=" pending.
                        if (!C.esOperadorBinario(valor))
                        {
                            C.realizarOperacion();
                            C.definirOperador("=");
                        }
                        // In normal mode the display keeps the typed operand until the parser
                        // result below replaces it; -x always shows the negated value.
                        if (normalOperation == false || valor.equals("-x")) entrada = C.resultado();

                        // -x leaves entradaNueva unchanged, so digits typed next still extend the
                        // operand being edited, e.g. 5, -x, 6 gives "-56".
                        if (!C.hayEXP() && !valor.equals("-x"))
                        {
                            entradaNueva = true;
                            C.limpiarFraccionEntrada(); // Las fracciones no se transmiten a la siguiente entrada
                            C.limpiarSexagesimalEntrada(); // Los sexagesimales no se transmiten a la siguiente entrada
                            C.exp_entrada=Double.MAX_VALUE;
                        }

                    }catch (Exception ee) {
                        // On failure C is cleared and ERROR shown; returning here skips the
                        // exponent step and leaves expresion as it was.
                        C.limpiar();
                        pantalla.setText("ERROR");
                        return;
                    }
                    if(normalOperation)
                    {
                        // The parser runs on "=" and after every one-operand command, so "2+3"
                        // followed by x^2 evaluates "2+(3)^2" at once.
                        if(valor.equals("=")||C.esOperadorUnario(valor))
                        {
                            try
                            {
                                System.out.println("expresion="+expresion);
                                // The parser result replaces C's accumulator, so the displayed
                                // value comes from the expression rather than from C's immediate
                                // execution; a null tree gives 0.
                                Node node=parser.Analyse(expresion);
                                double res = node==null ? 0.0 : node.Evaluate(C.getAngleUnits());
                                System.out.println("resultado="+res);
                                C.acumulado=res;
                                entrada=C.resultado();
                            }catch (Exception ee) {
                                ee.printStackTrace();
                            }
                            // The shown value becomes the start of the next expression; if parsing
                            // threw, entrada keeps the value it had before.
                            expresion=entrada;
                            lastOperator="";
                            lastOpPos=-1;
                        }
                    }
                    
                }
                else if(Character.isDigit(valor.charAt(0))||valor.equals("."))
                {


                    // A leading 0 or a finished operand is replaced, not extended. With no
                    // operator pending this also starts a new expression, so typing 7 after "="
                    // discards the previous result.
                    if (entrada.equals("0") || entradaNueva)
                    {
                        entrada = "";
                        entradaNueva = false;
                        if(lastOperator.equals("")){
                            expresion=entrada;
                            lastOperator="";
                            lastOpPos=-1;
                        }
                    }
                    // The key goes into expresion as typed; only entrada gets a 0 before a leading
                    // point, e.g. "." then "5" shows "0.5" while expresion holds ".5".
                    addComandoToExpresion(valor);

                    entrada=entrada + valor;
                    if (entrada.startsWith(".")) entrada="0"+entrada;
                    
                }
            }

            // Exponent step: after a digit, point or EXP, C's accumulator and exponent are
            // refreshed from the typed value and the operation runs again. Any other key folds the
            // exponent in by multiplying by 10 to its power, e.g. 2.5 with exponent 3 becomes
            // 2500, and marks both exponents as not set.
            if(C.hayEXP())
            {
                if((Character.isDigit(valor.charAt(0))||valor.equals("."))||valor.equals("EXP"))
                {
                    if(Character.isDigit(valor.charAt(0))||valor.equals("."))
                    {
                        C.entrarValor(entrada);
                        // C.entrada here is the engine's field, not the local string entrada.
                        C.acumulado=C.entrada;
                        if(C.exp_entrada!=Double.MAX_VALUE)
                        {
                            C.exp_acumulado=C.exp_entrada;
                        }
                    }

                    try
                    {
                        C.realizarOperacion();
                    }catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                else
                {
                    C.acumulado=C.entrada;
                    C.exp_acumulado=C.exp_entrada;

                    C.acumulado *= Math.pow(10,C.exp_acumulado);
                    C.exp_acumulado=Double.MAX_VALUE;
                    C.entrada *= Math.pow(10,C.exp_entrada);
                    C.exp_entrada=Double.MAX_VALUE;
                    C.entrada=C.acumulado;
                    entradaNueva=true;
                }
                // The display then shows C's result in place of the typed text.
                entrada=C.resultado();
            }

            pantalla.setText(entrada);
        }
    }


    /**
     * Writes one key into expresion. Plain values are appended. For operators, lastOpPos splits
     * expresion into izq, the text before the current operand, and expr, the operand itself, which
     * a one-operand command wraps in a function call. The method then records lastOperator and
     * moves lastOpPos to the end of the text.
     */
    private void addComandoToExpresion(String valor)
    {
        if(normalOperation==false||valor.equals("=")) // Fuera del modo normal o con "=" solo se reinicia el último operador
        {
            lastOperator="";
            lastOpPos=-1;
            return;
        }
        if(C.esOperador(valor)==false) // Números y comandos no operacionales se añaden tal cual
        {
            expresion=expresion+valor;
            return;
        }
        String izq="";
        String expr=expresion;
        // lastOpPos at -1 means no operator has been written since the expression started, so all
        // of it is the operand.
        if(lastOpPos>=0)
        {
            izq=expresion.substring(0,lastOpPos);
            expr=expresion.substring(lastOpPos);
        }

        if (C.esOperadorBinario(valor)) // Si es operador binario
        {
            // E.g. "12" then "+": lastOpPos = 3, where the next operand starts in "12+". A power
            // raises its operand as a whole: "-3" then "x^y" gives "(-3)^".
            if(valor.equals("x^y")) expresion=izq+"("+expr+")^";
            else if(valor.equals("x^(1/y)")) expresion=izq+"("+expr+")-^";
            else expresion=expresion+valor;
            lastOpPos=expresion.length(); // Tras el operador escrito, que puede tener más de un carácter
        }
        else
        {
            // With expresion "12+5" and lastOpPos 3: izq "12+", expr "5", result "12+(5)^2".
            if(valor.equals("x^2"))
            {
                expresion=izq+"("+expr+")^2";
            }
            else if(valor.equals("10^x"))
            {
                expresion=izq+"10^("+expr+")";
            }
            else if(valor.equals("e^x"))
            {
                expresion=izq+"exp("+expr+")";
            }
            else if(valor.equals("-x"))
            {
                expresion=izq+"-("+expr+")";
            }
            else if(valor.equals("1/x"))
            {
                expresion=izq+"1/("+expr+")";
            }
            else if(valor.equals("x!"))
            {
                expresion=izq+"fact("+expr+")";
            }
            else if(valor.equals("V"))
            {
                expresion=izq+"sqrt("+expr+")";
            }
            else if(valor.equals("%"))
            {
                expresion=izq+"percen("+expr+")";
            }
            else if(valor.equals("log"))  // También existe el id=ln con log
            {
                expresion=izq+"log10("+expr+")";
            }
            else if(valor.equals("ln"))  // También existe el id=log con log10
            {
                expresion=izq+"log("+expr+")";
            }
            else if(valor.equals("sin")||valor.equals("cos")||valor.equals("tan"))
            {
                expresion=izq+valor;
                // getHyperbolic reflects the hyp key here because this runs before the operator
                // branch touches C.
                if(C.getHyperbolic()) expresion+="h";
                expresion+="("+expr+")";
            }
            else expresion=izq+valor+"("+expr+")";

            lastOpPos=expresion.length(); // Posición de inicio de expresion
        }
        // Read by the digit, pi and rand branches to tell whether an operator is pending.
        lastOperator=valor;
    }

        
}
