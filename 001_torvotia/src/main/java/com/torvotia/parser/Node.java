package com.torvotia.parser;

import java.util.Vector;

/*
  Nodo de los árboles de expresión que construye Parser: un token con sus operandos o argumentos;
  una variable guarda su valor en r, y una función o una expresión con nombre su cuerpo en left
*/
public class Node
{
	// 1 fin, 2 "(", 3 ",", 4 ")", 5 |, 6 &, 7 comparación, 8 +, 9 - binario, 10 * /, 11 ^ -^,
	// 12 - aún sin decidir, 13 - unario, 14 llamada a función, 15 texto, 16 número o nombre
	public int type;
	public double r;
	public Node left;
	public Node[] right;
	public Node[] var;        // parámetros de una función
	public boolean sequence;  // sucesión: solo admite argumentos enteros
	public Node range;        // fuera de él (vale 0) la función da NaN
	public int level;         // tamaño de la pila de operandos al empezar la llamada
	public boolean predefined;

	private String token;
	private Node function;    // cabeza de la función llamada
	private boolean derivative;

	private static final String[] funciones = { "sqrt", "exp", "log", "log10", "fact", "percen", "sin", "cos", "tan", "asin", "acos", "atan", "sinh", "cosh", "tanh" };

	// tokens de cada tipo, desde el 1
	private static final String[][] tipos = { {""}, {"("}, {","}, {")"}, {"|"}, {"&"}, {"=", "==", "!=", "<", ">", "<=", ">="}, {"+"}, {}, {"*", "/"}, {"^", "-^"}, {"-"} };

	// variable, cabeza de función o expresión con nombre
	public Node(Parser p, String name, double value)
	{
		token=name;
		r=value;
		type=16;
	}

	// texto entre comillas
	public Node(Parser p, String text)
	{
		token=text;
		type=15;
	}

	// llamada a una función del usuario, o a su derivada
	public Node(Parser p, String token, boolean derivative, Node function)
	{
		this.token=token;
		this.derivative=derivative;
		this.function=function;
		type=14;
	}

	public Node(Parser p, String token, boolean isVar)
	{
		this.token=token;
		type=16;
		if (isVar) return;
		int s=symbol(token);
		if (s>=0 && s<funciones.length) type=14;
		else if (s<0 && !token.matches("[0-9.].*"))
		{
			type=0; // desconocido: Parser lo señala como error
			for (int i=0;i<tipos.length;i++)
				for (int j=0;j<tipos[i].length;j++)
					if (tipos[i][j].equals(token)) type=i+1;
		}
	}

	// 74: un nombre que no es función predefinida
	public static int symbol(String s)
	{
		for (int i=0;i<funciones.length;i++)
			if (funciones[i].equals(s)) return i;
		return s.length()>0 && Character.isLetter(s.charAt(0)) ? 74 : -1;
	}

