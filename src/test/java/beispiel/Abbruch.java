package beispiel;

/**
 * Testablauf: ein Konstruktor endet mit einer Ausnahme, danach endet die Methode, die ihn aufrief.
 */
public class Abbruch
{
  public static void lauf()
  {
    // versuche is the last call here, so lauf ends right after the failing constructor.
    versuche();
  }

  static void versuche()
  {
    try
    {
      new Abbruch(-1);
    }
    catch (IllegalArgumentException e)
    {
      // erwartet
    }
  }

  Abbruch(int wert)
  {
    if (wert < 0)
    {
      throw new IllegalArgumentException("negativ");
    }
  }
}
