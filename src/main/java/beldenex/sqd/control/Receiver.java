/*
 * Keeps a stack of the objects, constructor placeholders and class names whose calls are currently
 * running. It turns the start and end notifications of instrumented code into Ereignis records for
 * Ereignisverwaltung. Each starte* call pushes one frame and each ende* call pops one, whether or
 * not an event is recorded, so the stack stays paired with the real call nesting. Events are
 * recorded only when the calling class passes Permission.klasseZuZeigen or cannot be determined.
 * Before recording a start, checkException pops frames that no longer fit the caller and reports
 * them through Ereignisverwaltung.exception, which also corrects the constructor depth.
 */
package beldenex.sqd.control;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class Receiver
{

  private static Receiver  receiver;
  /**
   * The top is passed as the calling object in each start event. The bottom entry "Extern" stands
   * in as caller for the first recorded call.
   */
  private Deque<Object>    aktuell;
  private Ereignisverwaltung    ev;
  /**
   * Nesting depth of recorded constructors, stored in each event. It is reduced by the count
   * ev.exception returns when frames are dropped.
   */
  private int              konstruktortiefe = 0;
  private static Object    sperre = new Object();

  private Receiver()
  {
    this.ev = Ereignisverwaltung.instance();
    this.aktuell = new ArrayDeque<>(Arrays.asList("Extern"));
  }

  /**
   * Lazily creates the single instance on the first call.
   */
  public static Receiver instance()
  {
    if (Receiver.receiver == null)
    {
      Receiver.receiver = new Receiver();
    }
    return Receiver.receiver;
  }

  public static Receiver instance(final int v)
  {
    if (Receiver.receiver == null)
    {
      Receiver.receiver = new Receiver();
    }
    return Receiver.receiver;
  }

  public static Receiver instanceOLD()
  {
    if (Receiver.receiver == null)
    {
      // Builds the instance on a separate thread and blocks on sperre until the field is set; the
      // loop re-checks the field after each wakeup.
      Thread t = new Thread(new Runnable() {
        @Override
        public void run()
        {
          Receiver.receiver = new Receiver();
          synchronized (sperre)
          {
            sperre.notify();
          }
        }
      });
      t.start();
      synchronized (sperre)
      {
        try
        {
          while (Receiver.receiver == null) sperre.wait();
        }
        catch (InterruptedException e)
        {	  
          e.printStackTrace();
        }
      }
    }
    return Receiver.receiver;
  }

  /**
   * Meldet den Beginn eines Methodenaufrufs an einem Objekt.
   * @param id ID des Ereignisses
   * @param obj Das Objekt, an dem die Methode aufgerufen wird
   * @param name Der Name der Methode
   * @param parameter Die Parameter der Methode
   * @param kind Art des Aufrufs
   */
  public void starteMethode(final int id, final Object obj, final String name, final List parameter, final String kind)
  {
    Class< ? > calling = this.caller();
    if (calling != null)
    {
      if (!Permission.klasseZuZeigen(calling))
      {
        // The frame is pushed even though no event is recorded, so the matching pop in endeMethode
        // stays balanced.
        this.aktuell.push(obj);
        return;
      }
    }

    // Must run before the event is built: it may pop stale frames, which changes the caller object
    // taken from the top below.
    this.checkException(calling, this.aktuell.peek());
    Ereignis e = new Ereignis(id, this.aktuell.peek(), obj, name, parameter, this.konstruktortiefe, kind);
    this.ev.ereignisHinzu(e);
    this.aktuell.push(obj);

  }

  public void checkException(final Class< ? > calling, final Object peek)
  {
    if (calling == null)
    {
      return;
    }
    Class< ? > oben = this.aktuell.peek().getClass();

    // bei außenliegenden Methodenzugriffen innerhalb von Methoden
    // ohne erkennungsmöglichkeit
    if (!this.checkStackOKOrException(calling, peek, oben))
    {
      int konstruktoren;
      // The passed peek stays fixed while oben follows the new top after each pop. Popping
      // continues until one clause of checkStackOKOrException accepts the caller.
      while (!this.checkStackOKOrException(calling, peek, oben))
      {
        // ev.exception returns how many constructors the dropped frame accounts for, and that many
        // levels come off konstruktortiefe.
        konstruktoren = this.ev.exception(oben, this.aktuell.peek());
        this.konstruktortiefe -= konstruktoren;
        this.aktuell.pop();
        oben = this.aktuell.peek().getClass();
      }
      return;
    }
  }

  private String showAktuell()
  {
    StringBuilder sb = new StringBuilder("aktuell:(");
    for (Object o : this.aktuell)
    {
      sb.append("[" + o.getClass() + "," + o.hashCode() + "]");
    }
    sb.append(")");
    return sb.toString();
  }

  public boolean checkStackOKOrException(final Class< ? > calling, final Object peek, final Class< ? > oben)
  {
    String nameCheck = "";
    if (peek instanceof Platzhalter && calling != null)
    {
      String[] tmp = calling.getName().split("\\.");
      if (tmp.length > 0)
      {
        nameCheck = tmp[tmp.length - 1];
      }
    }
    // Accepted when any clause holds: same outer class (text before "$", so inner and anonymous
    // classes count as their enclosing class); a constructor placeholder whose name equals the
    // caller's last name segment, e.g. caller shop.Kasse and placeholder "Kasse"; a class-method
    // frame whose string equals the caller's simple or full name before "$"; the caller being a
    // supertype of the top's class; or a lambda class.
    if (oben.toString().split("\\$")[0].equals(calling.toString().split("\\$")[0]) && ok(0) 
        || (oben == Platzhalter.class && peek instanceof Platzhalter && ((nameCheck.equals(((Platzhalter)peek).getName())) && ok(1)))
        || (this.aktuell.peek() instanceof String && this.aktuell.peek().equals(calling.getSimpleName().split("\\$")[ 0]) && ok(2))
        || (this.aktuell.peek() instanceof String && this.aktuell.peek().equals(calling.getName().split("\\$")[ 0]) && ok(3))
        || (calling.isAssignableFrom(oben) && ok(5))
        || (calling.toString().contains("$$Lambda$")) && ok(6)
        )
    {
      return true;
    }
    return false;
  }

  private boolean ok(final int reason)
  {
    // Returns true for every reason, so the number only labels which clause matched and never
    // changes the result.
    return true;
  }

  public void endeMethode(int id, final Object obj, final Object ergebnis, final String methname, final String kind)
  {
    Class< ? > calling = this.caller();

    // Popped before the filter check, to mirror the unconditional push in starteMethode.
    this.aktuell.pop();
    if (calling != null)
    {
      if (!Permission.klasseZuZeigen(calling))
      {
        return;
      }
    }

    // Here obj is the returning object, and the new top is the one receiving ergebnis.
    Ereignis e = new Ereignis(id, obj, this.aktuell.peek(), ergebnis, this.konstruktortiefe, kind);
    e.setName(methname);
    this.ev.ereignisHinzu(e);

  }

  public void starteKonstruktor(final int id, final String name, final List parameter)
  {
    // The object doesn't exist yet, so a Platzhalter named after the constructor stands for it on
    // the stack.
    Platzhalter tmp = new Platzhalter(name);

    Class< ? > calling = this.caller();
    if (calling != null)
    {
      if (!Permission.klasseZuZeigen(calling))
      {
        this.aktuell.push(tmp);
        return;
      }
    }

    this.checkException(calling, this.aktuell.peek());

    // Depth rises only for recorded constructors; endeKonstruktor lowers it under the same caller
    // filter.
    this.konstruktortiefe++;
    final Ereignis e = new Ereignis(id, this.aktuell.peek(), tmp, name, parameter, this.konstruktortiefe, "");
    this.ev.ereignisHinzu(e);
    this.aktuell.push(tmp);
  }

  public void endeKonstruktor(int id,Object ergebnis)
  {
    Class< ? > calling = this.caller();
    this.aktuell.pop();
    if (calling != null)
    {
      if (!Permission.klasseZuZeigen(calling))
      {
        return;
      }
    }
    this.konstruktortiefe--;

    final Ereignis e = new Ereignis(id,ergebnis, this.aktuell.peek(), this.konstruktortiefe,"");
    this.ev.ereignisHinzu(e);
  }

  public void starteKlassenmethode(final int id, final String klasse, final String name, final List parameter, final String kind)
  {
    Class< ? > calling = this.caller();
    if (calling != null)
    {
      if (!Permission.klasseZuZeigen(calling))
      {
        // Class methods have no receiver object, so the class name string is the frame;
        // checkStackOKOrException compares such strings with the caller's names.
        this.aktuell.push(klasse);
        return;
      }
    }

    this.checkException(calling, this.aktuell.peek());

    final Ereignis e = new Ereignis(id, this.aktuell.peek(), klasse, name, parameter, this.konstruktortiefe, kind);
    this.ev.ereignisHinzu(e);
    this.aktuell.push(klasse);

  }

  public void endeKlassenmethode(int id, final String klasse, final Object ergebnis, final String methname, final String kind)
  {
    // Popping before caller() doesn't change the caller found, since caller() returns the same
    // frame whatever the stack size.
    this.aktuell.pop();
    Class< ? > calling = this.caller();
    if (calling != null)
    {
      if (!Permission.klasseZuZeigen(calling))
      {
        return;
      }
    }

    Ereignis e = new Ereignis(id, klasse, this.aktuell.peek(), ergebnis, this.konstruktortiefe, kind);
    e.setName(methname);
    this.ev.ereignisHinzu(e);
  }

  /**
   * Ermittelt die aufrufende Klasse aus dem Klassenkontext des Aufrufstapels.
   */
  public Class< ? > caller()
  {
    return new SecurityManager()
      {
        public Class< ? > caller(Deque<Object>aktuell)
        {
          // getClassContext lists classes from this anonymous method outward. Index 4 skips this
          // method, caller(), the Receiver hook and the frame that invoked the hook. With fewer
          // than five frames null is returned, and the hooks then record without filtering.
          Class[] tmp = super.getClassContext();
          if (aktuell.size() > 1)
          {
            return (tmp.length < 5)?null:tmp[4];
          }
          return (tmp.length < 5)?null:tmp[4];
        }
      }.caller(this.aktuell);
  }
  
  
  public void neuesObjekt(final Object neu)
  {
	  
  }
  
 

}
