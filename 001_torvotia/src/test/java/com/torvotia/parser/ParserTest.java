/*
 * Checks the expression parser: Analyse builds a Node tree that is evaluated for an angle unit,
 * and definitions of variables, functions and named expressions change what later trees compute.
 */
package com.torvotia.parser;

import static org.junit.Assert.*;

import com.torvotia.util.BasicStr;
import org.junit.Test;

public class ParserTest
{
	/**
	 * JUnit makes a new instance for each test, so definitions never carry from one test to the
	 * next.
	 */
	private Parser parser=new Parser();

	private double v(String expr, String units)
	{
		return parser.Analyse(expr).Evaluate(units);
	}

	@Test
	public void evaluatesWhatTheCalculatorWrites()
	{
		assertEquals(15, v("12+sqrt(9)", "DEG"), 1e-12);
		// Unary minus binds looser than ^, so the result is -(2²).
		assertEquals(-4, v("-2^2", "DEG"), 1e-12);
		assertEquals(3, v("(27)-^sqrt(9)", "DEG"), 1e-12);
	}

	@Test
	public void precedenceAndAssociativity()
	{
		assertEquals(14, v("2+3*4", "DEG"), 0);
		// ^ is right-associative: 2^(3^2) = 512.
		assertEquals(512, v("2^3^2", "DEG"), 0);
		assertEquals(4, v("7-2-1", "DEG"), 0);
		assertEquals(2, v("8/2/2", "DEG"), 0);
		assertEquals(9, v("(1+2)*3", "DEG"), 0);
		assertEquals(1, v("2>3|1<2", "DEG"), 0);
		assertEquals(0, v("2>3&1<2", "DEG"), 0);
		assertEquals(151.5, v("1.5E2+.5*3", "DEG"), 1e-12);
	}

	@Test
	public void functionsFollowTheAngleUnits()
	{
		assertEquals(1, v("sin(90)", "DEG"), 1e-12);
		assertEquals(90, v("asin(1)", "DEG"), 1e-12);
		// In GRA a right angle is 100.
		assertEquals(1, v("sin(100)", "GRA"), 1e-12);
		assertEquals(-0.9880316241, v("sin(30)", "RAD"), 1e-10);
		assertEquals(120, v("fact(5)", "DEG"), 0);
		assertTrue(Double.isNaN(v("fact(2.5)", "DEG")));
		assertEquals(1, v("log(e)", "DEG"), 1e-12);
		assertEquals(3, v("log10(1000)", "DEG"), 1e-12);
		assertEquals(0.5, v("percen(50)", "DEG"), 0);
	}

	@Test
	public void userFunctionsAndExpressions()
	{
		parser.defineVar("a", 2);
		assertEquals(4, v("a\u00b2", "DEG"), 0);
		parser.defineFunc("f", new String[] {"x"}, "x^2", false);
		assertEquals(9, v("f(3)", "DEG"), 0);
		// The ´ suffix takes a numeric derivative: 2·3 = 6, within 1e-6.
		assertEquals(6, v("f\u00b4(3)", "DEG"), 1e-6);
		parser.defineFunc("r", new String[] {"x"}, "sqrt(x)", "x>=0", false);
		assertEquals(2, v("r(4)", "DEG"), 0);
		// The range x>=0 is false, so the result is NaN.
		assertTrue(Double.isNaN(v("r(-1)", "DEG")));
		parser.defineFunc("s", new String[] {"n"}, "2*n", true);
		assertTrue(Double.isNaN(v("s(2.5)", "DEG")));

		// The tree made before h exists gives 0, and after defineFunc the same tree computes 1+2.
		Node h=parser.Analyse("h(1,2)");
		assertEquals(0, h.Evaluate("DEG"), 0);
		parser.defineFunc("h", new String[] {"x0", "x1"}, "x0+x1", false);
		assertEquals(3, h.Evaluate("DEG"), 0);
		parser.defineExpr("g", "a+1");
		Node g=parser.Analyse("g*2");
		assertEquals(6, g.Evaluate("DEG"), 0);
		// The existing tree for g*2 sees the new body: (2+5)·2 = 14.
		parser.defineExpr("g", "a+5");
		assertEquals(14, g.Evaluate("DEG"), 0);
	}

	@Test
	public void randomizeKeepsTheConstantsAndTheRange()
	{
		parser.defineVar("a", 0);
		parser.randomizeVariables(60, 100, 8);
		double a=v("a", "DEG");
		assertTrue(a>=60 && a<=100);
		assertEquals(Math.E, v("e", "DEG"), 0);
		assertEquals(Math.PI, v("pi", "DEG"), 0);
	}

	@Test
	public void errorsAndStyle() throws Exception
	{
		assertNull(parser.Analyse("2+"));
		try {
			// With false as the second argument, Analyse throws instead of returning null.
			parser.Analyse("zz+1", false);
			fail();
		} catch (Exception e) {
			assertEquals("\"zz\" no declarado", e.getMessage());
		}
		assertEquals("texto", parser.Analyse("'texto'").getSymbol());
		assertEquals("Hay errores de estilo:\n signos consecutivos", Parser.checkStyle("x--1"));
		assertEquals("Hay errores de estilo:\n paréntesis innecesarios", Parser.checkStyle("((x))"));
		assertEquals("", Parser.checkStyle("x+1"));
	}

	@Test
	public void doubleToString()
	{
		assertEquals("2500", BasicStr.DoubleToString(2500.0, 10, false, "."));
		// sin(π/6) is just under 0.5 and rounds to 0.5 at ten decimals.
		assertEquals("0.5", BasicStr.DoubleToString(Math.sin(Math.PI/6), 10, false, "."));
		assertEquals("0,50", BasicStr.DoubleToString(0.5, 2, true, ","));
	}
}
