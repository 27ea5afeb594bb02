package com.torvotia.calc;

/*
  Clase auxiliar que guarda un valor numerico junto con su texto
*/
public class calcNum {
   
  public double num;
  /**
   * Holds the number and its text form; the constructor stores both as given and nothing ties one
   * to the other.
   */
  public String snum;
   
  public calcNum (double n,String s)   {
    num = n; snum = s;
  }
   
}
