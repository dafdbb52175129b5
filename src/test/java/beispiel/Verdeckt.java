package beispiel;

/**
 * Testablauf fuer ausgeblendete Methoden: eine verborgene Methode, ein Lambda und eine private Methode.
 */
public class Verdeckt
{
  public static void lauf()
  {
    geheim();
    // The body becomes a private method named lambda$..., so hiding private methods also hides
    // imLambda.
    Runnable r = () -> imLambda();
    r.run();
    intern();
    hilfe();
  }

  public static void geheim()
  {
    inGeheim();
  }

  public static void inGeheim()
  {
  }

  public static void imLambda()
  {
  }

  private static void intern()
  {
  }

  public static void hilfe()
  {
  }
}
