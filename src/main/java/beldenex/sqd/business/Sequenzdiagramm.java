/*
 * Builds and draws a sequence diagram from reported calls and results, step by step. Each aufruf
 * registers caller and callee as ObjektInfo columns in objekte, appends a Methode with its own row
 * to methoden and pushes it on the aktiv stack, redraws, and then hands control to
 * fenster.wartenAufKlick. Each ergebnis pops the newest open call, gives its result a new row and
 * redraws. zeichnen repaints everything from objekte and methoden, turning column and row numbers
 * into pixels. umletExportieren writes the same layout as .uxf XML, and ersetzeObjektMit swaps a
 * Platzhalter for its real object and merges their columns.
 */
package beldenex.sqd.business;

import beldenex.sqd.control.Platzhalter;
import beldenex.sqd.control.Util;
import beldenex.sqd.gui.EinfachesFenster;
import beldenex.sqd.gui.Options;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.JOptionPane;

/**
 * Klasse zum erzeugen des Sequenzdiagramms. Koordiniert die Infos zu den verschiedenen Objekten.
 */
public class Sequenzdiagramm {

  /**
   * Maps each traced object to its box and column data; a null caller is stored under the extern
   * object instead.
   */
  private MeineMap<Object, ObjektInfo> objekte;
  /**
   * All arrows in call order; both zeichnen and umletExportieren walk this list.
   */
  private List<Methode> methoden;

  /**
   * Next free diagram row; every call and every result takes one row, so a call's end row is
   * always greater than its start row.
   */
  private int zeile;
  /**
   * Next free column index, raised for each new object and lowered again when ersetzeObjektMit
   * merges two columns.
   */
  private int spalte;

  private EinfachesFenster fenster;
  /**
   * Calls still waiting for a result; ergebnis pops the top, so results must arrive in the reverse
   * order of their calls.
   */
  private Stack<Methode> aktiv;

  /**
   * These defaults are overwritten from Options in the constructor.
   */
  private int MAXTEXTBREITE = 100;
  private int ZEILENABSTAND = 32;
  private int ABSTAND = 20;

  /**
   * Pixel y of row 0: 50 plus the row spacing; with a spacing of 32 this is 82, and row 3 lies at
   * 82 + 3*32 = 178.
   */
  private int EINRUECKUNG = 50 + ZEILENABSTAND;
  /**
   * Center x of each column's lifeline, filled by the box loop in zeichnen before the arrow loop
   * reads it.
   */
  private Map<Integer, Integer> xpos;
  /**
   * Stands in as the caller when aufruf gets a null start, so outside calls get their own column.
   */
  private final Extern extern = new Extern();
  private static volatile Sequenzdiagramm sqd;
  /**
   * Objects that already had boxes before loescheMethoden; neuesObjektEintragen keeps them at row
   * 0.
   */
  private List<Object> schonGezeigt = new ArrayList<Object>();
  /**
   * Monitor used only by instanceOLD to wait for the instance built on another thread.
   */
  private static Object sperre = new Object();

  /**
   * private Konstruktor der das Singleton erzeugt.
   */
  private Sequenzdiagramm() {
    objekte = new MeineMap<Object, ObjektInfo>();
    methoden = new ArrayList<Methode>();
    xpos = new HashMap<Integer, Integer>();
    aktiv = new Stack<Methode>();

    // Sizes come from Options; EINRUECKUNG must be recomputed because its field initializer used
    // the default spacing.
    MAXTEXTBREITE = Options.getObjektbreite();
    ZEILENABSTAND = Options.getZeilenabstand();
    ABSTAND = Options.getObjektabstand();
    EINRUECKUNG = 50 + ZEILENABSTAND;

    // The window is created last and gets this instance; until then zeichnen returns early because
    // fenster is null.
    fenster = EinfachesFenster.instance("Sequencediagrammer v1.0", this);
  }

  /*
   * Löscht alle Methoden und Objekte; bereits gezeigte Objekte werden gemerkt.
   */
  public void loescheMethoden() {
    // Clears the arrows and resets row and column so the next object starts again at column 0, row
    // 0.
    methoden = new ArrayList<Methode>();
    zeile = 0;
    spalte = 0; // muss angepasst werden,
    // wenn korrekte links-rechts relationen
    // beibehalten werden sollen
    schonGezeigt.addAll(objekte.keySet());
    objekte = new MeineMap<Object, ObjektInfo>();
    // Redrawing with empty lists clears the window.
    zeichnen();
  }

  /**
   * Liefert das Singleton und erzeugt es bei Bedarf.
   * 
   * @return Ein Sequenzdiagramm.
   */

  public static Sequenzdiagramm instance() {
    // Creates the instance on first use; later calls return the same object.
    if (sqd == null) {
      sqd = new Sequenzdiagramm();
    }
    return sqd;
  }

