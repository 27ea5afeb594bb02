/*
 * Keeps a calculator's state: the number being entered, an accumulated result and the operator
 * waiting to combine them. realizarOperacion applies the pending operator to acumulado and
 * entrada, and hands functions to a one-argument parser Node. Typed text reaches entrada through
 * entrarValor, whose reading depends on modes set earlier by entrarFraccion, entrarSexagesimal or
 * an exponent in progress, so those calls must come before the numbers they qualify. resultado and
 * entrada format the two values as exponent, fraction, sexagesimal or decimal text, and memory and
 * statistics data persist across operations.
 */
package com.torvotia.calc;

import com.torvotia.parser.Node;
import com.torvotia.util.BasicStr;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/*
  Motor de la calculadora: acumulador, entrada y operador pendiente, con memoria, estadística,
  fracciones, sexagesimales y notación exponencial
*/
public class calculadora {

    /**
     * entrada is the operand being typed or recalled, and acumulado is the running result that the
     * pending operator combines with it.
     */
    public double entrada = 0;
    public double acumulado = 0;
    // Exponentes mientras se usa EXP; Double.MAX_VALUE indica que no hay
    public double exp_entrada = Double.MAX_VALUE;
    /**
     * resultado and entrada print mantissa E exponent while their exponent is not MAX_VALUE, and
     * hayEXP tests both exponents.
     */
    public double exp_acumulado = Double.MAX_VALUE;

    /**
     * These lists only classify names for esOperador and its variants; realizarOperacion
     * dispatches on the operator string itself.
     */
    private static final List<String> binarios = Arrays.asList("+", "-", "*", "/", "x^y", "x^(1/y)");
    private static final List<String> unarios = Arrays.asList("x^2", "10^x", "e^x", "-x", "1/x", "x!", "V", "%", "log", "ln",
        "sin", "cos", "tan", "asin", "acos", "atan", "numberOfValues", "arithmeticMean", "sampleStandardDeviation",
        "populationStandardDeviation", "sumOfValues", "sumOfSquareOfValues");
    // operador de la calculadora y función del parser que lo calcula
    private static final String[] nombres = { "x!", "fact", "V", "sqrt", "%", "percen", "log", "log10", "ln", "log", "e^x", "exp" };
    /**
     * This is tested after the nombres mapping, so with hyperbolic on only sin, cos and tan gain
     * the h suffix, while asin and the others are unaffected.
     */
    private static final List<String> hiperbolicas = Arrays.asList("sin", "cos", "tan");

    /**
     * "=" means nothing is pending: realizarOperacion just copies entrada and its exponent into
     * acumulado.
     */
    private String operador = "=";
    private String angleUnits = "DEG";
    private boolean hyperbolic = false;
    private double memoria = 0;
    /**
     * agregaDatoEstadistico fills this and only limpiar empties it; the statistics operators read
     * it instead of entrada.
     */
    private Vector<Double> datos = new Vector<Double>();

    private boolean fraccion = false;         // acumulado y entrada se muestran como fracción
    private boolean fraccionEntrada = false;  // el siguiente número es el denominador
    private double numerador;

    private boolean sexagesimal = false;      // se muestran como grados, minutos y segundos
    private int partesSexagesimal = 0;        // partes ya entradas: 1 grados, 2 minutos, 3 segundos
    private double grados, minutos;

