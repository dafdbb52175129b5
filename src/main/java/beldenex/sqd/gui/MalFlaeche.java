package beldenex.sqd.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JPanel;

/**
 * Zeichenflaeche des Fensters: merkt sich alles seit dem letzten loeschen Gezeichnete
 * und malt es, um den Zoomfaktor vergroessert, in Schrift und Farben der Flaeche.
 */
public class MalFlaeche extends JPanel
{
   private static final long serialVersionUID = 1L;
   private final List<Consumer<Graphics>> inhalt = Collections.synchronizedList(new ArrayList<>());
   private double zoom = 1.0d;

   public void linie(int startX, int startY, int endeX, int endeY)
   {
       inhalt.add(g -> g.drawLine(startX, startY, endeX, endeY));
   }

   public void schreibe(int x, int y, String text)
   {
       inhalt.add(g -> g.drawString(text, x, y));
   }

   public void schreibe(int x, int y, String text, Object o)
   {
       schreibe(x, y, text);
   }

   public void schreibe(int x, int y, String text, Object o, Field f)
   {
       schreibe(x, y, text);
   }

   public void loeschen()
   {
       inhalt.clear();
   }

   public void setZoom(double zoom)
   {
       this.zoom = zoom;
       repaint();
   }

   @Override
   protected void paintComponent(Graphics g)
   {
       super.paintComponent(g);
       Graphics2D g2 = (Graphics2D) g.create();
       g2.scale(zoom, zoom);
       zeichneInhalt(g2);
       g2.dispose();
   }

   /**
    * Zeichnet den gemerkten Inhalt ungezoomt, fuer Bildschirm und Drucker.
    */
   void zeichneInhalt(Graphics g)
   {
       g.setFont(getFont());
       g.setColor(getForeground());
       synchronized (inhalt)
       {
           for (Consumer<Graphics> teil : inhalt)
               teil.accept(g);
       }
   }
}