  public static Sequenzdiagramm instanceOLD() {
    if (sqd == null) {
      // Builds the instance on a separate thread and waits on sperre until the field is set; the
      // while loop also covers a notify that happens before wait, because sqd is volatile and
      // checked first.
      Thread t = new Thread(new Runnable() {

        public void run() {
          sqd = new Sequenzdiagramm();
          synchronized (sperre) {
            sperre.notify();
          }
        }
      });
      t.start();
      synchronized (sperre) {// Warten, bis das Singleton erzeugt wurde
        try {
          while (sqd == null) sperre.wait();
        } catch (InterruptedException e) {
          // On interruption the trace is printed and the method returns whatever sqd holds at that
          // moment, possibly null.
          e.printStackTrace();
        }
      }
    }
    return sqd;
  }

  /**
   * Aufruf mit einem Array von Object statt einer Liste von objekten
   * 
   * @param start Start des Aufrufs
   * @param ende Ziel des Aufrufs
   * @param methode Methodensignatur
   * @param parameter Parameter der Methode als Array von Object
   */
  public void aufrufM(Object start, Object ende, String methode,
      Object[] parameter) {
    // Calls with either end null are dropped here, while aufruf itself replaces a null start with
    // extern.
    if (start == null || ende == null) {
      return;
    }
    aufruf(start, ende, methode, Arrays.asList(parameter));
  }

  /**
   * Wie aufruf, außer, dass hier keine Methode, sondern ein Konstruktor aufgerufen wird.
   * 
   * @param start Start des Aufrufs
   * @param ende Ziel des Aufrufs
   * @param methode Methodensignatur
   * @param parameter Parameter der Methode als Array von Object
   */public void aufrufK(Object start, Object ende, String methode, Object[] parameter) {
    // Forwards with the konstruktor flag set to true.
    aufruf(start, ende, methode, Arrays.asList(parameter), true);
  }

  /**
   * Fügt einen Pfeil für einen Methodenaufruf in das Sequenzdiagramm ein.
   * 
   * @param start Startobjekt
   * @param ende  Zielobjekt
   * @param methode Methodensignatur als String
   * @param parameter Argumente der Methode als List<Object>
   */
  public void aufruf(Object start, Object ende, String methode, List parameter, boolean...konstruktor) { 
    // A null caller becomes the extern object.
    if (start == null)
      start = extern;
    // Unknown objects get the next column before the arrow is built.
    if (objekte.get(start) == null) {
      neuesObjektEintragen(start);
    }
    if (objekte.get(ende) == null) {
      neuesObjektEintragen(ende);
    }

    // Raising the caller's depth before setStartaktiv makes the stored depth include this call;
    // zeichnen widens self-call loops by it, e.g. width 100 and depth 2 give 100/2 + 20 - 10 = 60
    // pixels.
    objekte.get(start).incAktiv();
    String parametertext = parametertext(parameter, start);
    // Post-increment: this call takes the current row and the next call or result gets the
    // following one.
    Methode meth = new Methode(objekte.get(start), objekte.get(ende),zeile++, methode,
        parameter, parametertext);
    meth.setStartaktiv(objekte.get(start).getAktiv());
    meth.setEndeaktiv(objekte.get(ende).getAktiv());
    // Pushes onto the top of the stack, where ergebnis will pop it.
    aktiv.add(meth);
    methoden.add(meth);

    // Scrolls to both arrow ends; x uses the same formula as xpos, e.g. width 100, spacing 20,
    // column 2 gives 120*2 + 15 + 50 = 305.
    fenster.checkWindowSizeAndViewPosition((MAXTEXTBREITE + ABSTAND)
        * meth.getStart().getSpalte() + 15 + MAXTEXTBREITE / 2, EINRUECKUNG
        + ZEILENABSTAND * meth.getStartzeile(), (MAXTEXTBREITE + ABSTAND)
        * meth.getEnde().getSpalte() + 15 + MAXTEXTBREITE / 2, EINRUECKUNG
        + ZEILENABSTAND * meth.getStartzeile());

    // Parameter and result texts of all arrows are rebuilt, because Util.alsString is given the
    // current objekte map, which may just have grown.
    checkMethodenparameter();
    zeichnen();

    // The next call or result is processed only after this returns.
    fenster.wartenAufKlick();
  }

private ObjektInfo neuesObjektEintragen(Object objekt) {
	// Every new object gets the next column and starts at row 0.
	ObjektInfo info = new ObjektInfo(objekt, "", spalte++, 0);
	if (
			objekt.getClass() != String.class &&
			!schonGezeigt.contains(objekt)) //um bei gespeicherten strings nicht nach rechts auszuwandern
	{
		// Objects that are not Strings and were not shown before get a box at the current row,
		// e.g. zeile 5 and spacing 32 place it 160 pixels lower.
		info.setZeile(zeile);
	}
	objekte.put(objekt, info);
	return info;
}

  /**
   * Erneuert alle Strings, die Parameter abbilden
   */
  private void checkMethodenparameter() {
    // Refreshes the result text and the parameter text of every arrow against the current objekte
    // map.
    for (Methode m : methoden) { 
    	methodenergebnistextBerechnen(m);
    	m.setParametertext(parametertext(m.getParameter(), m.getStart().getObjekt()));
    	}
  }

