package beldenex.sqd.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldenex.sqd.Nachverfolgung;
import beldenex.sqd.business.Sequenzdiagramm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class EinfachesFensterTest
{
  @Test
  void zoomfeldZoomtVonNullBisDreissigUndWeistAnderesZurueck()
  {
    EinfachesFenster fenster = Nachverfolgung.diagramm().getFenster();
    Component flaeche = fenster.getJscrollpane().getViewport().getView();
    JTextField zoom = finde(fenster.getContentPane());

    zoom.setText("2");
    zoom.postActionEvent();
    Dimension gezoomt = new Dimension(2 * Options.getXsize(), 2 * Options.getYsize());
    assertEquals(gezoomt, flaeche.getSize());
    zoom.setText("30");
    zoom.postActionEvent();
    assertEquals("30.0", zoom.getText());
    zoom.setText("abc");
    zoom.postActionEvent();
    assertEquals("0.0", zoom.getText());
    assertEquals(gezoomt, flaeche.getSize());
  }

  @Test
  void loeschenLeertDasDiagrammUndDerNaechsteAufrufBeginntOben() throws Exception
  {
    Sequenzdiagramm sd = Nachverfolgung.starte("Ablauf");
    assertEquals(4, sd.getMethoden().size());

    sd.getFenster().bisherigeZeilenLoeschen().doClick();
    assertTrue(sd.getMethoden().isEmpty());
    assertTrue(sd.getObjekte().values().isEmpty());

    Nachverfolgung.starte("Ablauf");
    assertEquals(0, sd.getMethoden().get(0).getStartzeile());
  }

  @Test
  void groesseAendertSichNichtUnter200Mal150()
  {
    EinfachesFenster fenster = Nachverfolgung.diagramm().getFenster();
    Dimension vorher = fenster.getSize();
    fenster.resizeScroller(40, -40);
    assertEquals(new Dimension(vorher.width + 40, vorher.height - 40), fenster.getSize());
    fenster.resizeScroller(200 - vorher.width - 41, 0);
    fenster.resizeScroller(0, 150 - vorher.height + 39);
    assertEquals(new Dimension(vorher.width + 40, vorher.height - 40), fenster.getSize());
  }

  private static JTextField finde(final Container c)
  {
    for (Component k : c.getComponents())
    {
      JTextField t = k instanceof JTextField ? (JTextField) k : k instanceof Container ? finde((Container) k) : null;
      if (t != null)
      {
        return t;
      }
    }
    return null;
  }
}
