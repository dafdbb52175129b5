/*
 * Receives the start and end events of a traced run, keeps them in order and passes each one on to
 * the sequence diagram. Starts are pushed onto a stack of open calls. An end pops that stack until
 * it reaches the start with the same method number, and it adds an exception-marked end for each
 * start it skips. A matching constructor end replaces that constructor's Platzhalter with the real
 * object. zeigeEreignis filters events by the Options settings before drawing them.
 */
package beldenex.sqd.control;

import beldenex.sqd.business.Sequenzdiagramm;
import beldenex.sqd.gui.Options;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Die Ereignisverwaltung bekommt die Daten aus der
 * Laufzeitumgebung und bereitet sie auf, wandelt sie um und
 * verwaltet sie
 */
public class Ereignisverwaltung {
  /**
   * Every recorded event in order, synthesized exception ends included; ausgabe is the index of
   * the first event not yet passed to zeigeEreignis.
   */
  private List<Ereignis> ereignisse;
  private Deque<Ereignis> offeneEreignisse;
  private Sequenzdiagramm sd;
  private int ausgabe = 0;
  /**
   * Events waiting to be drawn; while sd is null they stay here and are drawn by the next call
   * that finds sd set.
   */
  private List<Ereignis> delayed = new ArrayList<>();
  private static volatile Ereignisverwaltung ev = null;
  public static Object sperre = new Object();
  /**
   * Returned by calls closed through an exception, and used as the start object of constructors
   * closed that way.
   */
  private static String EXCEPTIONTEXT = "*Exception*";
  /**
   * While true, zeigeEreignis drops events until one arrives whose name equals warteAufEndeVon.
   */
  private boolean imAusblendemodus = false;
  private String warteAufEndeVon = "";
  /**
   * Each ignored start pushes here and each ignored end pops; the stored events are never read
   * back.
   */
  private Deque<Ereignis> zuIgnorierendeAufrufe ;

  private Ereignisverwaltung() {
    ereignisse = new ArrayList<>();
    offeneEreignisse = new ArrayDeque<>();
    zuIgnorierendeAufrufe = new ArrayDeque<>();
    sd = Sequenzdiagramm.instance();
    ausgabe = 0;
  }

  /**
   * Diese Methode erstellt bzw gibt die Singleton-Instanz der Ereignisverwaltung zurueck.
   *
   * @return die Instanz der Ereignisverwaltung
   */

  public static  Ereignisverwaltung instance() {
    if (ev == null) {
          ev = new Ereignisverwaltung();
        }
    return ev;
  }