  public void ergebnis(Object ergebnis, Object ziel) {
    // A result without an open call is ignored.
    if (aktiv.isEmpty()) {
      return;
    }
    Methode meth = aktiv.pop();
    // A call popped from before loescheMethoden is no longer in methoden and is discarded without
    // drawing.
    if (!methoden.contains(meth)) {
      return;
    }

    // The result takes the next free row, below everything drawn since the call.
    meth.setEndezeile(zeile++);
    meth.setErgebnis(ergebnis);
    methodenergebnistextBerechnen(meth);
    // Undoes the incAktiv done for this call in aufruf.
    meth.getStart().decAktiv();

    fenster.checkWindowSizeAndViewPosition((MAXTEXTBREITE + ABSTAND)
        * meth.getStart().getSpalte() + 15 + MAXTEXTBREITE / 2, EINRUECKUNG
        + ZEILENABSTAND * meth.getEndezeile(), (MAXTEXTBREITE + ABSTAND)
        * meth.getEnde().getSpalte() + 15 + MAXTEXTBREITE / 2, EINRUECKUNG
        + ZEILENABSTAND * meth.getEndezeile());
    zeichnen();

    fenster.wartenAufKlick();
  }

	private void methodenergebnistextBerechnen(Methode meth) {
    String ergebnistext = "";
    // A missing result is shown as the text "null".
    if (meth.getErgebnis() == null) {
      ergebnistext = "null";
    } else {
      String stmp = Util.alsString(meth.getErgebnis(),
          meth.getEnde().getObjekt(), objekte);
      // The last character of the Util.alsString text is cut off, the same trimming parametertext
      // applies after joining.
      ergebnistext = stmp.substring(0,stmp.length()-1);
    }
    meth.setErgebnistext(ergebnistext);
  }

  /**
   * Zeichnet eine kleine Pfeilsspitze in Richtung x2
   */
  private void pfeilspitze(int x1, int x2, int y) {
    // Draws vertical strokes from x1 toward x2, excluding x2, each one pixel longer than the last,
    // so the narrow tip lies at x1; with a 10-pixel base heights run 2..11. When x1 equals x2
    // nothing is drawn.
    int step = -1;
    if (x1 < x2) {
      step = 1;
    }
    int size = 2;
    for (int i = x1; i != x2; i += step) {
      fenster.linie(i, y - size / 2, i, y + size / 2);
      size++;
    }
  }