	// números, nombres (con ´ final para la derivada), operadores, paréntesis y comas, y el fin ""
	public static String[] getTokens(String s)
	{
		Vector v=new Vector();
		int i=0;
		while (i<s.length())
		{
			char c=s.charAt(i);
			int j=i+1;
			if (Character.isDigit(c) || c=='.')
			{
				while (j<s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j)=='.')) j++;
				int k=j+1; // exponente: E o e, signo opcional y cifras
				if (k<s.length() && (s.charAt(k)=='+' || s.charAt(k)=='-')) k++;
				if (k<s.length() && (s.charAt(j)=='E' || s.charAt(j)=='e') && Character.isDigit(s.charAt(k)))
					for (j=k; j<s.length() && Character.isDigit(s.charAt(j)); j++);
			}
			else if (Character.isLetter(c))
			{
				while (j<s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j)=='_')) j++;
				if (j<s.length() && s.charAt(j)=='\u00b4') j++;
			}
			else if (j<s.length() && ("=!<>".indexOf(c)>=0 && s.charAt(j)=='=' || c=='-' && s.charAt(j)=='^')) j++;
			v.addElement(s.substring(i,j));
			i=j;
		}
		v.addElement("");
		String[] tokens=new String[v.size()];
		v.copyInto(tokens);
		return tokens;
	}

	// la cabeza o el contenedor toma el árbol, y lo ven todos los árboles que ya lo usan
	public void assign(Node tree)
	{
		left=tree;
	}

	public int NumVars()
	{
		if (function==null) return 1;
		return function.var==null ? 0 : function.var.length;
	}

	public String getSymbol()
	{
		return token;
	}

	// falla si a un operador o a una llamada le falta un operando
	public static void check(Node n) throws Exception
	{
		if (n==null) throw new Exception("falta un operando");
		if (n.type<5 || n.type>14 || n.type==12) return;
		if (n.type<=11) check(n.left);
		if (n.right==null) throw new Exception("faltan los argumentos de "+n.token);
		for (int i=0;i<n.right.length;i++) check(n.right[i]);
	}

	public double Evaluate(String angleUnits)
	{
		if (type>=5 && type<=11)
		{
			double a=left.Evaluate(angleUnits), b=right[0].Evaluate(angleUnits);
			switch (type)
			{
				case 5: return a!=0 || b!=0 ? 1 : 0;
				case 6: return a!=0 && b!=0 ? 1 : 0;
				case 7:
					if (token.equals("!=")) return a!=b ? 1 : 0;
					return token.indexOf('<')>=0 && a<b || token.indexOf('>')>=0 && a>b || token.indexOf('=')>=0 && a==b ? 1 : 0;
				case 8: return a+b;
				case 9: return a-b;
				case 10: return token.equals("*") ? a*b : a/b;
				default: return Math.pow(a, token.equals("^") ? b : 1/b); // x-^y es x^(1/y)
			}
		}
		if (type==13) return -right[0].Evaluate(angleUnits);
		if (type==14 && function==null) return funcion(right[0].Evaluate(angleUnits), angleUnits);
		if (type==14)
		{
			double[] a=new double[right.length];
			for (int i=0;i<a.length;i++) a[i]=right[i].Evaluate(angleUnits);
			if (!derivative) return function.aplica(a, angleUnits);
			// derivada numérica respecto del primer parámetro
			double h=1e-5*Math.max(1, Math.abs(a[0]));
			a[0]+=h;
			double y1=function.aplica(a, angleUnits);
			a[0]-=2*h;
			return (y1-function.aplica(a, angleUnits))/(2*h);
		}
		if (left!=null) return left.Evaluate(angleUnits);
		return r;
	}

	// evalúa el cuerpo con los parámetros ligados a los argumentos y luego restaura sus valores
	private double aplica(double[] a, String angleUnits)
	{
		if (sequence)
			for (int i=0;i<a.length;i++)
				if (a[i]!=Math.floor(a[i])) return Double.NaN;
		double[] antes=new double[var.length];
		for (int i=0;i<var.length;i++)
		{
			antes[i]=var[i].r;
			var[i].r= i<a.length ? a[i] : 0;
		}
		double y= range!=null && range.Evaluate(angleUnits)==0 ? Double.NaN : left.Evaluate(angleUnits);
		for (int i=0;i<var.length;i++) var[i].r=antes[i];
		return y;
	}

	private double funcion(double x, String angleUnits)
	{
		// radianes por unidad de ángulo: DEG, GRA (400 por vuelta) o RAD
		double u="DEG".equals(angleUnits) ? Math.PI/180 : "GRA".equals(angleUnits) ? Math.PI/200 : 1;
		switch (token)
		{
			case "sqrt": return Math.sqrt(x);
			case "exp": return Math.exp(x);
			case "log": return Math.log(x);
			case "log10": return Math.log10(x);
			case "fact":
				if (x<0 || x!=Math.floor(x)) return Double.NaN;
				double p=1;
				for (int i=2; i<=x && p!=Double.POSITIVE_INFINITY; i++) p*=i;
				return p;
			case "percen": return x/100;
			case "sin": return Math.sin(x*u);
			case "cos": return Math.cos(x*u);
			case "tan": return Math.tan(x*u);
			case "asin": return Math.asin(x)/u;
			case "acos": return Math.acos(x)/u;
			case "atan": return Math.atan(x)/u;
			case "sinh": return Math.sinh(x);
			case "cosh": return Math.cosh(x);
			default: return Math.tanh(x);
		}
	}
}
