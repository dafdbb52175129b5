/*
 * Prints the Ablauf diagram onto a white 400 by 400 image and checks that ink lands only inside
 * the page's printable area and that there is no second page.
 */
package beldenex.sqd.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldenex.sqd.Nachverfolgung;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import org.junit.jupiter.api.Test;

class DruckerTest
{
  @Test
  void ersteSeiteDruecktDasDiagrammInDieSeiteHineinUndEsGibtKeineZweite() throws Exception
  {
    EinfachesFenster fenster = Nachverfolgung.starte("Ablauf").getFenster();
    // The drawing panel is taken from the window's viewport; 800 and 605 match the default sizes
    // in Options.
    Drucker drucker = new Drucker((MalFlaeche) fenster.getJscrollpane().getViewport().getView(), 800, 605);
    // eine kleine Seite, auf die das Diagramm nur verkleinert passt
    Paper papier = new Paper();
    papier.setSize(300, 300);
    // The printable area runs from 20 to 280 in both directions, far smaller than 800 by 605.
    papier.setImageableArea(20, 20, 260, 260);
    PageFormat seite = new PageFormat();
    seite.setPaper(papier);
    BufferedImage bild = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = bild.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 400, 400);

    assertEquals(Printable.PAGE_EXISTS, drucker.print(g, seite, 0));
    int tinte = 0;
    int draussen = 0;
    for (int x = 0; x < 400; x++)
    {
      for (int y = 0; y < 400; y++)
      {
        if (bild.getRGB(x, y) != Color.WHITE.getRGB())
        {
          // Bounds are inclusive, so a pixel at 280 still counts as inside.
          boolean innen = x >= seite.getImageableX() && x <= seite.getImageableX() + seite.getImageableWidth()
              && y >= seite.getImageableY() && y <= seite.getImageableY() + seite.getImageableHeight();
          if (innen)
          {
            tinte++;
          }
          else
          {
            draussen++;
          }
        }
      }
    }
    // More than 500 inked pixels shows the diagram was drawn, and none outside shows it was scaled
    // into the area.
    assertTrue(tinte > 500, "Tinte: " + tinte);
    assertEquals(0, draussen);
    assertEquals(Printable.NO_SUCH_PAGE, drucker.print(g, seite, 1));
  }
}
