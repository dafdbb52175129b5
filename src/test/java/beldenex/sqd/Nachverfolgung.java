package beldenex.sqd;

import beldenex.sqd.agent.Agent;
import beldenex.sqd.business.Sequenzdiagramm;

import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Laedt die Klassen des Testpakets beispiel so, wie die JVM sie mit dem Agenten laedt:
 * umgeschrieben von Agent.transform. Das Sequenzdiagramm laeuft ohne Einzelschritte.
 */
public class Nachverfolgung extends ClassLoader
{
  /**
   * One loader for all runs: each beispiel class is rewritten and defined once, and later runs
   * reuse it.
   */
  private static final Nachverfolgung LADER = new Nachverfolgung();

  private Nachverfolgung()
  {
    super(Nachverfolgung.class.getClassLoader());
  }

  /**
   * @return das Sequenzdiagramm, Einzelschritte abgeschaltet wie mit "Einzelschritte abschalten"
   */
  public static Sequenzdiagramm diagramm()
  {
    Sequenzdiagramm sd = Sequenzdiagramm.instance();
    sd.getFenster().diagrammAktivieren();
    return sd;
  }

  /**
   * Ruft lauf() der umgeschriebenen Klasse beispiel.klasse auf.
   */
  public static Sequenzdiagramm starte(final String klasse) throws Exception
  {
    Sequenzdiagramm sd = diagramm();
    // lauf must be public, static and take no parameters; invoke(null) calls it statically.
    LADER.loadClass("beispiel." + klasse).getMethod("lauf").invoke(null);
    return sd;
  }

  /**
   * @return die Pfeile als "Start -> Ziel name(parameter) = ergebnis", Objektnummern als "o:"
   */
  public static List<String> pfeile(final Sequenzdiagramm sd)
  {
    // Object numbers are dropped, so "o12:Zaehler" becomes "o:Zaehler" and asserts do not depend
    // on numbering.
    return sd.getMethoden().stream()
        .map(m -> (m.getStart().getName() + " -> " + m.getEnde().getName() + " " + m.getName()
            + m.getParametertext() + " = " + m.getErgebnistext()).replaceAll("o\\d+:", "o:"))
        .collect(Collectors.toList());
  }

  @Override
  protected Class< ? > loadClass(final String name, final boolean resolve) throws ClassNotFoundException
  {
    // Only beispiel classes are rewritten; everything else, including this loader and the agent,
    // comes from the parent.
    if (!name.startsWith("beispiel."))
    {
      return super.loadClass(name, resolve);
    }
    // Lock plus findLoadedClass keep defineClass from running twice for one name, which would
    // throw LinkageError.
    synchronized (getClassLoadingLock(name))
    {
      Class< ? > c = findLoadedClass(name);
      if (c == null)
      {
        // The slash form, e.g. beispiel/Zaehler, serves both as the name for transform and as the
        // resource path.
        String datei = name.replace('.', '/');
        // A missing resource gives null, and the catch turns the resulting exception into
        // ClassNotFoundException.
        try (InputStream in = getParent().getResourceAsStream(datei + ".class"))
        {
          byte[] b = new Agent().transform(getUnnamedModule(), this, datei, null, null, in.readAllBytes());
          c = defineClass(name, b, 0, b.length);
        }
        catch (Exception e)
        {
          throw new ClassNotFoundException(name, e);
        }
      }
      return c;
    }
  }
}