  /**
   * Zeichnet das eigentliche Sequenzdiagramm. 
   */
  private void zeichnen() {
    // Nothing can be drawn before the window exists.
    if (fenster==null)
    	return;
    // The whole diagram is drawn again from the model on every call.
    fenster.loeschen();

    /* Zeichnen der Kästen und Lebenslinien für die Objekte */
    for (ObjektInfo o : objekte.values()) {
      // Shifts the box down to the row where the object first appeared.
      int delta = o.getZeile() * ZEILENABSTAND;
      // Top, bottom, left and right edges: the box spans y 10..40 plus delta and is MAXTEXTBREITE
      // + 10 wide, starting 10 pixels into its column.
      fenster.linie(
          10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          10 + delta,
          20 + MAXTEXTBREITE + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          10 + delta);

      fenster.linie(
          10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          delta + 40,
          20 + MAXTEXTBREITE + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          delta + 40);

      fenster.linie(
          10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          10 + delta,
          10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          delta + 40);

      fenster.linie(
          20 + MAXTEXTBREITE + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          10 + delta,
          20 + MAXTEXTBREITE + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          delta + 40);

      if (o.getObjekt() instanceof Platzhalter){
    	fenster.linie(
    	          10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
    	          delta + 42,
    	          20 + MAXTEXTBREITE + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
    	          delta + 42);    	  
      }
      // Object name centered in the box and underlined.
      mitteText(
          15 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          30 + delta, o.getName(), MAXTEXTBREITE, true);

      // Lifeline center, later used by every arrow of this column.
      xpos.put(o.getSpalte(), 15 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte()
          + MAXTEXTBREITE / 2);
      // Dashed lifeline from the box bottom down to the row after the last used one, with 7-pixel
      // dashes and 3-pixel gaps.
      gestricheltLaengs(40 + delta, EINRUECKUNG + zeile * ZEILENABSTAND,
          15 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte() + MAXTEXTBREITE / 2, 7);

      // The same box is drawn again through linieOben and mitteTextOben at a fixed y of 10..40,
      // with no row offset.
      fenster.linieOben(
          10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          10,
          20 + MAXTEXTBREITE + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          10);

      fenster.linieOben(
          10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          40,
          20 + MAXTEXTBREITE + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          40);

      fenster.linieOben(
          10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          10,
          10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          40);

      fenster.linieOben(
          20 + MAXTEXTBREITE + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          10,
          20 + MAXTEXTBREITE + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          40);

      mitteTextOben(
          15 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
          30,o.getName(), MAXTEXTBREITE, true);
      
      if (o.getObjekt() instanceof Platzhalter){
      	fenster.linieOben(
      	          10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte(),
      	          42,
      	          ABSTAND + (MAXTEXTBREITE + ABSTAND) * o.getSpalte() + MAXTEXTBREITE,
      	          42);      	  
        }
    }
    /* Ende Kästen */

    /* Zeichnen der Methodenpfeile */
    for (Methode m : methoden) {
      // A self-call is drawn as a loop to the right of the lifeline, its width growing by 10 per
      // nesting level.
      if (m.istIntern()) {
        int breite = MAXTEXTBREITE / 2 + m.getStartaktiv() * 10 - 10;
        fenster.linie(xpos.get(m.getStart().getSpalte()),
            EINRUECKUNG + ZEILENABSTAND * m.getStartzeile(), xpos.get(m
                .getStart().getSpalte())
                + breite, EINRUECKUNG + ZEILENABSTAND * m.getStartzeile());
        fenster.schreibe(xpos.get(m.getStart().getSpalte()) + 2, EINRUECKUNG
            - 2 + ZEILENABSTAND * m.getStartzeile(), m.getName());

        fenster.schreibe(xpos.get(m.getStart().getSpalte()) + 2, EINRUECKUNG
            + 14 + ZEILENABSTAND * m.getStartzeile(), m.getParametertext());
        // An open self-call shows only its outgoing line and labels.
        if (!m.isFertig())
          continue;
        // Return line at the end row, the vertical closing edge at the loop width, and an
        // arrowhead whose tip lies on the lifeline.
        fenster.linie(xpos.get(m.getEnde().getSpalte()), EINRUECKUNG
            + ZEILENABSTAND * m.getEndezeile(),
            xpos.get(m.getStart().getSpalte())
                + breite,
            EINRUECKUNG + ZEILENABSTAND * m.getEndezeile());

        fenster.linie(xpos.get(m.getStart().getSpalte())
            + breite, EINRUECKUNG + ZEILENABSTAND * m.getStartzeile(),
            xpos.get(m.getStart().getSpalte())
                + breite, EINRUECKUNG
                + ZEILENABSTAND * m.getEndezeile()
            );
        pfeilspitze(xpos.get(m.getEnde().getSpalte()),
            xpos.get(m.getEnde().getSpalte()) + 10, EINRUECKUNG
                + ZEILENABSTAND * m.getEndezeile());
        fenster.schreibe(xpos.get(m.getStart().getSpalte()) + 15, EINRUECKUNG
            - 2 + ZEILENABSTAND * m.getEndezeile(), m.getErgebnistext());
      } else {
        // A call between two columns: a horizontal line at the start row, with the arrowhead tip
        // on the callee's lifeline and its base 10 pixels toward the caller.
        fenster.linie(xpos.get(m.getStart().getSpalte()), EINRUECKUNG
            + ZEILENABSTAND * m.getStartzeile(), xpos.get(m.getEnde().getSpalte()),
            EINRUECKUNG + ZEILENABSTAND * m.getStartzeile());

        if (m.getEnde().getSpalte() > m.getStart().getSpalte()) {
          pfeilspitze(xpos.get(m.getEnde().getSpalte()),
              xpos.get(m.getEnde().getSpalte()) - 10, EINRUECKUNG
                  + ZEILENABSTAND * m.getStartzeile());

          // The label width is the lifeline distance minus 19, e.g. columns 0 and 2 at 65 and 305
          // give 221.
          mitteText(xpos.get(m.getStart().getSpalte()) + 4, EINRUECKUNG - 2
              + ZEILENABSTAND * m.getStartzeile(), m.getName(),
              xpos.get(m.getEnde().getSpalte())
                  - xpos.get(m.getStart().getSpalte()) - 19);

          mitteText(xpos.get(m.getStart().getSpalte()) + 4, EINRUECKUNG + 14
              + ZEILENABSTAND * m.getStartzeile(), m.getParametertext(),
              xpos.get(m.getEnde().getSpalte())
                  - xpos.get(m.getStart().getSpalte()) - 19);
        } else {
          pfeilspitze(xpos.get(m.getEnde().getSpalte()),
              xpos.get(m.getEnde().getSpalte()) + 10, EINRUECKUNG
                  + ZEILENABSTAND * m.getStartzeile());
          // For leftward calls the text starts at the callee side, 15 pixels right of its
          // lifeline.
          mitteText(xpos.get(m.getEnde().getSpalte()) + 15, EINRUECKUNG - 2
              + ZEILENABSTAND * m.getStartzeile(), m.getName(),
              xpos.get(m.getStart().getSpalte())
                  - xpos.get(m.getEnde().getSpalte()) - 19);

          mitteText(xpos.get(m.getEnde().getSpalte()) + 15, EINRUECKUNG + 14
              + ZEILENABSTAND * m.getStartzeile(), m.getParametertext(),
              xpos.get(m.getStart().getSpalte())
                  - xpos.get(m.getEnde().getSpalte()) - 19);
        }

        // Zeichnen der Ergebnisse der Methoden
        if (!m.isFertig())
          continue;
        // Dashed return line with 3-pixel dashes at the end row, pointing back to the caller.
        gestricheltQuer(xpos.get(m.getEnde().getSpalte()),
            xpos.get(m.getStart().getSpalte()), EINRUECKUNG + ZEILENABSTAND
                * m.getEndezeile(), 3);

        if (m.getEnde().getSpalte() > m.getStart().getSpalte()) {
          mitteText(xpos.get(m.getStart().getSpalte()) + 15, EINRUECKUNG - 2
              + ZEILENABSTAND * m.getEndezeile(), m.getErgebnistext(),
              xpos.get(m.getEnde().getSpalte())
                  - xpos.get(m.getStart().getSpalte()) - 19);
          // Two 7-pixel strokes, 5 pixels above and below, form an open arrowhead at the caller's
          // lifeline, opening rightward for a rightward call.
          fenster.linie(xpos.get(m.getStart().getSpalte()) + 7, EINRUECKUNG
              + ZEILENABSTAND * m.getEndezeile() - 5,
              xpos.get(m.getStart().getSpalte()), EINRUECKUNG
                  + ZEILENABSTAND * m.getEndezeile());
          fenster.linie(xpos.get(m.getStart().getSpalte()) + 7, EINRUECKUNG
              + ZEILENABSTAND * m.getEndezeile() + 5,
              xpos.get(m.getStart().getSpalte()), EINRUECKUNG
                  + ZEILENABSTAND * m.getEndezeile());
        } else {
          mitteText(xpos.get(m.getEnde().getSpalte()) + 4, EINRUECKUNG - 2
              + ZEILENABSTAND * m.getEndezeile(), m.getErgebnistext(),
              xpos.get(m.getStart().getSpalte())
                  - xpos.get(m.getEnde().getSpalte()) - 19);
          // For a leftward call the return runs rightward, so the strokes start 7 pixels left of
          // the caller.
          fenster.linie(xpos.get(m.getStart().getSpalte()) - 7, EINRUECKUNG
              + ZEILENABSTAND * m.getEndezeile() - 5,
              xpos.get(m.getStart().getSpalte()), EINRUECKUNG
                  + ZEILENABSTAND * m.getEndezeile());
          fenster.linie(xpos.get(m.getStart().getSpalte()) - 7, EINRUECKUNG
              + ZEILENABSTAND * m.getEndezeile() + 5,
              xpos.get(m.getStart().getSpalte()), EINRUECKUNG
                  + ZEILENABSTAND * m.getEndezeile());
        }
      }
    }
    /* Ende Methodenpfeile */

    fenster.repaint();
  }