  /**
   * Builds the instance on a helper thread while the caller waits on sperre until ev is set; the
   * helper sleeps one second before it calls notify.
   */
  public static Ereignisverwaltung instanceOLD() {
    if (ev == null) {
      Thread t = new Thread(new Runnable() {
        @Override
        public void run() {
          ev = new Ereignisverwaltung();
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e1) {
            e1.printStackTrace();
          }
          synchronized (sperre) {
            sperre.notify();
          }

        }
      });
      t.start();
      synchronized (sperre) {
        try {
          while (ev == null) sperre.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    return ev;
  }

  public void ereignisHinzu(Ereignis e) {
    if (e.getArt() == Ereignis.Art.STARTKONSTRUKTOR || e.getArt() == Ereignis.Art.STARTEKLASSENMETHODE || e.getArt() == Ereignis.Art.STARTEMETHODE) {
      offeneEreignisse.push(e);
      ereignisse.add(e);
    }
    if (e.getArt() == Ereignis.Art.ENDEKLASSENMETHODE || e.getArt() == Ereignis.Art.ENDEMETHODE || e.getArt() == Ereignis.Art.ENDEKONSTRUKTOR) {
      // The two values start out unequal so the loop runs at least once. If no start matches, the
      // stack runs empty and ArrayDeque.pop throws NoSuchElementException.
      int start = 0;
      int ende = 1;
      while (start != ende) {
        Ereignis tmp = offeneEreignisse.pop();
        /* passt das Ende zum letzten Start? wenn nein,  wird eine Exception vermutet, die Konstruktor,
         * Klassenmethode oder Methode 'abbricht' */
        start = tmp.getMethodennummer();
        ende  = e.getMethodennummer();
        // Example: the stack holds starts 7 and 5, with 7 on top, and end 5 arrives. Start 7 is
        // popped and gets an exception end, then start 5 is popped and matches, and end 5 is
        // appended after the exception end for 7.
        if (start != ende) {
          switch (tmp.getArt()) {
            case STARTEMETHODE: {
              /* falls es eine Methode war, dann anpassen und anhaengen */
              Ereignis ee = EreignisBuilder.builder().withArt(Ereignis.Art.ENDEMETHODE).withException(true).withIstMethode(true)
                  .withMethodennummer(tmp.getMethodennummer()).withParameter(List.of(EXCEPTIONTEXT))
                  .withSchachtelungstiefe(tmp.getSchachtelungstiefe())
                  .withStartObjekt(tmp.getZielObjekt())
                  .withZielObjekt(tmp.getStartObjekt())
                  .withName(tmp.getName())
                  .withKind(tmp.getKind())
                  .build();
              ereignisse.add(ee);
              break;
              }
            // A constructor left by an exception has no result object, so the marker text becomes
            // its start object and the caller becomes its target.
            case STARTKONSTRUKTOR: {
              /* falls es ein Konstruktor war, dann analog */
              Ereignis ee = EreignisBuilder.builder()
                  .withArt(Ereignis.Art.ENDEKONSTRUKTOR)
                  .withException(true)
                  .withIstMethode(false)
                  .withKlasse(null)
                  .withMethodennummer(tmp.getMethodennummer())
                  .withParameter(List.of(EXCEPTIONTEXT))
                  .withSchachtelungstiefe(tmp.getSchachtelungstiefe())
                  .withStartObjekt(EXCEPTIONTEXT)
                  .withZielObjekt(tmp.getStartObjekt())
                  .withName(tmp.getName())
                  .withKind(tmp.getKind())
                  .build();
              System.out.println(" excep ko: " + ee);
              ereignisse.add(ee);
              break;
            }
            case STARTEKLASSENMETHODE: {
              /* falls es eine Klassenmethode war, dann anlegen und anhaengen */
              Ereignis ee = EreignisBuilder.builder()
                  .withArt(Ereignis.Art.ENDEKLASSENMETHODE)
                  .withException(true)
                  .withIstMethode(true)
                  .withMethodennummer(tmp.getMethodennummer())
                  .withParameter(List.of(EXCEPTIONTEXT))
                  .withSchachtelungstiefe(tmp.getSchachtelungstiefe())
                  .withStartObjekt(tmp.getZielObjekt())
                  .withZielObjekt(tmp.getKlasse())
                  .withKind(tmp.getKind())
                  .withName(tmp.getName())
                  .build();
              ereignisse.add(ee);
            }
          }
        } else { // passt
          if (e.getArt() == Ereignis.Art.ENDEKONSTRUKTOR) {
            // Only a constructor end carries the finished object, so only this case replaces a
            // Platzhalter.
            ersetzePlatzhalter(e, tmp);
          }
          break;
        }
      }
      ereignisse.add(e);
    }
    // Forwards every event added since the last call, synthesized ends included.
    while (ausgabe < ereignisse.size()) {
      zeigeEreignis(ereignisse.get(ausgabe));
      ausgabe++;
    }
  }



  /**
   * Selects events by nr, not by list position. Every event numbered from the start up to the end,
   * the end excluded, gets the Platzhalter replaced by the end's start object; for example, start
   * nr 10 and end nr 15 update nr 10 to 14. Nothing changes if the target is not a Platzhalter or
   * if the end is exception-marked.
   */
  public void ersetzePlatzhalter(Ereignis e, Ereignis peek) {
    int start = peek.getNr();
    int ende = e.getNr();
    Object ziel = peek.getZielObjekt();

    if (ziel instanceof Platzhalter) {
      if (!e.isException()) {
        Platzhalter zuErsetzen = (Platzhalter) ziel;
        for (Ereignis er : ereignisse) {
          if (er.getNr() >= start && er.getNr() < ende) {
            er.ersetze(zuErsetzen, e.getStartObjekt());
          }
        }
        sd.ersetzeObjektMit(zuErsetzen, e.getStartObjekt());
      }
    }
  }

  /**
   * Synchronized because it reads and clears the shared delayed buffer. Constructor events are
   * always drawn unless hiding is active. Method events are drawn only if Options.showMethod
   * accepts them and Options.ignoreMethod does not.
   */
  public synchronized void zeigeEreignis(Ereignis ei) {
    delayed.add(ei);
    if (sd == null) {
      return;
    }
    for (Ereignis e : delayed) {
      if (imAusblendemodus) {
        // The event that ends hiding is not drawn itself.
        if (e.getName().equals(warteAufEndeVon)) {
          imAusblendemodus = false;
        }
      } else if (e.getArt() == Ereignis.Art.STARTKONSTRUKTOR) {
        sd.aufruf(e.getStartObjekt(), e.getZielObjekt(), e.getKlasse(), e.getParameter(), true);

      } else if (e.getArt() == Ereignis.Art.ENDEKONSTRUKTOR) {
        sd.ergebnis(e.getStartObjekt(), e.getZielObjekt());
      } else if (Options.showMethod(e.getName(), e.getKind())) {
        if (e.getArt() == Ereignis.Art.STARTEMETHODE || e.getArt() == Ereignis.Art.STARTEKLASSENMETHODE) {
          if (Options.ignoreMethod(e.getName())) {
            zuIgnorierendeAufrufe.push(e);
          } else {
            sd.aufruf(e.getStartObjekt(), e.getZielObjekt(), e.getName(), e.getParameter());
          }
        }
        if (e.getArt() == Ereignis.Art.ENDEMETHODE || e.getArt() == Ereignis.Art.ENDEKLASSENMETHODE) {
          if (Options.ignoreMethod(e.getName())) {
            zuIgnorierendeAufrufe.pop();
          } else {
            // The first parameter of an end is its return value or the exception marker.
            sd.ergebnis(e.getParameter().get(0), e.getZielObjekt());
          }
        }
      } else {
        // A rejected event switches hiding on for everything up to the next event with the same
        // name.
        imAusblendemodus = true;
        warteAufEndeVon = e.getName();
      }
    }
    delayed.clear();
  }

  /**
   * Closes open calls from the top of the stack by passing an exception-marked end to
   * ereignisHinzu, which pops the start at once because the numbers match. The loop stops after
   * closing a call whose target has exactly class cl, or when the stack is empty. It returns the
   * number of constructors closed, and peek becomes the target of closed method calls.
   */
  public int exception(Class<?> cl, Object peek) {
    int ergebnis = 0;
    Ereignis tmp = null;
    boolean found = false;
    while (!found && offeneEreignisse.size() > 0) {
      tmp = offeneEreignisse.getFirst();
      switch (tmp.getArt()) {
        case STARTEMETHODE: {
          Ereignis e = EreignisBuilder.builder().withArt(Ereignis.Art.ENDEMETHODE).withException(true).withIstMethode(true).
              withMethodennummer(tmp.getMethodennummer()).withParameter(List.of(EXCEPTIONTEXT)).withSchachtelungstiefe(tmp.getSchachtelungstiefe())
              .withStartObjekt(tmp.getZielObjekt()).withZielObjekt(peek).withName(tmp.getName()).withKind(tmp.getKind()).build();
          ereignisHinzu(e);
          break;
        }
        case STARTKONSTRUKTOR: {
          ergebnis++;
          // No withParameter is set here, so the end keeps the builder's empty list.
          Ereignis e = EreignisBuilder.builder().withArt(Ereignis.Art.ENDEKONSTRUKTOR).withException(true)
              .withIstMethode(false).withKlasse(null).withMethodennummer(tmp.getMethodennummer()).withSchachtelungstiefe(tmp.getSchachtelungstiefe())
              .withStartObjekt(EXCEPTIONTEXT).withZielObjekt(tmp.getStartObjekt())
              .withName(tmp.getName()).withKind(tmp.getKind()).build();
          ereignisHinzu(e);

          break;
        }
        case STARTEKLASSENMETHODE: {
          Ereignis e = EreignisBuilder.builder()
              .withArt(Ereignis.Art.ENDEKLASSENMETHODE)
              .withException(true)
              .withIstMethode(true)
              .withMethodennummer(tmp.getMethodennummer())
              .withParameter(List.of(EXCEPTIONTEXT))
              .withSchachtelungstiefe(tmp.getSchachtelungstiefe())
              .withStartObjekt(tmp.getZielObjekt())
              .withZielObjekt(tmp.getKlasse())
              .withName(tmp.getName())
              .withKind(tmp.getKind())
              .build();
          ereignisHinzu(e);
          break;
        }
      }
      // getClass compares exact classes, so a target of a subclass of cl does not stop the loop.
      // Example: open calls from the top, m on a C, then a constructor, then n on a cl, returns 1.
      if (tmp.getZielObjekt().getClass() == cl) {
        found = true;
      }
    }
    return ergebnis;
  }
}