    /**
     * The tests run in order: text with E, a literal fraction or sexagesimal, an exponent being
     * typed, a denominator, then minutes or seconds. For example, after entrarSexagesimal with 30,
     * "15" gives 30.25 and then "36" gives 30.26.
     */
    public void entrarValor(String s)
    {
        // Requiring e > 0 means a mantissa must come before E, so "2.5E3" sets entrada 2.5 and
        // exp_entrada 3.
        int e = s.indexOf('E');
        if (e > 0)
        {
            entrada = valor(s.substring(0, e));
            exp_entrada = valor(s.substring(e + 1));
        }
        else if (s.indexOf('/') >= 0 || s.indexOf('\u00BA') >= 0)
            entrada = valor(s);
        else if (exp_entrada != Double.MAX_VALUE)
            exp_entrada = valor(s);
        else if (fraccionEntrada)
            entrada = numerador / valor(s);
        else if (partesSexagesimal == 1)
        {
            // Minutes are kept so that the seconds step can rebuild the value from the degrees.
            minutos = valor(s);
            // copySign gives the minutes the sign of the degrees, so -30 then 15 gives -30.25
            // rather than -29.75.
            entrada = grados + Math.copySign(minutos / 60, grados);
            partesSexagesimal = 2;
        }
        else if (partesSexagesimal >= 2)
        {
            // Further numbers at this stage replace the seconds instead of adding to them.
            entrada = grados + Math.copySign(minutos / 60 + valor(s) / 3600, grados);
            partesSexagesimal = 3;
        }
        else
            entrada = valor(s);
    }

    // Lee un número decimal, una fracción 3/4 o un sexagesimal 30º15'36"
    private static double valor(String s)
    {
        // The split turns "30º15'36\"" into 30, 15 and 36, and "3/4" into 3 and 4.
        String[] p = s.split("[/\u00BA'\"]");
        double v = Double.parseDouble(p[0]);
        // A fraction returns here with the sign carried by the numerator, so "-3/4" gives -0.75.
        if (s.indexOf('/') >= 0) return v / Double.parseDouble(p[1]);
        // Minutes come from p[1] and seconds from p[2], both signed like the text, so
        // "-30º15'36\"" gives -30 - 0.26 = -30.26.
        if (p.length > 1)
            v += Math.copySign(Double.parseDouble(p[1]) / 60 + Double.parseDouble(p[2]) / 3600, s.startsWith("-") ? -1 : 1);
        return v;
    }

    /**
     * Binary operators combine acumulado with x; unary ones replace acumulado with a function of x
     * alone. When the result is NaN or infinite, acumulado still holds it as the exception is
     * thrown.
     */
    public void realizarOperacion() throws Exception
    {
        double x = entrada;
        // Only "=" carries the entry's exponent over; every other operator leaves exp_acumulado
        // unchanged.
        if (operador.equals("="))
        {
            acumulado = x;
            exp_acumulado = exp_entrada;
        }
        else if (operador.equals("+")) acumulado += x;
        else if (operador.equals("-")) acumulado -= x;
        else if (operador.equals("*")) acumulado *= x;
        else if (operador.equals("/")) acumulado /= x;
        else if (operador.equals("x^y")) acumulado = Math.pow(acumulado, x);
        else if (operador.equals("x^(1/y)")) acumulado = Math.pow(acumulado, 1 / x);
        else if (operador.equals("x^2")) acumulado = x * x;
        else if (operador.equals("10^x")) acumulado = Math.pow(10, x);
        else if (operador.equals("-x")) acumulado = -x;
        else if (operador.equals("1/x")) acumulado = 1 / x;
        else if (operador.equals("numberOfValues")) acumulado = datos.size();
        else if (operador.equals("sumOfValues")) acumulado = suma(0, 1);
        else if (operador.equals("sumOfSquareOfValues")) acumulado = suma(0, 2);
        else if (operador.equals("arithmeticMean")) acumulado = suma(0, 1) / datos.size();
        else if (operador.equals("populationStandardDeviation"))
            acumulado = Math.sqrt(suma(suma(0, 1) / datos.size(), 2) / datos.size());
        else if (operador.equals("sampleStandardDeviation"))
            acumulado = Math.sqrt(suma(suma(0, 1) / datos.size(), 2) / (datos.size() - 1));
        else
        {
            // Las funciones se calculan con las del parser: x!, √, %, log, ln, e^x y trigonométricas
            String nombre = operador;
            // The table is read in pairs: "V" becomes sqrt, "ln" the natural log, and "log" log10.
            // Names not listed, such as sin, pass unchanged.
            for (int i = 0; i < nombres.length; i += 2)
                if (nombres[i].equals(operador)) nombre = nombres[i + 1];
            if (hyperbolic && hiperbolicas.contains(nombre)) nombre += "h";
            // With isVar false a predefined function name gets type 14 and no function head, so
            // Evaluate calls funcion on right[0].
            Node f = new Node(null, nombre, false);
            f.right = new Node[] { new Node(null, "x", x) };
            acumulado = f.Evaluate(angleUnits);
        }
        // The hyperbolic flag covers one operation only, whether or not it succeeded.
        hyperbolic = false;
        if (Double.isNaN(acumulado) || Double.isInfinite(acumulado))
            throw new Exception("ERROR");
    }