  private void gestricheltQuer(int x1, int x2, int y, int strichlaenge) {
    // Endpoints are swapped so the loop always runs left to right.
    if (x1 > x2) {
      int tmp = x1;
      x1 = x2;
      x2 = tmp;
    };

    // Only whole dashes are drawn, e.g. x from 0 to 20 with length 3 gives dashes at 0, 6 and 12.
    for (int i = x1; i <= (x2 - strichlaenge); i += (strichlaenge + 3))
      fenster.linie(i, y, i + strichlaenge, y);
  };

  private void gestricheltLaengs(int y1, int y2, int x, int strichlaenge) {
    if (y1 > y2) {
      int tmp = y1;
      y1 = y2;
      y2 = tmp;
    };

    int i;
    // For y 40..60 with length 7, dashes go 40..47 and 50..57, then i = 60.
    for (i = y1; i <= (y2 - strichlaenge); i += (strichlaenge + 3))
      fenster.linie(x, i, x, i + strichlaenge);
    // Any rest is filled up to y2, so the lifeline reaches its end exactly.
    if (i <= y2)
      fenster.linie(x, i, x, y2);
  };

  /**
   * Berechnet den String für die Parameterliste der Methode
   * 
   * @param parameter
   *          Liste aller Parameter
   * @return String mit Parametrnamen
   */
  private String parametertext(List<Object> parameter, Object start) {
    // No parameters give "()".
    if (parameter == null || parameter.isEmpty()) {
      return "()";
    }
    StringBuilder sb = new StringBuilder("(");
    for (Object p : parameter){
    	sb.append(Util.alsString(p,start, objekte));
    }
    // Drops the last character after joining the alsString texts, then closes the bracket.
    return sb.substring(0, sb.length() - 1) + ")";
  }

  private void mitteText(int x, int y, String text, int laenge,
      boolean... unterstrichen) {
    // Callers pass a signed lifeline distance; leftward arrows give a negative one.
    if (laenge < 0)
      laenge = -laenge;
    text=textKuerzen(text, laenge);
    int textlaenge = fenster.textbreite(text);
    // Centering offset is (laenge - textlaenge)/2; a text wider than laenge, possible with
    // complete text on, gets a negative offset and shifts left.
    fenster.schreibe(x + (laenge - textlaenge) / 2, y, text);
    
    // Optional underline 3 pixels below the baseline, as wide as the text.
    if (unterstrichen.length > 0 && unterstrichen[0])
      fenster.linie(x + (laenge - textlaenge) / 2, y + 3, x + (laenge - textlaenge) / 2 + textlaenge, y + 3);
  }
 
