package beldenex.sqd.gui;

import java.awt.Font;
import java.util.HashSet;
import java.util.Set;

/**
 * Die Einstellungen der Darstellung, gesetzt von Permission aus sdconfig.txt.
 */
public class Options
{
   /**
    * All options are static and shared by every caller in the JVM; nothing resets them, so a value
    * set once stays until it is set again.
    */
   private static String fontname = Font.SANS_SERIF;
   private static boolean fontBold = true;
   private static int fontSize = 14;
   private static int objektbreite = 100;
   private static int objektabstand = 20;
   private static int zeilenabstand = 32;
   private static int xsize = 800;
   private static int ysize = 605;
   private static boolean completeText = false;
   private static boolean showToString = true;
   private static boolean showPrivate = true;
   private static boolean showEqualsAndHashCode = true;
   private static boolean showSwitch = true;
   private static boolean showLambda = true;
   /**
    * Holds names as trimmed by addNoshowMethod; showMethod matches them exactly, not by prefix.
    */
   private static Set<String> noshowMethods = new HashSet<>();

   /**
    * Ermittelt, ob ein Aufruf samt allen Aufrufen darin einzuzeichnen ist.
    * @param name Name der Methode
    * @param kind Art der Methode, "private " fuer private Methoden
    * @return false fuer ausgeblendete Methoden
    */
   public static boolean showMethod(String name, String kind)
   {
       // Checked first, so a listed name stays hidden whatever the other flags say; false hides
       // the call and every call inside it.
       if (noshowMethods.contains(name))
           return false;
       // kind must be exactly "private " with the trailing space; any other spelling does not
       // count as private.
       if (!showPrivate && "private ".equals(kind))
           return false;
       if (!showToString && name.equals("toString"))
           return false;
       if (!showEqualsAndHashCode && (name.equals("equals") || name.equals("hashCode")))
           return false;
       // Anything that passes the checks above is shown.
       return showSwitch || !name.contains("$SWITCH_TABLE$");
   }

   /**
    * Ermittelt, ob der Pfeil eines Aufrufs wegfaellt, die Aufrufe darin aber gezeigt werden.
    * @param name Name der Methode
    * @return true fuer Lambda-Rumpfe, wenn diese nicht zu zeigen sind
    */
   public static boolean ignoreMethod(String name)
   {
       // Always false while showLambda is true; only names starting with "lambda$" are affected.
       return !showLambda && name.startsWith("lambda$");
   }

   public static void addNoshowMethod(String name)
   {
       // A null name throws here; a repeated name is stored once.
       noshowMethods.add(name.trim());
   }

   public static String getFontname()
   {
       return fontname;
   }

   /**
    * @param name Familienname einer Schrift oder der Name einer logischen Schrift
    *             wie bei den Konstanten von java.awt.Font (SANS_SERIF, SERIF, ...)
    */
   public static void setFontname(String name)
   {
       // Case-sensitive: only these exact upper-case keys map to the logical fonts, and any other
       // text is kept as a family name. A null name throws.
       switch (name)
       {
           case "SANS_SERIF": fontname = Font.SANS_SERIF; break;
           case "SERIF": fontname = Font.SERIF; break;
           case "MONOSPACED": fontname = Font.MONOSPACED; break;
           case "DIALOG": fontname = Font.DIALOG; break;
           case "DIALOG_INPUT": fontname = Font.DIALOG_INPUT; break;
           default: fontname = name;
       }
   }

   public static boolean getFontBold()
   {
       return fontBold;
   }

   public static void setFontBold(boolean bold)
   {
       fontBold = bold;
   }

   public static int getFontSize()
   {
       return fontSize;
   }

   /**
    * None of these setters checks its range; values are stored as given.
    */
   public static void setFontSize(int size)
   {
       fontSize = size;
   }

   public static int getObjektbreite()
   {
       return objektbreite;
   }

   public static void setObjektbreite(int breite)
   {
       objektbreite = breite;
   }

   public static int getObjektabstand()
   {
       return objektabstand;
   }

   public static void setObjektabstand(int abstand)
   {
       objektabstand = abstand;
   }

   public static int getZeilenabstand()
   {
       return zeilenabstand;
   }

   public static void setZeilenabstand(int abstand)
   {
       zeilenabstand = abstand;
   }

   public static int getXsize()
   {
       return xsize;
   }

   public static void setXsize(int x)
   {
       xsize = x;
   }

   public static int getYsize()
   {
       return ysize;
   }

   public static void setYsize(int y)
   {
       ysize = y;
   }

   public static boolean getCompleteText()
   {
       return completeText;
   }

   public static void setCompleteText(boolean complete)
   {
       completeText = complete;
   }

   public static void setShowToString(boolean show)
   {
       showToString = show;
   }

   public static void setShowPrivate(boolean show)
   {
       showPrivate = show;
   }

   public static void setShowEqualsAndHashCode(boolean show)
   {
       showEqualsAndHashCode = show;
   }

   public static void setShowSwitch(boolean show)
   {
       showSwitch = show;
   }

   public static void setShowLambda(boolean show)
   {
       showLambda = show;
   }
}
