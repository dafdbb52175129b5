/**
 * Tracks one owner's integer balance: deposits add without checks, withdrawals above the balance
 * throw, and the static interest calculation truncates.
 */
public class Konto
{
  private final String inhaber;
  private int stand;

  public Konto(String inhaber, int stand)
  {
    this.inhaber = inhaber;
    this.stand = stand;
  }

  public void einzahlen(int betrag)
  {
    stand += betrag;
  }

  public void abheben(int betrag)
  {
    if (betrag > stand)
    {
      throw new IllegalStateException(inhaber + ": Deckung fehlt");
    }
    stand -= betrag;
  }

  public int getStand()
  {
    return stand;
  }

  public static int zinsen(int betrag, int prozent)
  {
    // Integer division truncates, so 150 at 3 percent gives 450 / 100 = 4.
    return betrag * prozent / 100;
  }
}
