/*
 * Counter tagged with a Farbe; zaehle adds non-negative steps and returns the total, and stand
 * returns colour and total.
 */
package beispiel;

public class Zaehler
{
  private final Farbe farbe;
  private int stand;

  public Zaehler(Farbe farbe)
  {
    this.farbe = farbe;
  }

  public int zaehle(int schritte)
  {
    if (schritte < 0)
    {
      throw new IllegalArgumentException("negativ");
    }
    stand += schritte;
    return stand;
  }

  public String stand()
  {
    return farbe + ":" + stand;
  }
}
