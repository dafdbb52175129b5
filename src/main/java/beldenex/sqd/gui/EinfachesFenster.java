/*
 * Shows a recorded sequence diagram in one Swing frame with two drawing surfaces: a header strip
 * for the objects and a scrollable main area for lines and text, kept horizontally aligned.
 * Callers get the single window through instance(), then draw with linie and schreibe (or their
 * Oben variants for the header). They call checkWindowSizeAndViewPosition to grow the canvas and
 * follow the newest drawing, and call wartenAufKlick between steps to pause in a modal control
 * dialog while single-stepping is on. The logical size xgroesse/ygroesse and zoomval are shared by
 * sizing, zooming, printing and the thumbnail navigation. Once the dialog sets stoppen, drawing to
 * and clearing of the main area do nothing.
 */
package beldenex.sqd.gui;

import beldenex.sqd.business.Sequenzdiagramm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Built only through instance(), because the constructor is private.
 */
public class EinfachesFenster extends JFrame
{
   private static final long serialVersionUID = 1L;
   /**
    * Static and loaded by the first constructed frame; each is null if its resource cannot be
    * found or read.
    */
   private static Icon breiter, groesser, kleiner, schmaler;
   private static BufferedImage position, bildschirm;

   /**
    * panel is the main diagram surface; objekte is the fixed-height header strip above it, which
    * only scrolls horizontally.
    */
   private MalFlaeche panel, objekte;
   /**
    * Header strip height in pixels at zoom 1, also used as a scroll offset in
    * checkWindowSizeAndViewPosition and as the minimum header height in zooming.
    */
   private static int OBJEKTGROESSE = 45;
   private JScrollPane jscrollpane, jscrollobjekte;
   private static Font font = new Font(Font.SANS_SERIF, Font.BOLD, 14);
   /**
    * Logical, unzoomed diagram width; component sizes are this value multiplied by zoomval.
    */
   private int xgroesse= 800;
   /**
    * Replaced by the configured start height in the constructor and copied back into ygroesse when
    * the loeschen button clears the diagram.
    */
   private static int YGROESSESTART = 605;
   private int ygroesse= YGROESSESTART;
   /**
    * Margin added beyond the furthest x coordinate when the canvas is widened.
    */
   private int linksBreite = 200;
   /**
    * Side length of the square position and screen thumbnails, and the divisor when their click
    * coordinates are mapped to positions.
    */
   int pansize = 50;
   private boolean sichtbar = true;
   private JTextField zoomfaktor = new JTextField("1");
   private JButton schritt = new JButton("Schritt");
   private JToggleButton singleStep = new JToggleButton("Einzeln",true);
   /**
    * While true, wartenAufKlick opens the modal step dialog; diagrammAktivieren and the toggle
    * button clear it.
    */
   private boolean isSingleStep = true;
   private JButton ablaufBeendet = new JButton("<html> Ablauf<br> beendet</html>");
   /**
    * Last position of the step dialog, so that the next step's dialog reopens where the user left
    * it.
    */
   private int dialogx = 0;
   private int dialogy =  0;
   /**
    * Current zoom factor; changed only by zooming and by the wheel over the screen thumbnail.
    */
   private double zoomval = 1.0d;
   private Sequenzdiagramm sd;
   private JButton drucker, bisherigesLoeschen;
   /**
    * Set by the dialog's end button; afterwards the main-area drawing and clearing methods return
    * without effect.
    */
   private boolean stoppen;
   /**
    * Screen coordinates of the last mouse position over panel, used as the reference point for
    * drag panning.
    */
   private int mausX, mausY;
   /**
    * ef holds the single frame; sperre is the monitor the creating thread notifies once ef is
    * assigned.
    */
   private static EinfachesFenster ef;
   private static Object sperre = new Object();
   
   /**
    * Returns the logical, unzoomed size, which pack() uses for the initial frame size.
    */
   public Dimension getPreferredSize()
   {
       return new Dimension(xgroesse,ygroesse);
   }
   
   /**
    * Loads an icon from the classpath; logs to stderr and returns null when the resource is
    * missing.
    */
   private ImageIcon createImageIcon( String path,String description )
   {
       URL imgURL = getClass().getResource( path );
       if ( imgURL != null )
           return new ImageIcon( imgURL, description );
       System.err.println( "Couldn't find file: " + path );
       return null;
   }
 
