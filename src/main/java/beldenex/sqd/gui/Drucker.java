/*
 * Prints the diagram of a MalFlaeche onto one page, scaled uniformly so the given drawing size
 * fits the printable area.
 */
package beldenex.sqd.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Druckt das auf einer MalFlaeche gezeichnete Diagramm auf eine Seite, passend verkleinert.
 */
public class Drucker implements Printable
{
   private final MalFlaeche flaeche;
   private final int xgroesse, ygroesse;

   public Drucker(MalFlaeche flaeche, int xgroesse, int ygroesse)
   {
       this.flaeche = flaeche;
       this.xgroesse = xgroesse;
       this.ygroesse = ygroesse;
   }

   @Override
   public int print(Graphics g, PageFormat pf, int seite)
   {
       // Only page index 0 exists, so the print system stops once NO_SUCH_PAGE returns.
       if (seite > 0)
           return NO_SUCH_PAGE;
       Graphics2D g2 = (Graphics2D) g;
       g2.translate(pf.getImageableX(), pf.getImageableY());
       // The smaller ratio keeps proportions: 500 wide by 1000 high on a 500 by 500 area gives
       // 0.5.
       double faktor = Math.min(pf.getImageableWidth() / xgroesse, pf.getImageableHeight() / ygroesse);
       g2.scale(faktor, faktor);
       flaeche.zeichneInhalt(g2);
       return PAGE_EXISTS;
   }
}
