/*
 * Records one step of a traced run: the start or end of a method, a constructor or a class method,
 * with its caller and target objects, its arguments or return value, its nesting depth and an
 * exception flag. Each instance takes its number nr from a shared static counter, so numbers
 * follow creation order across all constructors, the builder path included. The overloaded
 * constructors each fix the Art and are told apart only by their parameter types. ersetze later
 * swaps a Platzhalter for a real object.
 */
package beldenex.sqd.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Wird erstellt, wenn im Programm Methoden aufgerufen/ beendet werden
 */
public class Ereignis {
  /**
   * Three start/end pairs: Ereignisverwaltung pushes each START onto its stack of open calls and
   * treats each END as closing one.
   */
  public enum Art {
    STARTEMETHODE,
    ENDEMETHODE,
    STARTKONSTRUKTOR,
    ENDEKONSTRUKTOR,
    STARTEKLASSENMETHODE,
    ENDEKLASSENMETHODE };
    /**
     * Never reset; the no-argument constructor reads and then increments it, so the first event
     * gets nr 0, the next 1, and so on.
     */
    private static int zaehler = 0;

  private int nr;
  private Art art;
  private boolean istMethode; // Methode oder Konstruktor?
   /**
    * Links an end to its start: Ereignisverwaltung closes an open start only with an end that
    * carries the same number.
    */
   private int methodennummer;
  private Object startObjekt; // alias startObjekttyp
  private Object zielObjekt;  // alias zielObjekttyp
  private String klasse;
  private String name = "";
  private String kind = "";
  /**
   * For starts, the argument list; for method and class-method ends, a one-element list with the
   * return value or the exception marker; for a regular constructor end, null.
   */
  private List<Object> parameter;
  private int schachtelungstiefe;


  /**
   * Only the builder sets this; true marks an end that was synthesized for a call left by an
   * exception.
   */
  private boolean exception;



  /**
   * Copies every builder field except nr, because the delegated this() assigns the next counter
   * value, so withNr has no effect here.
   */
  public Ereignis(EreignisBuilder builder) {
    this();
    art = builder.art;
    istMethode = builder.istMethode;
    methodennummer = builder.methodennummer;
    startObjekt = builder.startObjekt;
    zielObjekt = builder.zielObjekt;
    klasse = builder.klasse;
    name = builder.name;
    parameter = builder.parameter;
    schachtelungstiefe = builder.schachtelungstiefe;
    exception = builder.exception;
    kind = builder.kind;
  }

  /**
   * Every other constructor delegates here, so each event uses up exactly one counter value.
   */
  public Ereignis() {
    nr = zaehler++;

  }

  public Ereignis(Art art, boolean istMethode, int methodenNummer, Object startObjekt, Object zielObjekt, String klasse, String name, List<Object> parameter, int schachtelungstiefe, String kind) {
    this();
    this.art =art;
    this.istMethode = istMethode;
    this.methodennummer = methodenNummer;
    this.startObjekt = startObjekt;
    this.zielObjekt = zielObjekt;
    this.klasse = klasse;
    this.name = name;
    this.parameter = parameter;
    this.schachtelungstiefe = schachtelungstiefe;
    this.kind = kind;
  }

  /**
   * Mit diesem Konstruktor werden Ereignisse erzeugt, die den Start einer Methode darstellen
   */

  public Ereignis(int methodenNummer, Object startObjekt, Object zielObjekt, String name, List<Object> parameter, int schachtelungstiefe, String kind) {
    this();
    this.art = Art.STARTEMETHODE;
    this.istMethode = true;
    this.methodennummer = methodenNummer;
    this.startObjekt = startObjekt;
    this.zielObjekt = zielObjekt;
    this.klasse =null;
    this.name = name;
    this.parameter = parameter;
    this.schachtelungstiefe = schachtelungstiefe;
    this.kind = kind;
  }
  
  /**
   * Mit diesem Konstruktor werden Ereignisse erzeugt, die das Ende einer Methode darstellen
   */
  
  public Ereignis(int methodenNummer, Object startObjekt, Object zielObjekt, Object parameter, int schachtelungstiefe, String kind) {
    this();
    this.art = Art.ENDEMETHODE;
    this.istMethode = true;
    this.methodennummer = methodenNummer;
    this.startObjekt = startObjekt;
    this.zielObjekt = zielObjekt;
    this.klasse =null;
    // The return value is wrapped in a fresh ArrayList so that getParameter().get(0) yields it;
    // name keeps its default empty string.
    this.parameter = new ArrayList<>();
    this.parameter.add(parameter);
    this.schachtelungstiefe = schachtelungstiefe;
    this.kind = kind;
  }

  /**
   * Mit diesem Konstruktor werden Ereignisse erzeugt, die den Start eines Konstruktors darstellen
   */

