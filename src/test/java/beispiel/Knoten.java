/*
 * Linked node whose public static and instance fields UtilTest prints.
 */
package beispiel;

public class Knoten
{
  public static int anzahl = 0;
  public int wert;
  public Knoten naechster;

  public Knoten(int wert)
  {
    this.wert = wert;
  }
}