   /**
    * Reads an image from the classpath; returns null and logs when the resource is missing or
    * cannot be read.
    */
   private BufferedImage createBufferedImage( String path )
   {
       URL imgURL = getClass().getResource( path );
       if ( imgURL != null )
          try 
          {
              return  ImageIO.read( imgURL );
          }
          catch ( IOException e )
          {
              System.err.println( "Couldn't read file: " + path );
              return null;
          }
       else
       {
           System.err.println( "Couldn't find file: " + path );
           return null;
       }
   }

   /**
    * Loads resources, takes sizes and font from Options, builds both surfaces with their mouse
    * handling, wraps them in scroll panes, adds the control column, and finally packs and shows
    * the frame.
    */
   private EinfachesFenster(String titel,Sequenzdiagramm sd)
   {
     // The images are shared by all instances, so they are loaded only while breiter is still
     // unset.
     if( breiter == null )
     {
        breiter = createImageIcon( "/pictures/breiter.png", "breiter" );
        groesser = createImageIcon( "/pictures/groesser.png", "groesser" );
        kleiner = createImageIcon( "/pictures/kleiner.png", "kleiner" );
        schmaler = createImageIcon( "/pictures/schmaler.png", "schmaler" );
        position = createBufferedImage( "/pictures/position.png" );
        bildschirm = createBufferedImage( "/pictures/bildschirm.png" );

     }
     xgroesse = Options.getXsize();
     // Overwrites the static start height as well, so that clearing later resets ygroesse to the
     // configured height.
     YGROESSESTART = Options.getYsize();
     ygroesse = Options.getYsize();
     
     // The static font is replaced on every construction; texthoehe, textbreite and getMeinFont
     // all read it.
     font = new Font(Options.getFontname(),Options.getFontBold()?Font.BOLD:Font.PLAIN,Options.getFontSize());
     this.sd = sd;
     sichtbar=true;
     panel = new MalFlaeche();
     objekte = new MalFlaeche();
     panel.addMouseMotionListener(new MouseMotionListener()
        {
            // Records the pointer position so that the first drag step is measured from here.
            public void mouseMoved(MouseEvent e) {mausX = e.getXOnScreen(); mausY = e.getYOnScreen();}
            
            public void mouseDragged(MouseEvent e)
            {
               // The view moves opposite to the mouse: new position = old position minus the
               // movement. Example: with the view at (100,50), a drag of 30 px right and 10 px
               // down gives (70,40), so the content follows the pointer.
               Point alt = jscrollpane.getViewport().getViewPosition(); 
               int x = alt.x - e.getXOnScreen() + mausX;
               int y = alt.y - e.getYOnScreen() + mausY;
               // A step that would move the view above or left of the origin is ignored, so
               // dragging stops at the top-left edge.
               if(x>=0 && y>=0)
               {
                   Point neu = new Point(x,y);
                               jscrollpane.getViewport().setViewPosition(neu);
                               jscrollpane.revalidate();
                               // The header follows only the horizontal part of the pan.
                               jscrollobjekte.getViewport().setViewPosition(new Point(x,0));
                               jscrollobjekte.revalidate();
                               mausX = e.getXOnScreen();
                               mausY = e.getYOnScreen();
               }
            }
        });
     
     // The wheel scrolls the diagram vertically in fixed steps through mousewheely.
     panel.addMouseWheelListener(new MouseWheelListener()
     {
         @Override
         public void mouseWheelMoved(MouseWheelEvent e) 
         {
                mousewheely(e);
         }
     });
     
     addWindowListener(new WindowAdapter()
     {
       // Marks the window as closed for isSichtbar before disposing; afterwards EXIT_ON_CLOSE, set
       // below, ends the application once the listeners have run.
       public void windowClosing(WindowEvent windowEvent)
       {
          sichtbar = false;
          dispose();
       }
     });
     // Initial size only; checkWindowSizeAndViewPosition and zooming replace it with scaled
     // logical sizes.
     panel.setPreferredSize(new Dimension(400,700));
            panel.setSize(new Dimension(400,700));
            jscrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            jscrollpane.setViewportView(panel);
            
            objekte.setPreferredSize(new Dimension(400,OBJEKTGROESSE));
            objekte.setSize(new Dimension(400,OBJEKTGROESSE));
            // The always-visible vertical bar makes this viewport as wide as the main one, so the
            // columns line up; the horizontal bar is never shown because the main pane's bar
            // drives scrolling.
            jscrollobjekte = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jscrollobjekte.setViewportView(objekte);
            // Objektleiste horizontal mit dem Diagramm mitscrollen
            jscrollpane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener()
            {
                public void adjustmentValueChanged(AdjustmentEvent e) 
                {
                    // Copies the main horizontal scroll value into the header; its y stays 0.
                    jscrollobjekte.getViewport().setViewPosition(new Point(e.getValue(),0));
                    jscrollobjekte.revalidate();
                }
            });
            
