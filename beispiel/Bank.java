/**
 * Beispielprogramm fuer den Sequencediagrammer: legt ein Konto an, zahlt ein,
 * hebt zu viel ab (die Ausnahme wird gefangen) und berechnet die Zinsen.
 */
public class Bank
{
  public static void main(String[] args)
  {
    Konto konto = new Konto("Anna", 100);
    konto.einzahlen(50);
    try
    {
      konto.abheben(500);
    }
    catch (IllegalStateException e)
    {
      System.out.println("abgelehnt: " + e.getMessage());
    }
    System.out.println("Stand: " + konto.getStand());
    System.out.println("Zinsen: " + Konto.zinsen(konto.getStand(), 3));
  }
}
