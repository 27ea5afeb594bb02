/*
 * Draws the first rows of Pascal's triangle as a pyramid of cells and can shade the cells that
 * hold even binomial coefficients. init builds the checkbox controls and an off-screen image.
 * paint rebuilds that image only while acabado is false, then copies it to the screen.
 * itemStateChanged changes par or filas, clears acabado and asks for a repaint, so the next paint
 * recomputes everything. A background thread keeps calling repaint, which otherwise just redraws
 * the cached image.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class tri3 extends Applet implements ItemListener, Runnable {

Thread miHilo;      // Hilo principal
/**
 * Left x pixel of each row's first cell, refilled on every rebuild; sized maximo so the largest
 * offered row count fits.
 */
int prim[];
/**
 * Coefficient table where tart[i][j] is used for 0 ≤ j ≤ i; only rows below filas are written on a
 * rebuild.
 */
int tart[][];
int filas;
int maximo;
int w,h; // dimension panel gráfico
int anchoreal,altorealv;
Image trabajo; // imagen fuera de pantalla
Graphics off;
/**
 * acabado means the off-screen image matches the current settings; par turns on shading of even
 * entries.
 */
boolean acabado,par;

CheckboxGroup Pares;
Checkbox paressi,paresno;

CheckboxGroup nrFilas;
Checkbox filas10,filas30,filas75,filas125;

BorderLayout layoutPrincipal;
Panel botones,panelnrfilas,central;

String S1,S2;
Font textoFuente;
int posicion;

public String getAppletInfo() {
    return "Experimentos en el Triángulo de Pascal;\nSe colorean los números combinatorios pares\nCopyright (c) Autor Ejemplo: autor@escuela.example";
}

public void init() {

S1="CALCULANDO..., ESPERE POR FAVOR";

layoutPrincipal =new BorderLayout();

Pares=new CheckboxGroup();
paressi = new Checkbox("Pares",Pares, false);
paresno= new Checkbox("Pares No",Pares, true);
paressi.addItemListener(this);
paresno.addItemListener(this);

nrFilas=new CheckboxGroup();
filas10 = new Checkbox("10 Filas",nrFilas, true);
filas30= new Checkbox("30 Filas",nrFilas, false);
filas75 = new Checkbox("75 Filas",nrFilas, false);
filas125= new Checkbox("125 Filas",nrFilas, false);
filas10.addItemListener(this); filas30.addItemListener(this);
filas75.addItemListener(this); filas125.addItemListener(this);

acabado=false;
par=false;

// Drawing area is 90% of the applet width and its full height, read once here; a width of 500
// gives w=450.
w=(int) (0.90*this.getSize().width);
h=this.getSize().height;
filas=10;
maximo=200;
tart=new int [maximo][maximo];
prim=new int[maximo];

setLayout(layoutPrincipal);   // El layout: Border

//Incluir componente en el sur
botones=new Panel();
botones.add(paressi);
botones.add(paresno);
add(botones, "South");

GridLayout lfilas= new GridLayout(4,1);
panelnrfilas=new Panel();
panelnrfilas.setLayout(lfilas); // se establece Layout panel de checks derecho
panelnrfilas.add(filas10);panelnrfilas.add(filas30);
panelnrfilas.add(filas75);panelnrfilas.add(filas125);

//Incluir componente en el este
add(panelnrfilas, "East");


setBackground(Color.white);

trabajo=this.createImage(w,h);
off=trabajo.getGraphics();

}//init


public void paint(Graphics g) {

if (!acabado) {

// Cells are w/filas by h/filas pixels, so the last row spans the width; w=450 with 10 rows gives
// 45-pixel cells, and h=400 with 125 rows gives cells 3 pixels high.
anchoreal = (int) Math.floor((float)w/(float) filas);
altorealv=(int) Math.floor((float)h/(float) filas);
// Centres row i, which has i+1 cells: with w=450 and anchoreal=45, row 0 starts at
// (450-45)/2+1=203 and row 9 at 1.
for (int i=0;i<filas;i++) prim[i]=(w-anchoreal*(1+i))/2+1;

textoFuente = new Font("Arial", Font.BOLD, 15);
FontMetrics fm =g.getFontMetrics(textoFuente);
posicion = (this.getSize().width)/2-(fm.stringWidth(S1))/2;
g.setColor(Color.black);
// The wait notice goes straight to the screen before the long rebuild, and only for 75 or 125
// rows.
if (filas>30) g.drawString (S1,posicion,40);

off.setColor(Color.white);
off.fillRect(0,0,w,h);
off.setColor(Color.red);

for (int i=0;i<filas;i++) {
for (int j=0;j<i+1;j++) {
    // Column 0 is set to 1 on each row, giving the recurrence its left edge; row 0 has only j=0,
    // so it never reads row -1.
    tart[i][0]=1;
    if (j>0) tart[i][j]=tart[i-1][j-1]+tart[i-1][j];
    off.drawRect(prim[i]+j*anchoreal,i*altorealv,anchoreal-1,altorealv-1);
    // Numbers are written only for the 10-row choice; the shading step below does not read tart.
    if (filas<11) {
       S2=new StringBuffer(" ").append(tart[i][j]).toString();
       int posicion1= prim[i]+j*anchoreal+anchoreal/2-(fm.stringWidth(S2))/2;
       int posicion2=i*altorealv+altorealv/2+5;
       off.drawString(S2,posicion1,posicion2);
       }

    } // for j
} // for i

if (par) {
  off.setColor(Color.blue);
  for (int i=0;i<filas;i++) {
  // Example: i=4, j=2 gives 2&2=2, so C(4,2)=6 is shaded; i=3, j=1 gives 2&1=0, so C(3,1)=3 is
  // not. Fills are inset one pixel to keep the red outline visible.
  for (int j=0;j<i+1;j++) {
  // C(i,j) es par cuando (i-j) y j comparten algún bit
  if (((i-j)&j)!=0) off.fillRect(prim[i]+j*anchoreal+1,i*altorealv+1,anchoreal-2,altorealv-2);
  }
  }
}
// Later repaints skip the rebuild until a control clears this flag.
acabado=true;
} //acabado

g.drawImage(trabajo,0,0,this);

} // paint

/**
 * Skips the default background clear, so the cached image is redrawn without flashing.
 */
public void update(Graphics g) {
  paint(g);
  }

public void start() {
if (miHilo == null ){
   miHilo = new Thread(this);
   miHilo.start();
   }
}

public void stop(){
  if(miHilo != null)miHilo = null;
}

/**
 * Requests a repaint about every 200 ms; while acabado is true, each repaint only copies the
 * finished image.
 */
public void run(){
    while(true){
    	this.repaint();
        try{
            Thread.sleep(200L);
            }catch(InterruptedException iee) {
                System.out.print("OJO");
            	  }
    miHilo =null;
	}

}// run

public void itemStateChanged(ItemEvent ie)  {
 		 // getItem gives the label of the changed checkbox; every branch clears acabado so the
 		 // next paint rebuilds with the new setting.
 		 String s =  (String)ie.getItem();
 		 if (s=="Pares") {par=true; acabado=false;repaint();}
 		 if (s=="Pares No") {par=false; acabado=false;repaint();}
 		 if (s=="10 Filas") {filas=10; acabado=false;repaint();}
 		 if (s=="30 Filas") {filas=30; acabado=false;repaint();}
 		 if (s=="75 Filas") {filas=75; acabado=false;repaint();}
 		 if (s=="125 Filas") {filas=125; acabado=false;repaint();}
 		 } // itemStateChanged


}// tri3