    // Suma de las potencias de las desviaciones de los datos respecto de centro
    private double suma(double centro, int potencia)
    {
        // With centro 0 this gives plain sums, and with the mean it gives squared deviations. For
        // data 4, 6 and 8, suma(0, 2) = 16+36+64 = 116 and suma(6, 2) = 8, so the population
        // deviation is √(8/3) and the sample deviation √(8/2) = 2.
        double s = 0;
        for (int i = 0; i < datos.size(); i++)
            s += Math.pow(datos.get(i) - centro, potencia);
        return s;
    }

    public void definirOperador(String op)
    {
        // Only records the operator; nothing is computed until the next realizarOperacion.
        operador = op;
    }

    public boolean esOperador(String op)
    {
        return op.equals("=") || esOperadorBinario(op) || esOperadorUnario(op);
    }

    public boolean esOperadorBinario(String op)
    {
        return binarios.contains(op);
    }

    public boolean esOperadorUnario(String op)
    {
        return unarios.contains(op);
    }

    public String resultado()
    {
        return texto(acumulado, exp_acumulado);
    }

    public String entrada()
    {
        return texto(entrada, exp_entrada);
    }

    private String texto(double v, double exp)
    {
        // The exponent form takes priority over the fraction and sexagesimal modes.
        if (exp != Double.MAX_VALUE) return decimal(v) + "E" + decimal(exp);
        if (fraccion) return fraccion(v);
        if (sexagesimal)
        {
            // Rounding the seconds to six decimals keeps 30.26 at 108936 s, so it shows 30º15'36"
            // instead of 35.99999…".
            double s = Math.round(Math.abs(v) * 3600 * 1e6) / 1e6; // segundos
            long g = (long) (s / 3600);
            long m = (long) ((s - g * 3600) / 60);
            return (v < 0 ? "-" : "") + g + "\u00BA" + m + "'" + decimal(s - g * 3600 - m * 60) + "\"";
        }
        return decimal(v);
    }

    private static String decimal(double v)
    {
        // Ten decimals with trailing zeros dropped, so 2500.0 shows as 2500.
        return BasicStr.DoubleToString(v, 10, false, ".");
    }

    // La fracción p/q más sencilla que da v (fracción continua); un entero se muestra tal cual
    private static String fraccion(double v)
    {
        double x = Math.abs(v);
        double p0 = 0, q0 = 1, p = 1, q = 0;
        // This walks the continued-fraction convergents of x, so 0.75 yields 0/1, 1/1 and then
        // 3/4. It stops once a convergent is within a relative 1e-10 or the denominator reaches
        // 1e9.
        for (double resto = x; q < 1e9; resto = 1 / (resto - Math.floor(resto)))
        {
            double a = Math.floor(resto);
            double pn = a * p + p0, qn = a * q + q0;
            p0 = p; q0 = q; p = pn; q = qn;
            if (Math.abs(x - p / q) <= 1e-10 * Math.max(1, x)) break;
        }
        // An integer, or a value with no convergent below 1e9, is shown as a decimal.
        if (q == 1 || q >= 1e9) return decimal(v);
        return (v < 0 ? "-" : "") + (long) p + "/" + (long) q;
    }