  public Ereignis(int methodenNummer, Object startObjekt, Platzhalter zielObjekt, String klasse, List<Object> parameter, int schachtelungstiefe, String kind) {
    this();
    this.art = Art.STARTKONSTRUKTOR;
    this.istMethode = false;
    this.methodennummer = methodenNummer;
    this.startObjekt = startObjekt;
    // Ereignisverwaltung.ersetzePlatzhalter later replaces this Platzhalter with the end event's
    // start object in the events numbered between this start and its end.
    this.zielObjekt = zielObjekt;
    this.klasse = klasse;
    this.parameter = parameter;
    this.schachtelungstiefe = schachtelungstiefe;
    this.kind = kind;

  }

  /**
   * Mit diesem Konstruktor werden Ereignisse erzeugt, die das Ende eines Konstruktors darstellen
   */

  public Ereignis(int methodenNummer, Object startObjekt, Object zielObjekt, int schachtelungstiefe, String kind) {
    this();
    this.art = Art.ENDEKONSTRUKTOR;
    this.istMethode = false;
    this.methodennummer = methodenNummer;
    this.startObjekt = startObjekt;
    this.zielObjekt = zielObjekt;
    this.klasse =null;
    this.parameter = null;
    this.schachtelungstiefe = schachtelungstiefe;
    this.kind = kind;

  }
  
  /**
   * fuer staique aufrufe
   */
  
  public Ereignis(int methodenNummer, Object startObjekt, String zielObjekt, String name, List<Object> parameter, int schachtelungstiefe, String kind) {
    this();
    this.art = Art.STARTEKLASSENMETHODE;
    this.istMethode = true;
    this.methodennummer = methodenNummer;
    this.startObjekt = startObjekt;
    // A String target makes Java choose this overload over the method-start one when the
    // argument's static type is String.
    this.zielObjekt = zielObjekt;
    this.klasse =null;
    this.name = name;
    this.parameter = parameter;
    this.schachtelungstiefe = schachtelungstiefe;
    this.kind = kind;
  }

  /**
   * The String-typed start object separates this overload from the method-end one; klasse stays
   * null.
   */
  public Ereignis(int methodenNummer, String startObjekt, Object zielObjekt, Object parameter, int schachtelungstiefe, String kind) {
    this();
    this.art = Art.ENDEKLASSENMETHODE;
    this.istMethode = true;
    this.methodennummer = methodenNummer;
    this.startObjekt = startObjekt;
    this.zielObjekt = zielObjekt;
    this.parameter = new ArrayList<>();
    this.parameter.add(parameter);
    this.schachtelungstiefe = schachtelungstiefe;
    this.kind = kind;
  }


  /**
   * Matches by identity, not equals, in the start object, the target and each argument. The list
   * is written only on a match, so an immutable list without the Platzhalter is never changed. The
   * depth drops by one on every call, match or not.
   */
  public void ersetze(Platzhalter alt, Object neu) {
    if (startObjekt == alt) {
      startObjekt = neu;
    }
    if (zielObjekt == alt) {
      zielObjekt = neu;
    }
    if (parameter != null) {
      for (int i = 0; i < parameter.size(); i++) {
        if (parameter.get(i) == alt) {
          parameter.set(i, neu);
        }
      }
    }
    schachtelungstiefe--;
  }

  public Art getArt() {
    return art;
  }

  public void setArt(Art art) {
    this.art = art;
  }

  public boolean isIstMethode() {
    return istMethode;
  }

  public void setIstMethode(boolean istMethode) {
    this.istMethode = istMethode;
  }

  public int getMethodennummer() {
    return methodennummer;
  }

  public void setMethodennummer(int methodennummer) {
    this.methodennummer = methodennummer;
  }

  public Object getStartObjekt() {
    return startObjekt;
  }

  public void setStartObjekt(Object startObjekt) {
    this.startObjekt = startObjekt;
  }

  public Object getZielObjekt() {
    return zielObjekt;
  }

  public void setZielObjekt(Object zielObjekt) {
    this.zielObjekt = zielObjekt;
  }

  public String getKlasse() {
    return klasse;
  }

  public void setKlasse(String klasse) {
    this.klasse = klasse;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<Object> getParameter() {
    return parameter;
  }

  public void setParameter(List<Object> parameter) {
    this.parameter = parameter;
  }

  public int getNr() {
    return nr;
  }

  public void setNr(int nr) {
    this.nr = nr;
  }

  public int getSchachtelungstiefe() {
    return schachtelungstiefe;
  }

  public void setSchachtelungstiefe(int schachtelungstiefe) {
    this.schachtelungstiefe = schachtelungstiefe;
  }

  public String getKind() {
    return kind;
  }

  public void setKind(String kind) {
    this.kind = kind;
  }

  public boolean isException() {
    return exception;
  }

  public void setException(boolean exception) {
    this.exception = exception;
  }

  /**
   * Prints every field except kind.
   */
  @Override
  public String toString() {
    return "Ereignis{" +
        "nr=" + nr +
        ", art=" + art +
        ", istMethode=" + istMethode +
        ", exception=" + exception +
        ", methodennummer=" + methodennummer +
        ", startObjekttyp=" + startObjekt +
        ", zielObjekttyp=" + zielObjekt +
        ", klasse=" + klasse +
        ", name=" + name +
        ", parameter=" + parameter +
        ", schachtelungstiefe=" + schachtelungstiefe +
        '}';
  }

  
}
