package beldenex.sqd.control;

/**
 * Steht fuer ein Objekt, dessen Konstruktor noch laeuft. Am Ende des Konstruktors
 * wird der Platzhalter durch das wirkliche Objekt ersetzt.
 */
public class Platzhalter
{
  private final String name;

  /**
   * @param klassenname voller Name der Klasse des entstehenden Objekts
   */
  public Platzhalter(final String klassenname)
  {
    String[] teile = klassenname.split("\\.");
    this.name = teile[teile.length - 1];
  }

  /**
   * @return einfacher Name der Klasse des entstehenden Objekts
   */
  public String getName()
  {
    return this.name;
  }
}