    public String getAngleUnits()
    {
        return angleUnits;
    }

    public void setAngleUnits(String units)
    {
        angleUnits = units;
    }

    public boolean getHyperbolic()
    {
        return hyperbolic;
    }

    public void setHyperbolic(boolean h)
    {
        hyperbolic = h;
    }

    public void memoryPlus()
    {
        // limpiar leaves memoria alone, so memory survives a clear.
        memoria += entrada;
    }

    public void memoryIn()
    {
        memoria = entrada;
    }

    public void memoryRecall()
    {
        entrada = memoria;
    }

    public void memorySwap()
    {
        double m = memoria;
        memoria = entrada;
        entrada = m;
    }

    public void entrarPi()
    {
        entrada = Math.PI;
    }

    public void entrarAleatorio()
    {
        entrada = Math.random();
    }

    public void agregaDatoEstadistico()
    {
        datos.add(entrada);
    }

    public void limpiar()
    {
        acumulado = 0;
        entrada = 0;
        operador = "=";
        // Memory, angle units and the fraction, sexagesimal and exponent modes are not reset here.
        datos.clear();
    }

    public void entrarFraccion()
    {
        // The current entry becomes the numerator and the next entrarValor divides it, so "1",
        // a/b, "3" gives 1/3.
        numerador = entrada;
        fraccionEntrada = true;
        fraccion = true;
    }

    public boolean hayFraccionEntrada()
    {
        return fraccionEntrada;
    }

    public void limpiarFraccionEntrada()
    {
        fraccionEntrada = false;
    }

    public void limpiarFraccion()
    {
        fraccionEntrada = false;
        fraccion = false;
    }

    // Pasa el valor mostrado al acumulado y cambia su presentación entre fracción y decimal
    public void fraccion_decimal(String mostrado)
    {
        // The displayed text is re-read, so "1/2" becomes 0.5 before the display mode flips.
        acumulado = valor(mostrado);
        fraccion = !fraccion;
        sexagesimal = false;
    }

    public void entrarSexagesimal()
    {
        grados = entrada;
        partesSexagesimal = 1;
        sexagesimal = true;
    }

    public boolean haySexagesimalEntrada()
    {
        return partesSexagesimal > 0;
    }

    public void limpiarSexagesimalEntrada()
    {
        partesSexagesimal = 0;
    }

    public void limpiarSexagesimal()
    {
        partesSexagesimal = 0;
        sexagesimal = false;
    }

    public void sexagesimal_decimal(String mostrado)
    {
        acumulado = valor(mostrado);
        sexagesimal = !sexagesimal;
        fraccion = false;
    }

    public boolean hayEXP()
    {
        return exp_entrada != Double.MAX_VALUE || exp_acumulado != Double.MAX_VALUE;
    }

    // Pasa un resultado de la forma normal a mantisa y exponente, o la deshace
    public void exp_decimal(String mostrado)
    {
        if (hayEXP())
        {
            // Undoing the split multiplies back, so 2.5 with exponent 3 gives 2500.
            acumulado = acumulado * Math.pow(10, exp_acumulado);
            exp_acumulado = Double.MAX_VALUE;
            exp_entrada = Double.MAX_VALUE;
        }
        else
        {
            acumulado = valor(mostrado);
            // Zero is given exponent 0 because log10(0) is -infinity. For 2500 the exponent is
            // floor(3.397...) = 3 and the mantissa is 2.5.
            exp_acumulado = acumulado == 0 ? 0 : Math.floor(Math.log10(Math.abs(acumulado)));
            acumulado = acumulado / Math.pow(10, exp_acumulado);
            exp_entrada = exp_acumulado;
        }
        // entrada takes the new value so that the next operation continues from what is shown.
        entrada = acumulado;
    }
}