	public String textKuerzen(String text, int laenge) {
		// With the complete-text option set, texts are never shortened.
		if (Options.getCompleteText()) return text;
		if (fenster.textbreite(text) > laenge) {
      // Keeps the share of characters that fits, minus 2 for "..": 40 characters 200 pixels wide
      // in 100 pixels keep 20 - 2 = 18.
      text = text.substring(0,
          -2+(int) ((1.0 * text.length() * laenge) / fenster.textbreite(text)));
      text+="..";
		}
		return text;
	}


  /**
   * Ermöglicht es HTML-formatierte Elemente, die einen spitzen Rand haben, darzustellen, indem sie durch Äquivalente ersetzt werden.
   * 
   * @param s  
   * @return formatierten String
   */
	public String inhaltFormatieren(String s) {
		// Null becomes an empty string.
		if (s == null)
			return "";
		// Escapes the XML special characters and '/', so names can be written into the element
		// text of the .uxf file.
		StringBuilder erg = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
			switch (s.charAt(i)) {
			case '&':
				erg.append("&amp;");
				break;
			case '<':
				erg.append("&lt;");
				break;
			case '>':
				erg.append("&gt;");
				break;
			case '"':
				erg.append("&quot;");
				break;
			case '/':
				erg.append("&#47;");
				break;
			case '\'':
				erg.append("&apos;");
				break;
			default:
				erg.append(s.charAt(i));
			}
		return erg.toString();
	}

  /**
   * 
   * @param text   Text, der gekürzt und formatiert werden soll
   * @param breite   Breite in Pixeln
   * @return    Gekürzter und formatierter String
   */
	public String textKuerzenUndInhaltFormatieren(String text, int breite) {
  	// Shortening happens before escaping, so the width check measures the raw text and entities do
  	// not count toward it.
  	return inhaltFormatieren(textKuerzen(text, breite));
  }

	  private void mitteTextOben(int x, int y, String text, int laenge,
	      boolean... unterstrichen) {
	    // Like mitteText, but drawn through schreibeOben and linieOben, and the length is not made
	    // positive.
	    text=textKuerzen(text,laenge);
	    int textlaenge = fenster.textbreite(text);
	    fenster.schreibeOben(x + (laenge - textlaenge) / 2, y, text);
	    if (unterstrichen.length > 0 && unterstrichen[0])
	      fenster.linieOben(x + (laenge - textlaenge) / 2, y + 3, x + (laenge - textlaenge) / 2 + textlaenge, y + 3);
	  }


	  
	  
