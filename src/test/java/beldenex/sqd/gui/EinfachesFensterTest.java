/*
 * Drives the diagram window on the Swing event thread and with java.awt.Robot to test the zoom
 * field, clearing, the minimum size and dragging the view. Robot needs a real display, and each
 * step waits until pending events are handled before reading.
 */
package beldenex.sqd.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldenex.sqd.Nachverfolgung;
import beldenex.sqd.business.Sequenzdiagramm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EinfachesFensterTest
{
  @Test
  void zoomfeldZoomtVonNullBisDreissigUndWeistAnderesZurueck() throws Exception
  {
    EinfachesFenster fenster = Nachverfolgung.diagramm().getFenster();
    Component flaeche = fenster.getJscrollpane().getViewport().getView();
    JTextField zoom = finde(fenster.getContentPane());

    // With the default 800 by 605, factor 2 gives 1600 by 1210.
    Dimension gezoomt = new Dimension(2 * Options.getXsize(), 2 * Options.getYsize());
    assertEquals(gezoomt, nachSchritt(() -> zoome(zoom, "2"), flaeche::getSize));
    assertEquals("30.0", nachSchritt(() -> zoome(zoom, "30"), zoom::getText));
    // Text that is no number shows as 0.0, and the last check reads the size again with no step,
    // expecting the doubled size.
    assertEquals("0.0", nachSchritt(() -> zoome(zoom, "abc"), zoom::getText));
    assertEquals(gezoomt, nachSchritt(() -> { }, flaeche::getSize));
  }

  @Test
  void loeschenLeertDasDiagrammUndDerNaechsteAufrufBeginntOben() throws Exception
  {
    Sequenzdiagramm sd = Nachverfolgung.starte("Ablauf");
    assertEquals(4, sd.getMethoden().size());

    // The click runs on the event thread and invokeAndWait returns after it, so the lists can be
    // checked right away.
    SwingUtilities.invokeAndWait(sd.getFenster().bisherigeZeilenLoeschen()::doClick);
    assertTrue(sd.getMethoden().isEmpty());
    assertTrue(sd.getObjekte().values().isEmpty());

    Nachverfolgung.starte("Ablauf");
    assertEquals(0, sd.getMethoden().get(0).getStartzeile());
  }

  @Test
  void groesseAendertSichNichtUnter200Mal150() throws Exception
  {
    EinfachesFenster fenster = Nachverfolgung.diagramm().getFenster();
    Dimension vorher = nachSchritt(() -> { }, fenster::getSize);
    Dimension gesetzt = new Dimension(vorher.width + 40, vorher.height - 40);
    // Width +40 and height -40 are applied; the next step asks for width 199 and the last for
    // height 149, both below the 200 by 150 limit, so the size stays as set.
    assertEquals(gesetzt, nachSchritt(() -> fenster.resizeScroller(40, -40), fenster::getSize));
    assertEquals(gesetzt, nachSchritt(() -> fenster.resizeScroller(200 - vorher.width - 41, 0), fenster::getSize));
    assertEquals(gesetzt, nachSchritt(() -> fenster.resizeScroller(0, 150 - vorher.height + 39), fenster::getSize));
  }

  @Test
  void ziehenMitDerMausVerschiebtDieAnsicht() throws Exception
  {
    JViewport ansicht = Nachverfolgung.diagramm().getFenster().getJscrollpane().getViewport();
    Point vorher = nachSchritt(() -> { }, ansicht::getViewPosition);
    Point mitte = nachSchritt(() -> { }, ansicht::getLocationOnScreen);
    mitte.translate(ansicht.getWidth() / 2, ansicht.getHeight() / 2);
    Robot robot = new Robot();
    // Each robot event is handled before the next one is sent.
    robot.setAutoWaitForIdle(true);
    robot.mouseMove(mitte.x, mitte.y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseMove(mitte.x - 30, mitte.y - 20);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    // Dragging 30 left and 20 up moves the view position 30 right and 20 down.
    vorher.translate(30, 20);
    assertEquals(vorher, nachSchritt(() -> { }, ansicht::getViewPosition));
  }

  /**
   * Fuehrt schritt auf dem Event-Thread aus, wie ein Klick, und liest dort, wenn das Fenster sich gesetzt hat.
   */
  private static <T> T nachSchritt(final Runnable schritt, final Callable<T> lesen) throws Exception
  {
    // Waiting before and after the step lets queued events finish first.
    Robot robot = new Robot();
    robot.waitForIdle();
    SwingUtilities.invokeAndWait(schritt);
    robot.waitForIdle();
    // Reading through a FutureTask on the event thread hands the value to this thread, and get
    // reports any exception from lesen.
    FutureTask<T> wert = new FutureTask<>(lesen);
    SwingUtilities.invokeAndWait(wert);
    return wert.get();
  }

  private static void zoome(final JTextField zoom, final String faktor)
  {
    zoom.setText(faktor);
    zoom.postActionEvent();
  }

  private static JTextField finde(final Container c)
  {
    for (Component k : c.getComponents())
    {
      // JTextField is itself a Container, so it is tested first; other containers are searched
      // depth-first, and null means none was found.
      JTextField t = k instanceof JTextField ? (JTextField) k : k instanceof Container ? finde((Container) k) : null;
      if (t != null)
      {
        return t;
      }
    }
    return null;
  }
}