            // The header goes north and the diagram goes in the center of one container, which
            // fills the frame's center.
            JPanel scroller = new JPanel(true);
            scroller.setLayout(new BorderLayout(0,0));
            scroller.add(jscrollobjekte,BorderLayout.NORTH);
            scroller.add(jscrollpane,BorderLayout.CENTER);
            super.setLayout(new BorderLayout(5,5));
            super.add(scroller,BorderLayout.CENTER);
            panel.setFont(font);
            panel.setBackground(Color.WHITE);
            panel.setForeground(Color.BLACK);
            objekte.setFont(font);
            objekte.setBackground(Color.WHITE);
            objekte.setForeground(Color.BLACK);
            JPanel bedienung = new JPanel();

        // Invisible border used only for spacing: 10 px on the left and 5 px on the right of the
        // control column.
        Border border = new Border()
        {
            @Override
            public void paintBorder(Component component,Graphics g,int x,int y,int width,int height)
            {
            }
            
            @Override
            public boolean isBorderOpaque(){return false;}
            
            @Override
            public Insets getBorderInsets(Component component)
            {
                return(new Insets(0,10,0,5));
            }
        };
        bedienung.setBorder(border);
   
        // Pressing Enter in the zoom field applies the typed factor.
        zoomFeld(zoomfaktor);
        
            // Ends single-stepping after a run and re-enables the controls.
            ablaufBeendet.addActionListener(e-> diagrammAktivieren());
            
            // Ten equal rows with a 5 px vertical gap; rows that are not filled stay empty, so the
            // buttons keep a fixed height.
            GridLayout gl = new GridLayout(10,1,5,5);
            gl.setHgap(0);
            gl.setVgap(5);
            bedienung.setLayout(gl);
            bedienung.add(new JLabel(" Zoom:"));
            bedienung.add(zoomfaktor);
            // Flips the step mode and enables the Schritt button only while single-stepping is on.
            singleStep.addActionListener(e->{
                            isSingleStep = !isSingleStep;
                            if(!isSingleStep)
                                schritt.setEnabled(false);
                            else schritt.setEnabled(true);
                      });
            