	public void umletExportieren() {
		String filename;
		PrintWriter pw = null;
		Date now = new Date();
		// The file name carries a 17-digit timestamp down to milliseconds, so exports differ
		// unless made in the same millisecond.
		SimpleDateFormat smdf = new SimpleDateFormat("yyyyMMddHHmmssSSS"); 
		// The relative name puts the file in the working directory, whose absolute path is
		// printed.
		filename="Sequenzdiagramm"+smdf.format(now)+".uxf";
		try {
			File file = new File(filename);
			FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8);
			System.out.println("umletfile: "+file.getAbsolutePath());
			pw = new PrintWriter(fw);
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
			pw.println("<diagram program=\"umlet\" version=\"14.3.0\">");
			pw.println("  <help_text>\n");
			pw.println("fontsize=" + Options.getFontSize() + "\n");
			pw.println("  </help_text>\n");

			pw.println("  <zoom_level>10</zoom_level>");

			// Local positions are computed with the same formula as in zeichnen, so the export
			// does not rely on a prior redraw.
			Map<Integer, Integer> xpos = new HashMap<Integer, Integer>();
			for (ObjektInfo o : objekte.values()) {
				int delta = o.getZeile() * ZEILENABSTAND;
				xpos.put(o.getSpalte(), 15 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte() + MAXTEXTBREITE / 2);

				pw.println("  <element>");
				pw.println("    <id>UMLGeneric</id>");
				pw.println("    <coordinates>");
				// Box geometry matches the window layout, but 30 pixels high and starting 10
				// pixels lower.
				pw.println("      <x>" + (10 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte()) + "</x>");
				pw.println("      <y>" + (delta + 20) + "</y>");
				pw.println("      <w>" + (MAXTEXTBREITE) + "</w>");
				pw.println("      <h>" + 30 + "</h>");
				pw.println("    </coordinates>");
				pw.println("    <additional_attributes/>");
				pw.println("    <panel_attributes>_" + textKuerzenUndInhaltFormatieren(o.getName(), MAXTEXTBREITE) + "_</panel_attributes>");
				pw.println("  </element>");

				pw.println("  <element>");
				pw.println("    <id>Relation</id>");
				pw.println("    <coordinates>");
				pw.println("      <x>" + ( MAXTEXTBREITE/2 + (MAXTEXTBREITE + ABSTAND) * o.getSpalte()) + "</x>");
				pw.println("      <y>" + (delta + 40) + "</y>");
				pw.println("      <w>" + 30 + "</w>");
				pw.println("      <h>" + (150) + "</h>");
				pw.println("    </coordinates>");
				pw.println("    <additional_attributes/>");
				pw.println("    <panel_attributes>lt=.</panel_attributes>");
				// Lifeline length allows two rows per arrow; delta 0, five arrows and spacing 32
				// give 30 + 320 = 350.
				pw.println("    <additional_attributes>10.0;10.0;10.0;"
				    + (30 - delta + methoden.size() * 2 * ZEILENABSTAND)
				    + "</additional_attributes>");
				pw.println("  </element>");
			}

			for (Methode m : methoden) {
				if (m.istIntern()) {

					pw.println("  <element>");
					pw.println("    <id>Relation</id>");
					pw.println("    <coordinates>");
					pw.println("      <x>"
							+ (xpos.get(m.getStart().getSpalte()) - 15) + "</x>");
					pw.println("      <y>" + (EINRUECKUNG + ZEILENABSTAND
								* m.getStartzeile()) + "</y>");
					if (m.isFertig()) {
						pw.println("      <w>"
								+ (xpos.get(m.getEnde().getSpalte()) + 15)
								+ "</w>");
						pw.println("      <h>"
								+ (EINRUECKUNG + ZEILENABSTAND
										* m.getStartzeile()) + "</h>");
					} else {
						pw.println("      <w>"
								+ (xpos.get(m.getStart().getSpalte()) + 5)
								+ "</w>");
						pw.println("      <h>"
								+ (EINRUECKUNG + ZEILENABSTAND
										* m.getStartzeile()) + "</h>");
					}
					pw.println("    </coordinates>");
					// The line type is written escaped because it sits inside XML.
					pw.println("    <panel_attributes>lt=&lt;&lt;&lt;-");
					pw.println("r2=" + inhaltFormatieren(m.getName()) + "\\n"
							+ textKuerzenUndInhaltFormatieren(m.getParametertext(),MAXTEXTBREITE));
					pw.println("r2pos=0," + (Options.getFontSize() + 2));
					if (m.isFertig()) {
						pw.println("r1="+textKuerzenUndInhaltFormatieren(m.getErgebnistext(),MAXTEXTBREITE)+"</panel_attributes>");
		                // Same loop width as in zeichnen.
		                int breite =  MAXTEXTBREITE / 2 + m.getStartaktiv() * 10 - 10;
						// Polyline points relative to the element; the height covers start to end
						// row, e.g. rows 2 to 5 with spacing 32 give 4*32 = 128.
						pw.println("    <additional_attributes>10.0;"
											+ (ZEILENABSTAND * (1 + m.getEndezeile() - m.getStartzeile()))
											+ ";"+breite+";"
											+ (ZEILENABSTAND * (1 + m.getEndezeile() - m.getStartzeile()))
											+ ";"+breite+";20.0;10.0;20.0"
											+ "</additional_attributes>");
					} else {
						// An open self-call gets a short stub instead of a full loop.
						pw.println("    </panel_attributes>");
						pw.println("    <additional_attributes>20.0;20.0;10.0;20.0"
						    + "</additional_attributes>");
					}
					pw.println("  </element>");
				} else {
					pw.println("  <element>");
					pw.println("    <id>Relation</id>");
					pw.println("    <coordinates>");
					pw.println("      <x>" + (xpos.get(m.getStart().getSpalte()) - 15) + "</x>");
					pw.println("      <y>" + (EINRUECKUNG + ZEILENABSTAND * m.getStartzeile()) + "</y>");
					pw.println("      <w>" + (xpos.get(m.getEnde().getSpalte()) + 15) + "</w>");
					pw.println("      <h>" + (EINRUECKUNG + ZEILENABSTAND * m.getStartzeile()) + "</h>");
					pw.println("    </coordinates>");
					pw.println("    <panel_attributes>lt=&lt;&lt;&lt;-");
					// Signed column distance; the label width is the absolute gap times column
					// pitch minus one spacing, e.g. 2 columns give 2*120 - 20 = 220.
					int lang = m.getEnde().getSpalte() - m.getStart().getSpalte();
					pw.println(textKuerzenUndInhaltFormatieren(m.getName(),(lang<0?-lang:lang)*(MAXTEXTBREITE+ABSTAND)-ABSTAND));
					pw.println(textKuerzenUndInhaltFormatieren(m.getParametertext(),(lang<0?-lang:lang)*(MAXTEXTBREITE+ABSTAND)-ABSTAND)+"</panel_attributes>");
					// The relation end x is negative for leftward calls, so the line points from
					// caller to callee either way.
					pw.println("    <additional_attributes>"
							+( (lang) *(MAXTEXTBREITE+ABSTAND)+10)+ ".0;20.0;10.0;20.0</additional_attributes>");
					pw.println("  </element>");
					if (m.isFertig()) {
						pw.println("  <element>");
						pw.println("    <id>Relation</id>");
						pw.println("    <coordinates>");
						pw.println("      <x>"
								+ (xpos.get(m.getEnde().getSpalte()) - 15)
								+ "</x>");
						pw.println("      <y>"
								+ (EINRUECKUNG + ZEILENABSTAND
										* m.getEndezeile()) + "</y>");
						pw.println("      <w>"
								+ (xpos.get(m.getEnde().getSpalte()) + 15)
								+ "</w>");
						pw.println("      <h>"
								+ (EINRUECKUNG + ZEILENABSTAND
										* m.getStartzeile()) + "</h>");
						pw.println("    </coordinates>");
						// Dotted return line from callee back to caller.
						pw.println("    <panel_attributes>lt=&lt;.");
						lang = m.getEnde().getSpalte() - m.getStart().getSpalte();
                        pw.println( 
                        		textKuerzenUndInhaltFormatieren(m.getErgebnistext(),
								(lang<0?-lang:lang)*(MAXTEXTBREITE+ABSTAND)-ABSTAND)
                        				+"</panel_attributes>");
						// The negated distance reverses the direction of the call arrow.
						pw.println("    <additional_attributes>"
									+(-lang *(MAXTEXTBREITE+ABSTAND)+10)+ ".0;20.0;10.0;20.0</additional_attributes>");
						pw.println("  </element>");
					}
				}
			}

			pw.println("");
			pw.println("");
			pw.println("</diagram>");

			pw.close();

		} catch (IOException e) {
			// On failure the trace is printed and a dialog over the window shows the message.
			e.printStackTrace();
			JOptionPane.showMessageDialog(fenster, "UMLet-Export gescheitert: " + e.getMessage());
		} finally {
			// Closes the writer even when an exception interrupted the export.
			if (pw != null)
				pw.close();
		}
	}

  /**
   * Returns the live map itself; changes through it show up at the next redraw.
   */
  public MeineMap<Object, ObjektInfo> getObjekte() {
    return objekte;
  }

  public void setObjekte(MeineMap<Object, ObjektInfo> objekte) {
    this.objekte = objekte;
  }

  public List<Methode> getMethoden() {
    return methoden;
  }

  /**
   * Setters replace model parts without redrawing; the next aufruf, ergebnis or loescheMethoden
   * shows them.
   */
  public void setMethoden(List<Methode> methoden) {
    this.methoden = methoden;
  }

  public int getZeile() {
    return zeile;
  }

  public void setZeile(int zeile) {
    this.zeile = zeile;
  }

  public int getSpalte() {
    return spalte;
  }

  public void setSpalte(int spalte) {
    this.spalte = spalte;
  }

  public EinfachesFenster getFenster() {
    return fenster;
  }

  public void setFenster(EinfachesFenster fenster) {
    this.fenster = fenster;
  }

  public Stack<Methode> getAktiv() {
    return aktiv;
  }

  public void setAktiv(Stack<Methode> aktiv) {
    this.aktiv = aktiv;
  }

  /**
   * Ersetzt das Objekt zuErsetzen, das ein Platzhalter für einen Objektbaum ist durch die verarbeiteten Daten des
   * wirklichen koreespondierenden Objekts 
   * @param zuErsetzen   Platzhalter, das ersetzt werden soll
   * @param ersetzung  wirklicher korrespondierender Inhalt
   */
	public void ersetzeObjektMit(Platzhalter zuErsetzen, Object ersetzung) {
		// An unknown placeholder leaves everything unchanged.
		ObjektInfo oi = objekte.get(zuErsetzen);
		if (oi != null) {
			// Looks up the real object's own info before the map is re-keyed.
			ObjektInfo oif = objekte.get(ersetzung);
			oi.setObjekt(ersetzung);
			// Keeps the name part before the first ':' and puts in the new class name, e.g.
			// "3:Platzhalter" for an ArrayList becomes "3:ArrayList"; anonymous classes have an
			// empty simple name and become "$<intern>".
			String onr = oi.getName().split("\\:")[0];
			String tmpname = ersetzung.getClass().getSimpleName();
			if (tmpname.equals(""))
				tmpname = "$<intern>";
			oi.setName(onr + ":" + tmpname);
			// The placeholder's info moves to the real object's key, replacing the real object's
			// own entry.
			objekte.delete(zuErsetzen);
			objekte.put(ersetzung, oi);
		
			// If the real object had its own column, every column at or right of it moves left by
			// one.
			if (oif != null) { // das Objekt hatte bereits eine eigene Spalte, die nun entfällt
				int tmpspalte = oif.getSpalte();
				for (ObjektInfo oitmp : objekte.values()) {
					int sp = oitmp.getSpalte();
					if (sp >= tmpspalte)
						oitmp.setSpalte(sp - 1);
				}
				// Arrows that pointed to the dropped info now point to the merged one; calls it
				// started get one more level of depth.
				for (Methode m : methoden) { // Ersetzen von Start und Ziel der Pfeile im Sequencediagramm
					if (m.getStart() == oif) {
						m.setStart(oi);
						m.setStartaktiv(m.getStartaktiv() + 1);
					}
					if (m.getEnde() == oif) {
						m.setEnde(oi);
					}
					// Parameter texts are refreshed so they name the merged object.
					checkMethodenparameter(); // die anderen Parametereinträge
												// in den pfeilen werden upgedated
				}

				// One column fewer is in use, so the next new object takes the freed index.
				spalte--;
			}

			zeichnen();
		}
	};
}
