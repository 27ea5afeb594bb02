// The expression parser as a library. Run it with the calculator's classes:
//   java -cp 001_torvotia/target/classes examples/ParserExample.java
import com.torvotia.parser.Parser;

public class ParserExample {
    public static void main(String[] args) {
        Parser parser = new Parser();
        parser.defineVar("a", 2);
        parser.defineFunc("r", new String[] {"x"}, "sqrt(x)", "x>=0", false);
        parser.defineExpr("g", "a+1");
        for (String expr : new String[] {"2+3*4", "g*2", "r(16)", "r(-1)", "r\u00b4(4)", "sin(30)"})
            System.out.println(expr + " = " + parser.Analyse(expr).Evaluate("DEG"));
        System.out.println(Parser.checkStyle("((a--1))"));
    }
}
