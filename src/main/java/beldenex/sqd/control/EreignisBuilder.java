/*
 * Collects Ereignis fields through chained with-calls, each of which returns the same builder, and
 * build passes the builder to the Ereignis(EreignisBuilder) constructor, which reads the public
 * fields directly. Unset fields keep Java defaults, except parameter, which starts as an empty
 * immutable list.
 */
package beldenex.sqd.control;

import java.util.Collections;
import java.util.List;

public class EreignisBuilder {
  /**
   * build ignores this, because Ereignis numbers itself from its own counter.
   */
  public int nr;
  public Ereignis.Art art;
  public boolean istMethode;
  public int methodennummer;
   public Object startObjekt; // alias startObjekttyp
  public Object zielObjekt;  // alias zielObjekttyp
   public String klasse;
  public String name;
  /**
   * Collections.emptyList() rejects adds, so a built event without withParameter has an empty list
   * that cannot be added to.
   */
  public List<Object> parameter= Collections.emptyList();
  public int schachtelungstiefe;
  public boolean exception;
  public String kind;


  public static EreignisBuilder builder() {
    return new EreignisBuilder();
  }

  private EreignisBuilder() {
  }

  public EreignisBuilder withNr(int nr) {
    this.nr = nr;
    return this;
  }

  public EreignisBuilder withArt(Ereignis.Art art) {
    this.art = art;
    return this;
  }

  public EreignisBuilder withIstMethode(boolean istMethode) {
    this.istMethode = istMethode;
    return this;
  }

  public EreignisBuilder withMethodennummer(int methodennummer) {
    this.methodennummer = methodennummer;
    return this;
  }

  public EreignisBuilder withStartObjekt(Object startObjekt) {
    this.startObjekt = startObjekt;
    return this;
  }

  public EreignisBuilder withZielObjekt(Object zielObjekt) {
    this.zielObjekt = zielObjekt;
    return this;
  }

  public EreignisBuilder withKlasse(String klasse) {
    this.klasse = klasse;
    return this;
  }

  public EreignisBuilder withName(String name) {
    this.name = name;
    return this;
  }

  public EreignisBuilder withKind(String kind) {
    this.kind = kind;
    return this;
  }

  public EreignisBuilder withParameter(List<Object> parameter) {
    this.parameter = parameter;
    return this;
  }

  public EreignisBuilder withSchachtelungstiefe(int schachtelungstiefe) {
    this.schachtelungstiefe = schachtelungstiefe;
    return this;
  }

  public EreignisBuilder withException(boolean ex) {
    this.exception = ex;
    return this;
  }

  /**
   * Each call creates a new Ereignis with its own nr, so one builder can produce several events
   * that share the same field values and the same list.
   */
  public Ereignis build() {
    return new Ereignis(this);
  }
}