            // Kept in fields so that diagrammAktivieren can re-enable these buttons.
            drucker = drucken();
            drucker.setEnabled(true);
            bisherigesLoeschen = bisherigeZeilenLoeschen();
            bedienung.add(bisherigesLoeschen);
            bedienung.add(drucker);
            bedienung.add(umletExport());
            bedienung.add(new JLabel(""));
            zoomfaktor.setEnabled(true);
            add(bedienung,BorderLayout.WEST);
            super.setTitle(titel);
            super.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
            Toolkit.getDefaultToolkit().setDynamicLayout(true);
            pack();
            // Placed at the top of the screen, 350 px from the left.
            setLocation(350,0);
            setVisible(true);
   }
   
   /**
    * On the first call, creates the frame on a new thread and blocks the caller on sperre until ef
    * is set; later calls return the existing frame and ignore their arguments.
    */
   public static EinfachesFenster instance(String titel,Sequenzdiagramm sd)
   {
       if(ef==null)
       {
           // Fenster in eigenem Thread erzeugen und auf dessen Fertigstellung warten
           Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Notifies only after construction has finished, including setVisible(true), so
				// the caller receives a displayed frame.
				ef= new EinfachesFenster(titel, sd);
		        synchronized(sperre)
				{
		           sperre.notify();
		        }
				
			}});
           t.start();
           synchronized(sperre)
           {
               try {
				while (ef == null) sperre.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
           }
       }
       return ef;
   }
   
   
   
   /**
    * On Enter, parses the text and zooms only for values strictly between 0 and 30; otherwise the
    * parsed value is written back. Example: "abc" gives z=0, the field shows "0.0" and the zoom is
    * unchanged; "2" calls zooming(2), which sets zoomfaktor to "2.0".
    */
   public void  zoomFeld(JTextField zf)
   {
            zf.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt) 
                        {
                            double z;
                            try
                            {
                               z = Double.parseDouble(zf.getText());
                            }
                            catch(NumberFormatException e)
                            {
                                z=0;
                            }
                            if(z>0 && z<30)  
                                zooming(z);
                            else zf.setText(""+z);
                            repaint();
                        }
                     }
            );
   }

   /**
    * Returns the same value for every text: the line height of the static font.
    */
   public int texthoehe(String text)
   {
       return getFontMetrics(font).getHeight();
   }
   /**
    * Pixel width of the text in the unzoomed font.
    */
   public int textbreite(String text)
   {
       return getFontMetrics(font).stringWidth(text);
   }
   /**
    * Draws on the header strip; stoppen does not affect it.
    */
   public void linieOben(int startX, int startY, int endeX, int endeY)
   {
       objekte.linie(startX, startY, endeX, endeY);
   }
   public void linie(int startX, int startY, int endeX, int endeY)
   {
	   if(!stoppen)
       panel.linie(startX, startY, endeX, endeY);
   }
   /**
    * Widens the logical canvas so that both x coordinates plus linksBreite fit, and makes it
    * taller so that both y coordinates plus 120 fit. Example: with xgroesse 800, endeX 700 sets it
    * to 900. The view is then scrolled to the segment.
    */
   public void checkWindowSizeAndViewPosition(int startX, int startY, int endeX, int endeY)
   {
       boolean neu=false;
       boolean neuy=false;
       if (startX + linksBreite > xgroesse) 
       {
            xgroesse = startX + linksBreite;
            neu=true;
       }
       if (endeX + linksBreite > xgroesse) 
       {
            xgroesse = endeX + linksBreite;
            neu=true;
       }
       if (endeY + 120 > ygroesse) 
       {
             ygroesse = endeY + 120;
             neuy=true;
       }
       if (startY + 120 > ygroesse) 
       {
             ygroesse = startY + 120;
             neuy=true;
       }
       // Components are resized only when the logical size changed; the sizes are scaled by
       // zoomval, while the header keeps its fixed height.
       if(neu || neuy)
       {
            Dimension d = new Dimension((int)(xgroesse*zoomval),(int)(ygroesse*zoomval));
            panel.setSize(d);                
            panel.setPreferredSize(d);                
            panel.revalidate();
            Dimension d2 = new Dimension((int)(xgroesse*zoomval),OBJEKTGROESSE);
            objekte.setSize(d2);                
            objekte.setPreferredSize(d2);                
            objekte.revalidate();
       }
       // The current horizontal scroll is kept unless an end point is too far right for the window
       // width minus the object width and 20 px, or lies left of the visible start.
       int xscroll = jscrollpane.getViewport().getViewPosition().x;
       int fensterbreite = getWidth()-30;
       if (startX + Options.getObjektbreite() > (fensterbreite-20) ||
           endeX + Options.getObjektbreite()  > (fensterbreite-20) ||
           startX                            < xscroll ||
           endeX                             < xscroll )
       {
           // Centers on the midpoint of the two x values minus 2*OBJEKTGROESSE. Example: startX
           // 900 and endeX 1300 give a midpoint of 1100, so xscroll = 1100 - 90 = 1010.
           xscroll = startX < endeX ? ((endeX-startX)/2+startX) : ((startX-endeX)/2+endeX);
           xscroll = xscroll - 2*OBJEKTGROESSE;
       } 
       // Vertically, the view always jumps near the bottom: zoomed height minus viewport height
       // minus 100. Example: ygroesse 1000, zoom 1 and viewport height 500 give y = 400.
       jscrollpane.getViewport().setViewPosition(new Point(xscroll,(int)(ygroesse*zoomval)-jscrollpane.getViewport().getHeight()-100));
       jscrollpane.revalidate();
       jscrollobjekte.getViewport().setViewPosition(new Point(xscroll,0));
       jscrollobjekte.revalidate();
       repaint();
   }
   /**
    * Text on the main area is ignored once stoppen is set.
    */
   public void schreibe(int x, int y, String text)
   {
	   if(!stoppen)
       panel.schreibe(x, y, text);
   }
   /**
    * Writes on the header strip regardless of stoppen.
    */
   public void schreibeOben(int x, int y, String text)
   {
       objekte.schreibe(x, y, text);

   }
   /**
    * Passes the object on to panel unchanged; ignored after stoppen.
    */
   public void schreibe(int x, int y, String text,Object o)
   {
	   if(!stoppen)
       panel.schreibe(x, y, text,o);
   }

   
   /**
    * Passes the object and Field on to panel unchanged; ignored after stoppen.
    */
   public void schreibe(int x, int y, String text,Object o,Field f)
   {
	   if(!stoppen)
       panel.schreibe(x, y, text,o,f);
   }

   /**
    * Empties both surfaces only while recording; the logical and component sizes are kept.
    */
   public void loeschen()
   {
	   if(!stoppen)
	   {
       panel.loeschen();
       objekte.loeschen();
       super.repaint();
	   }
   }

   /**
    * Becomes false when the user closes the frame.
    */
   public boolean isSichtbar()
   {
       return sichtbar;
   }

   public void setSichtbar(boolean sichtbar)
   {
       this.sichtbar = sichtbar;
   }

   public JScrollPane getJscrollpane()
   {
       return jscrollpane;
   }

   public void setJscrollpane(JScrollPane jscrollpane)
   {
       this.jscrollpane = jscrollpane;
   }

   
   /**
    * Does nothing unless single-stepping is on. Otherwise it opens a modal dialog, and because the
    * dialog is modal the calling thread is blocked until one of its buttons disposes it.
    */
   public void wartenAufKlick()
   {
       if(isSingleStep)
       {
        final JDialog frame = new JDialog(this,"Steuerung",true);
        // Reopens the dialog where the previous one was moved to.
        frame.setLocation(dialogx, dialogy);
        
        JButton weiter = new JButton("einen Schritt weiter");
        // Only closes the dialog, so the caller continues by one step.
        weiter.addActionListener(e-> frame.dispose());
        
        JButton abschalten = new JButton("Einzelschritte abschalten"); 
        // Switches to a continuous run, then releases the caller.
        abschalten.addActionListener(e-> {diagrammAktivieren();
                                     frame.dispose();
                                  });
        frame.addWindowStateListener(new WindowStateListener()
        {
            public void windowStateChanged(WindowEvent e)
            {
            	
            }
        });
        frame.addWindowListener(new WindowListener()
        {

                @Override
                public void windowOpened(WindowEvent e)
                {
                }
            
                @Override
                public void windowIconified(WindowEvent e)
                {
                  
                }
            
                @Override
                public void windowDeiconified(WindowEvent e)
                {
                }
            
                @Override
                public void windowDeactivated(WindowEvent e)
                {
                }
            
                @Override
                public void windowClosing(WindowEvent e)
                {
                    // Closing the dialog from its title bar terminates the whole JVM.
                    System.exit(0);
                }
            
                @Override
                public void windowClosed(WindowEvent e)
                {
                }
            
                @Override
                public void windowActivated(WindowEvent e)
                {
                }
            });
        frame.addComponentListener(new ComponentListener()
        {
            
                @Override
                public void componentShown(ComponentEvent e)
                {
                }
            
                @Override
                public void componentResized(ComponentEvent e)
                {
                }
            
                @Override
                public void componentMoved(ComponentEvent e)
                {
                    // Remembers each move for the next step's dialog.
                    dialogx = e.getComponent().getX();
                    dialogy = e.getComponent().getY();
                }
            
                @Override
                public void componentHidden(ComponentEvent e)
                {
                }
            });
        
        // The dialog's zoom field starts with the current factor and has its own Enter listener;
        // zooming itself updates only zoomfaktor.
        JTextField zoomd = new JTextField(zoomfaktor.getText());
        zoomFeld(zoomd);
        zoomFeld(zoomfaktor);
        // Thumbnail showing the position image; pressing or dragging in it maps the point to a
        // scroll position of the diagram.
        JPanel pan = new JPanel()
         { 
             public void paintComponent(Graphics g)
             {
                super.paintComponent(g); 
                g.drawImage(position,0,0,null);
             }
         };

        pan.setPreferredSize(new Dimension(pansize,pansize));
        pan.setBackground(Color.WHITE);
        pan.addMouseListener(new MouseListener(){

                @Override
                public void mouseReleased(MouseEvent e) 
                {
                }
                @Override
                public void mousePressed(MouseEvent e) 
                {
                    positioniereScrollpane(e);
                }
                @Override
                public void mouseExited(MouseEvent e) 
                {
                }
                @Override
                public void mouseEntered(MouseEvent e)
                {
                }
                @Override
                public void mouseClicked(MouseEvent e)
                {
                }});
        pan.addMouseMotionListener(new MouseMotionListener()
                                    {
                                        public void mouseMoved(MouseEvent e) {}
                                        public void mouseDragged(MouseEvent e)
                                           {
                                              
                                                positioniereScrollpane(e);
                                           }
                                     });
        
        // The wheel over the thumbnail scrolls the diagram vertically, like the wheel over the
        // diagram itself.
        pan.addMouseWheelListener(new MouseWheelListener()
        {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) 
            {
                 mousewheely(e);
            }
        });
        
        // These four buttons change the frame size in 40 px steps through resizeScroller.
        JButton gr = new JButton("groesser",groesser);
        gr.setHorizontalTextPosition(SwingConstants.LEFT);
        gr.addActionListener(e-> resizeScroller(0,40));
        
        JButton kl = new JButton("kleiner",kleiner);
        kl.setHorizontalTextPosition(SwingConstants.LEFT);
        kl.addActionListener(e-> resizeScroller(0,-40));
        
        JButton br = new JButton("breiter",breiter);
        br.setHorizontalTextPosition(SwingConstants.LEFT);
        br.addActionListener(e-> resizeScroller(40,0));
        
        JButton sm = new JButton("schmaler",schmaler);
        sm.setHorizontalTextPosition(SwingConstants.LEFT);
        sm.addActionListener(e-> resizeScroller(-40,0));
        
        JButton loeschen = bisherigeZeilenLoeschen();
        
        // Ends recording: switches to continuous mode and sets stoppen, so later main-area drawing
        // is ignored.
        JButton ende = new JButton("<html>Aufzeichnung<br>beenden</html>");
        ende.addActionListener(e->{
            diagrammAktivieren();
            stoppen = true;
            frame.dispose();
           });
        
        // Column 0 holds the actions, column 1 the size buttons, and column 2 the two thumbnails,
        // each spanning two rows; weiter and abschalten span all three columns at the top.
        GridBagLayout gbl = new GridBagLayout();
        frame.setLayout(gbl);
        addItem(frame,gbl,weiter,0,0,3,1);
        addItem(frame,gbl,abschalten,0,1,3,1);
        addItem(frame,gbl,new JLabel("Zoom:"),0,2,1,1);
        addItem(frame,gbl,zoomd,0,3,1,1);
        addItem(frame,gbl,loeschen,0,4,1,1);
        addItem(frame,gbl,ende,0,7,1,1);
        addItem(frame,gbl,drucken(),0,5,1,1);
        addItem(frame,gbl,umletExport(),0,6,1,1);
        addItem(frame,gbl,new JLabel("Diagrammgroesse:"),1,2,1,1);
        addItem(frame,gbl,gr,1,3,1,1);
        addItem(frame,gbl,kl,1,4,1,1);
        addItem(frame,gbl,br,1,5,1,1);
        addItem(frame,gbl,sm,1,6,1,1);
        addItem(frame,gbl,new JLabel("Position:"),2,2,1,1);
        addItem(frame,gbl,pan,2,3,1,2);
        addItem(frame,gbl,new JLabel("Bildschirm:"),2,5,1,1);
        addItem(frame,gbl,bildschirmmover(zoomd),2,6,1,2);
        
            Toolkit.getDefaultToolkit().setDynamicLayout(true);
            // Since the dialog is modal, setVisible returns only after the dialog has been
            // disposed; the following lines run after that.
            frame.pack();
            frame.setVisible(true);
            frame.setAutoRequestFocus(true);
            super.repaint();

       }
   }
   /**
    * Builds a new button on each call. Its action calls sd.loescheMethoden, clears both surfaces,
    * restores the start height and scrolls both panes to the origin; xgroesse and the component
    * sizes stay unchanged.
    */
   public JButton bisherigeZeilenLoeschen()
   {
       JButton loeschen = new JButton("loeschen");
       loeschen.addActionListener(e-> {
                                         sd.loescheMethoden();
                                   objekte.loeschen();
                                   ygroesse = YGROESSESTART;
                                   panel.loeschen();
                                   
                                   jscrollpane.getViewport().setViewPosition(new Point(0,0));
                                   jscrollpane.revalidate();
                                   jscrollobjekte.getViewport().setViewPosition(new Point(0,0));
                                   jscrollobjekte.revalidate();
                                   repaint();
                                   
                          });
       return loeschen;
            
   }
   
   /**
    * The export itself is done by sd.umletExportieren.
    */
   public JButton umletExport()
   {
      JButton umlet = new JButton("UMLet-Export");
      umlet.addActionListener(e-> sd.umletExportieren());
      return umlet;
   }
   
   /**
    * Ends single-stepping: unchecks the toggle, enables zoom, printing and clearing, and disables
    * the ablaufBeendet button.
    */
   public void diagrammAktivieren()
   {
              isSingleStep=false;
              singleStep.setSelected(false);
              jscrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
              jscrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
              jscrollpane.revalidate();
              zoomfaktor.setEnabled(true);
              drucker.setEnabled(true);
              bisherigesLoeschen.setEnabled(true);
              ablaufBeendet.setEnabled(false);
              super.repaint();
    }

   /**
    * Places c at cell (x,y), spanning b columns and h rows, with equal weights, horizontal fill
    * and 5/10 px insets; the second anchor assignment wins, so items align to the top.
    */
   private void addItem(Container basis,GridBagLayout gbl,Component c,int x,int y,int b,int h)
   {
       GridBagConstraints gbc = new GridBagConstraints();
       gbc.anchor = GridBagConstraints.CENTER;
       gbc.gridx = x;
       gbc.gridy = y;
       gbc.gridwidth =  b;
       gbc.gridheight = h;
       gbc.weightx = 1.0d;
       gbc.weighty = 1.0d;
       gbc.ipadx = 0;
       gbc.ipady = 0;
       gbc.anchor = GridBagConstraints.NORTH;
       gbc.insets = new Insets(5,10,5,10);
       gbc.fill = GridBagConstraints.HORIZONTAL;
       gbl.setConstraints(c,gbc);
       basis.add(c);
   }
   
   /**
    * The print job name gets a timestamp down to the millisecond. Drucker receives the unzoomed
    * logical size, and print() runs without a print dialog; a PrinterException is shown in a
    * message box.
    */
   public JButton drucken()
   {
       JButton druck = new JButton("drucken");
       druck.addActionListener(e->{
   
                        PrinterJob pj = PrinterJob.getPrinterJob();
                        Date datum = new java.util.Date();
                        java.text.SimpleDateFormat sdf=new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS");
                        pj.setJobName( "Sequenzdiagramm"+sdf.format(datum) );
                        pj.setPrintable( new Drucker(panel,xgroesse,ygroesse) );
                        try 
                        {
                            pj.print();
                        } 
                        catch (PrinterException e1) 
                        {
                            JOptionPane.showMessageDialog(this, "Drucken gescheitert: " + e1.getMessage());
                        }
       
       });
       
      return druck; 
   }
   
   /**
    * Changes the frame size, keeping it at least 200x150. Example: a height of 200 shrinks to 160,
    * but a further "kleiner" would give 120 and is refused.
    */
   public  void resizeScroller(int x,int y)
   {
          Dimension dim = getSize();
          if((dim.width+x)>=200 && (dim.height+y)>=150)
          {
              dim.setSize(dim.width+x,dim.height+y);
              setSize(dim);                
              setPreferredSize(dim);                
              // Fixes panel's preferred size to its current size so the scroll pane keeps its
              // range after the frame is resized.
              panel.setPreferredSize(panel.getSize());
              jscrollpane.validate();
              repaint();
          }
          
   }

   /**
    * Scales a point in the pansize-square thumbnail to the zoomed diagram; negative values are
    * clamped to 0. Example: xs=25, pansize 50, zoom 1 and xgroesse 800 give x = 400, and the
    * header follows to the same x.
    */
   public void positioniereScrollpane(MouseEvent e)
   {
       int xs = e.getX()<0?0:e.getX();
       int ys = e.getY()<0?0:e.getY();
            jscrollpane.getViewport().setViewPosition(new Point((int)(xs*zoomval*xgroesse/pansize),(int)(ys*zoomval*ygroesse/pansize)));
            jscrollpane.revalidate();
            jscrollobjekte.getViewport().setViewPosition(new Point((int)(xs*zoomval*xgroesse/pansize),0));
            jscrollobjekte.revalidate();
            
   }
   
   /**
    * Sets the factor on both surfaces and resizes them to the logical size times z; the header
    * height grows only above z=1. Example: z=2 with 800x605 gives panel 1600x1210 and header
    * 1600x90; z=0.5 keeps the header at 45.
    */
   public void zooming(double z)
   {
        panel.setZoom(z);
        panel.setSize((int)(z*xgroesse),(int)(z*ygroesse));
        panel.setPreferredSize(panel.getSize());
        // Setting the view again makes the scroll pane pick up the new size.
        jscrollpane.setViewportView(panel);
        objekte.setZoom(z);
        int yobjektesize = z<=1.0?OBJEKTGROESSE:(int)(OBJEKTGROESSE*z);
        objekte.setSize((int)(z*xgroesse),yobjektesize);
        objekte.setPreferredSize(objekte.getSize());
        jscrollobjekte.setViewportView(objekte);
        revalidate();
        
        zoomval = z;
        // Writes the normalized value back, so "2" becomes "2.0".
        zoomfaktor.setText(""+z);
   }
   
   /**
    * Screen thumbnail: pressing or dragging moves the frame on the screen, and the wheel changes
    * the zoom and mirrors it into the dialog's zoom field.
    */
   public JPanel bildschirmmover(JTextField zoomd)
   {
       JPanel pan = new JPanel()
       { 
           public void paintComponent(Graphics g)
           {
              super.paintComponent(g); 
              g.drawImage(bildschirm,0,0,null);
           }
       };

      pan.setPreferredSize(new Dimension(pansize,pansize));
      pan.setBackground(Color.WHITE);
      pan.addMouseListener(new MouseListener(){

              @Override
              public void mouseReleased(MouseEvent e) 
              {
              }
              @Override
              public void mousePressed(MouseEvent e) 
              {
                  positioniereFenster(e);
              }
              @Override
              public void mouseExited(MouseEvent e) 
              {
                 
              }
              @Override
              public void mouseEntered(MouseEvent e)
              {
              }
              @Override
              public void mouseClicked(MouseEvent e)
              {
              }});
      pan.addMouseMotionListener(new MouseMotionListener()
                                  {
                                      public void mouseMoved(MouseEvent e) {}
                                      public void mouseDragged(MouseEvent e)
                                         {
                                              positioniereFenster(e);
                                         }
                                   });
      
      pan.addMouseWheelListener(new MouseWheelListener()
      {
          @Override
          public void mouseWheelMoved(MouseWheelEvent e) 
          {
                double val = e.getPreciseWheelRotation();
                // The steps are +0.21 and -0.19 so that truncation to one decimal lands on a
                // tenth. Example: 1.0+0.21=1.21 becomes 1.2, and 1.2-0.19=1.01 becomes 1.0. A step
                // is applied only if the result stays above 0.3; 0.5 goes to 0.3, while 0.4 no
                // longer shrinks.
                double delta = val>0?(0.2+0.01):-(0.2-0.01);
                if(zoomval+delta>0.3)
                {
                   zoomval+=delta;
                   zoomval =(int)(zoomval*10)/10.0d;
                   zooming(zoomval);
                   zoomd.setText(zoomfaktor.getText());
                }
          }
      });
      
      return pan;
   }
   
   
   /**
    * Places the frame at the same fraction of the free screen space as the point has within the
    * thumbnail. Example: xs=25, pansize 50, screen width 1920 and xgroesse 800 give x = 0.5*1120 =
    * 560.
    */
   public void positioniereFenster(MouseEvent e)
   {
       Rectangle rec = GraphicsEnvironment.getLocalGraphicsEnvironment()
                               .getDefaultScreenDevice()
                               .getDefaultConfiguration()
                               .getBounds();
       int xs = e.getX()<0?0:e.getX();
       int ys = e.getY()<0?0:e.getY();
       EinfachesFenster.this.setLocation((int)(xs*1.0d/pansize*(rec.width-xgroesse)),(int)(ys*1.0d/pansize*(rec.height-ygroesse)));
       this.revalidate();
   }
   
   /**
    * Scrolls by 10 px per wheel event; a step is refused if it would go above 0 or reach ygroesse,
    * which is the unzoomed height.
    */
   public void mousewheely(MouseWheelEvent e)
   {
       double val = e.getPreciseWheelRotation();
       int delta = val>0?10:-10;
       Point p = jscrollpane.getViewport().getViewPosition();
       
   if(p.y+delta>=0 && p.y+delta<ygroesse)
       {
       jscrollpane.getViewport().setViewPosition(new Point(p.x,p.y+delta));
       jscrollpane.revalidate();
       repaint();
       }     
   }

/**
 * Gives other classes the static font that the constructor built from Options.
 */
public static Font getMeinFont()
{
	return font;
}

}
