package beispiel;

/**
 * Testablauf: ein Objekt mit enum-Parameter, Aufrufe mit Ergebnissen und eine gefangene Ausnahme.
 */
public class Ablauf
{
  public static void lauf()
  {
    Zaehler z = new Zaehler(Farbe.ROT);
    z.zaehle(5);
    try
    {
      // This call throws before counting, so the stand stays 5.
      z.zaehle(-1);
    }
    catch (IllegalArgumentException e)
    {
      // erwartet
    }
    z.stand();
  }
}
