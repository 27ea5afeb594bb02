/*
 * Turns expression text into Node trees and keeps three name tables those trees draw on:
 * variables, functions and named expressions. Analyse removes spaces, rewrites ² and ³ as ^2 and
 * ^3, tokenizes with Node.getTokens and runs a shunting-yard loop. That loop keeps an operand
 * stack st, an operator stack stOps, and a state saying whether an operand or an operator comes
 * next; addNode attaches operands to each operator as it leaves stOps. Operands resolve to the
 * shared nodes in the tables, so changing r on a variable node, as randomizeVariables does,
 * affects every tree that refers to it. Error always throws, so parsing stops at the first
 * problem, and the one-argument Analyse turns that into a null result.
 */
package com.torvotia.parser;

import com.torvotia.util.BasicStr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class Parser
{
	private Hashtable functions = new Hashtable();
	private Hashtable variables = new Hashtable();
	private Hashtable expressions = new Hashtable();

	/**
	 * The Greek letter form; the constructor registers both it and "pi" with the same value.
	 */
	public static final String pi="\u03c0";

	// gives every variable except the constants e and pi a random value in [min,max) rounded to the given decimals
	public void randomizeVariables(double min, double max, int decimals)
	{
		Enumeration keys=variables.keys();
		while(keys.hasMoreElements()){
			String name=(String)keys.nextElement();
			// Skips exactly the three constants the constructor registers.
			if(!pi.equals(name)&&!"pi".equals(name)&&!"e".equals(name)){
				Node Aux=Var(name);
				// decimals is clamped to 0..8; e.g. decimals=2 gives factor 100, so with min=0,
				// max=1 and a random 0.12345 the value becomes round(12.345)/100 = 0.12.
				int factor=(int)Math.round(Math.pow(10.0, Math.max(0, Math.min(8, decimals))));
				Aux.r=(double)Math.round(((max-min)*Math.random()+min)*factor)/factor;
			}
		}
	}

	public Parser()
	{
		defineVar( "e" , Math.E);
		defineVar( pi,Math.PI);
		defineVar("pi",Math.PI);	
	}

	public void defineVar(String str, double i)
	{
		// A new node replaces any earlier entry, so trees already holding the old node keep its
		// value.
		variables.put(str,Analyse(Double.toString(i),i));
	}

	public void defineFunc(String str, String[] vars, String expr, boolean sequence)
	{                                  
                // Reuses a registered node instead of replacing it, so the object found by Func
                // stays the same and assign updates it in place.
                Node Aux=(Node)functions.get(str);
                if (Aux==null){
  		  Aux=new Node(this,str,0.0);
                  functions.put(str,Aux);
                }
                // Parameter names become shared variable nodes, created on demand by Var.
                Aux.var=new Node[vars.length];
		for(int i=0;i<vars.length;i++)
			Aux.var[i]=Var(vars[i]);
		Aux.sequence=sequence;
		Aux.assign(Analyse(expr,0));
	}
	public void defineFunc(String str, String[] vars, String expr, String elim,boolean simplify)
	{                                  
		defineFunc(str, vars,expr,simplify);
		// range is parsed only when elim has content.
		if(!BasicStr.hasContent(elim))return;
		Func(str).range=Analyse(elim);
	}
	public void defineFunc(String str, String[] vars, String expr, String elim,String left, String right,	String problem,boolean simplify)
	{                                  
		defineFunc(str, vars,expr,elim,simplify);
	}

	public void defineExpr(String name,String expr)
	{
		// As with functions, an existing expression node is updated in place rather than replaced.
		Node Aux=(Node)expressions.get(name);
                Node aux=Analyse(expr,0);
                if (Aux!=null){
                	Aux.assign(aux);
                }
                else{
			Aux=new Node(this,name,0.0);
                	Aux.assign(aux);
			expressions.put(name,Aux);
                }
	}

// devuelve una variable	
	public Node Var(String name)
	{
		if(!isVar(name)){
			Node Aux=new Node(this,name,0.0);
			variables.put(name,Aux);
		}
		return (Node)variables.get(name);
	}

 	/**
 	 * Registers a parameterless stub with body "0"; addNode later sets its parameters from the
 	 * arguments it is called with.
 	 */
 	private Node defFunc(String str,String[] vars)
 	{
		defineFunc(str, vars,"0",false);
		return (Node)functions.get(str);	
	}
       
	private Node Func(String name)
	{
		if (isFun(name)) return (Node)functions.get(name);
		return null;
	}

//-------------------------------------
	public boolean isAux(String name)
	{
		return(expressions.containsKey(name));
	}

//-------------------------------------
	public boolean isVar(String name)
	{
		return variables.containsKey(name);
	}

//-------------------------------------
	private boolean isFun(String name)
	{
		return functions.containsKey(name);
	}

//-------------------------------------
	private boolean isFunDer(String name)
	{
		// E.g. "f´" names a derivative when "f" is a defined function; a lone "´" never does.
		if(name.length()>1 && name.endsWith("´"))
			return isFun(name.substring(0, name.length()-1));
		return false;
	}

//// parses an expression (String) into a node
	public Node Analyse(String Expr,double error)
	{
		return Analyse(Expr, Double.toString (error) );
	}

	public Node Analyse(String Expr,String error)
	{
		Node Aux = Analyse(Expr); 
		// When the main text fails to parse, the error text is parsed instead as the fallback
		// result.
		if(Aux ==null) 
			Aux = Analyse (error);
		return Aux;
	}

	public Node Analyse(String expr)
	{
		Node Aux=null;

		// Exceptions, including every one thrown by Error, are printed and turned into a null
		// result.
		try {
			Aux = Analyse (expr, true);
		
		} catch(Exception e){
			e.printStackTrace();
		}

		return Aux;
	}

	public static String checkStyle(String expr){
		String res = "";

		if (expr.indexOf("--")>=0 || expr.indexOf("++")>=0 || expr.indexOf("+-")>=0|| expr.indexOf("-+")>=0) 
			res+="\n signos consecutivos";

		// Looks for "((" whose matching "))" encloses balanced text, e.g. "((x+1))": idx 0, end 5,
		// and level over "x+1" stays 0, so it is reported.
		while (expr.length()>0){
			int idx = expr.indexOf("((");
			if (idx<0) break;
			// With no "))" after idx, indexOf gives -1, so end is idx-1 and the check is skipped.
			int end = idx+expr.substring(idx).indexOf("))");
			if (end>idx) {
				int level=0;
				for (int i=idx+2;i<end;i++){
					if (expr.charAt(i)=='(') level++;
					else if (expr.charAt(i)==')') level--;
				}
				if (level==0) {
					res+="\n paréntesis innecesarios";
					break;
				}
			}
			// Advances one character past the first "(" so overlapping runs such as "(((" are also
			// tried.
			expr=expr.substring(idx+1);
		}

		if (res.length()>0) res = "Hay errores de estilo:"+res;
		return res;
	}
	public Node Analyse(String Expr,boolean auto_def) throws Exception
	{
		return Analyse( Expr, auto_def, true );
	}

	public Node Analyse(String Expr,boolean auto_def,boolean errors) throws Exception
	{
		if (!BasicStr.hasContent(Expr)) return null;
		Node Aux=null;
		// Text delimited by |, ' or " is built directly from its inner text without tokenizing.
		if (Expr.startsWith("|") && Expr.endsWith("|"))
		{
			Expr = BasicStr.trim(Expr,'|');
			return new Node(this, Expr);
		}
		if (Expr.startsWith("'") && Expr.endsWith("'"))
		{
			Expr = BasicStr.trim(Expr,'\'');
			return new Node(this, Expr);
		}
		if (Expr.startsWith("\"") && Expr.endsWith("\""))
		{
			Expr = BasicStr.trim(Expr,'"');
			return new Node(this, Expr);
		}
		// E.g. "x² + 1" becomes "x^2+1".
		Expr=BasicStr.replace(BasicStr.replace(BasicStr.replace(Expr," ",""),"\u00b2","^2"),"\u00b3","^3");

		String[] tokens=Node.getTokens(Expr); //TOKENIZE
		Stack st=new Stack(); //EXPRESIONES
		Stack stOps=new Stack(); // OPERADORES
		int state=0;   // 0: operand expected, 1: operator expected
		int np=0;      // PARENS REQD..
		int curTok=0;  // POSITION ON TOKENS[]
		boolean afterOperand = false; // a following minus sign is binary

		tokenLoop:
		while(curTok<tokens.length)
		{
			Aux=null;
			String tok=tokens[curTok++];
			boolean tknIsVar = isVar(tok);
			// check for Func
			if( (!tknIsVar)||(curTok<tokens.length && (tokens[curTok].startsWith("(")||tokens[curTok].startsWith("[")	) ))
				if (curTok<tokens.length && tokens[curTok].startsWith("[")){
					Aux=null;
				}
				else if(isFun(tok)) Aux=new Node(this,tok,false,Func(tok));
				else if(isFunDer(tok)){
					String realTok=tok.substring(0,tok.length()-1);
					Aux = new Node(this,tok,true, Func(realTok));
				}
				else if(curTok<tokens.length && tokens[curTok].startsWith("(") && Node.symbol(tok) == 74){
					// an unknown name followed by '(' becomes a new function
					Aux=new Node(this,tok,false,defFunc(tok,new String[0]));
					Aux.predefined = true;
					Aux.level = st.size();
				}
			if(Aux==null)// default
				Aux= new Node(this, tok, tknIsVar);

			switch(Aux.type)
			{
				case 3:
				case 4:
				case 15:
				case 16:
				{
					afterOperand=true;
					break;
				}
				case 12: // minus sign: unary or binary
				{
					// E.g. in "2-3" the minus follows an operand and becomes binary 9; at the
					// start or after "(" it becomes unary 13.
					if(!afterOperand)
						Aux.type=13;
					else
						Aux.type=9;
					afterOperand=false;
					break;
				}
				default : {
					afterOperand=false;
					break;
				}
			}

			if(Aux.type!=1) // 1 ends the expression
			{
				// A ")" pops operators until its "(" and drops that "(". If a function node (14)
				// lies beneath, its argument array is sized from NumVars.
				if(Aux.type==4) // ")"
				{
					state=1;
					if(np>0)
					{
						np--;
						while(true){
							Node tt = (Node)stOps.pop();
							if( tt.type == 2) {
								if (!stOps.empty()){
									Node pp = (Node)stOps.peek();
									if( pp.type == 14)
										pp.right = new Node[pp.NumVars()];
								}
								continue tokenLoop;
							}
							addNode(st,tt,auto_def,errors);
						}
					}
					Error("too many ) in "+Expr,errors);
					continue;
				}
				if(state==0) // operand expected
				{
					switch(Aux.type)
					{
						// In operand position, "(", unary minus and function nodes wait on stOps,
						// while operands (15, 16) go straight to st.
						case 2: // "("
							np++;
							break;
						case 13:
						case 14:
							break;
						case 15:
						case 16:
							addNode(st,Aux,auto_def,errors);
							state=1;
							continue;
						default:
							Error("expression expected in "+Expr+"\nAt token "+curTok+" \""+Aux.getSymbol()+"\"",errors);
							continue;
					}
					stOps.push(Aux);
					continue;
				}
				switch(Aux.type) // operator expected
				{
					case 3 : //FUNCTION SEPARATOR
					{
						// "," flushes operators down to the nearest "(" but leaves that "(" in
						// place for the closing ")".
						if(np>0)
						{
							while(true){
								Node tt = (Node)stOps.pop();
								if( tt.type == 2) 
								{
									stOps.push(tt);
									break;
								}
								addNode(st,tt,auto_def,errors);
							}
						}
						else Error(", not expected in "+Expr,errors);
						state=0;
						afterOperand=false;
						continue;
					}
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					{
						// Pops while the top type is >= the new one, so equal types group left to
						// right: in "a-b-c" the first 9 is popped before the second is pushed,
						// giving (a-b)-c. "(" (type 2) stops the loop.
						while(!stOps.isEmpty() && ((Node)stOps.peek()).type >= Aux.type)
							addNode(st,(Node)stOps.pop(),auto_def,errors);
						stOps.push(Aux);
						state=0;
						continue;
					}
					case 11:
					{
						while(!stOps.isEmpty())
						{
							Node pp =(Node) stOps.peek();
							// Type 11 pops only higher types, so a chain of 11s nests to the
							// right. It also stops at unary minus 13, so "-a" followed by 11 keeps
							// the minus applied to the whole 11 result.
							if( pp.type <= Aux.type || pp.type == 13)
								break;
							addNode(st,(Node) stOps.pop(),auto_def,errors);
						}
						stOps.push(Aux);
						state=0;
						continue;
					}
					default:
					{
						Error("operator expected in "+Expr+"\nAt token "+curTok+" \""+Aux.getSymbol()+"\"",errors);
						continue;
					}
				}
			}

			// Reached only at a type-1 token, which finishes the parse.
			if(state==0)
				Error("incomplete expression "+Expr,errors);
			if(np>0)
				Error(") expected in "+Expr,errors);
			while(!stOps.isEmpty())
				addNode(st,(Node) stOps.pop(),auto_def,errors);

			// The top of st is the root of the finished tree.
			Aux=(Node)st.peek();
			try{Node.check(Aux);}
			catch (Exception e){
				System.out.println("NOT OK expr="+Expr+" //"+auto_def );
				e.printStackTrace();
			}
			return Aux;
		}
		// The token list ran out without a type-1 token.
		Error("Parser internal error.",errors);
		return null;
	}

	private void addNode(Stack st,  Node Aux, boolean auto_def,boolean errors) throws Exception
	{
		switch(Aux.type)
		{
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		{
			// The right operand is on top of st, so it is popped first; a missing operand leaves
			// its side null.
			Aux.right = new Node[1];
			if(!st.isEmpty())
				Aux.right[0] = (Node)st.pop();
			if(!st.isEmpty())
				Aux.left = (Node)st.pop();
			break;
		}
		case 13:
		{
			// Unary minus falls through into the function case with one slot.
			Aux.right = new Node[1];
		}
		case 14:
		{
			Node A = Func(Aux.getSymbol());
			if(A != null && Aux.predefined)
			{
				// Arguments are the operands pushed since the name was seen, e.g. f(a,b) with
				// level 0 gives lon 2 and parameters x0 and x1.
				int lon = st.size()-Aux.level;
				Aux.right = new Node[lon];
				A.var=new Node[lon];
                		for(int i=0; i<lon; i++){
		     			A.var[i]=Var("x"+i);
		            	}
			}
			// Filled from last to first because st returns operands in reverse order.
			for( int i= Aux.right.length-1; i >=0; i--)
			{
				if(!st.isEmpty()){
					Aux.right[i] = (Node) st.pop();
				}
			}
			if(A != null && Aux.predefined)
			{
				// Cleared so the argument count is derived only once for this node.
				Aux.predefined=false;
			}
			break;
		}
		case 15:
          		break;

		case 16:
		{
			// Resolution order: named expression, then variable, then number, then either an
			// auto-defined variable or an error.
			Node r = null;
			if(isAux(Aux.getSymbol()))
				r=(Node)expressions.get(Aux.getSymbol());
			else if(isVar(Aux.getSymbol()))
				r=(Node)variables.get(Aux.getSymbol());
			else{
                
				String s = Aux.getSymbol();
				// a number starting with '.' gets a leading 0
				if (s.startsWith(".")) s="0"+s;
				try{
					Aux.r=Double.valueOf(s).doubleValue();
				}
				catch (NumberFormatException e){
					if(auto_def)
					{
						r=Var(Aux.getSymbol());
					} else {
						String aux = "\""+Aux.getSymbol()+"\""+" no declarado";
						this.Error(aux,errors);
						throw new Exception(aux);
					}
				}
			}
			// The shared table node replaces the token node on st.
			if(r!=null)
				Aux=r;
			break;
		}
		default:{
			Aux.type=12;
			break;
		}
		}
		st.push(Aux);
	}

	private void Error(String errMsg,boolean errors) throws Exception
	{
		// errors only controls printing; the exception is thrown either way.
		if(errors){
			System.out.println(errMsg);
		}
		throw new Exception(errMsg);
	}
}  //CLASS
