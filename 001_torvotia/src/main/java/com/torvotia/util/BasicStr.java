package com.torvotia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/*
  Utilidades de texto que usan el parser y la calculadora
*/
public class BasicStr {

  // no es null ni solo blancos
  public static boolean hasContent(String s) {
    return s != null && s.trim().length() > 0;
  }

  // quita el caracter c de ambos extremos
  public static String trim(String s, char c) {
    int ini = 0, fin = s.length();
    while (ini < fin && s.charAt(ini) == c) ini++;
    while (fin > ini && s.charAt(fin - 1) == c) fin--;
    return s.substring(ini, fin);
  }

  // reemplaza cada aparición de from por to
  public static String replace(String s, String from, String to) {
    return s.replace(from, to);
  }

  /**
   * El valor redondeado a decimals decimales, sin notación exponencial y con separator como marca
   * decimal; si fixed es false se quitan los ceros finales y la marca sobrante (2500.0 da 2500).
   */
  public static String DoubleToString(double value, int decimals, boolean fixed, String separator) {
    if (Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
    BigDecimal d = BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP);
    if (!fixed) d = d.stripTrailingZeros();
    return d.toPlainString().replace(".", separator);
  }
}
