// Stand-in for the applet host (a browser or an applet viewer), which no registry serves working
// for this JDK: it does the host's part for tri3 and tri4 and no more. Run it with the part's classes:
//   java -cp 002_part/target/classes examples/AppletHost.java tri3
import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

@SuppressWarnings("removal")
public class AppletHost {
    public static void main(String[] args) throws Exception {
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Frame frame = new Frame(args[0]);
        frame.add(applet);
        applet.setPreferredSize(new Dimension(600, 450));
        frame.pack(); // the applet is sized and can create its off-screen image before init()
        applet.init();
        applet.start();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }
}
