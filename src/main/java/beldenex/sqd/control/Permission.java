/*
 * Decides which classes and modules are shown, and loads the user's settings file.
 * konfigdateiEinlesen fills two static pattern sets, one watched and one ignored, and writes
 * display settings into Options. istZuErweitern and klasseZuZeigen consult those sets on each
 * query, so the file must be read before the checks reflect it. Patterns are matched by
 * istKlasseEinzuzeichnen against the slash form of a class name. Explicit watch patterns win over
 * both the built-in ignore prefixes and the user's ignore patterns.
 */
package beldenex.sqd.control;

import beldenex.sqd.gui.Options;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class Permission
{
  /**
   * Patterns from config lines that have no leading "-" or "#" and no "=". A match here forces a
   * class to be shown despite the ignore rules. konfigdateiEinlesen only adds to this set, so
   * reading the file twice keeps the earlier entries.
   */
  private static Set<String>       zuBeobachten = new HashSet<>();
  /**
   * Patterns from lines starting with "-", stored without that character, except "-METHODE:"
   * lines, which go to Options instead.
   */
  private static Set<String>       zuIgnorieren = new HashSet<>();
  /**
   * A relative path, so it is resolved against the process working directory.
   */
  private static final String CONFIG       = "." + File.separator + "sdconfig.txt";

  public Permission()
  {
  }

  public static boolean istZuErweitern(final String className)
  {
    // Own classes are excluded before any pattern is consulted, so not even a watch pattern can
    // make them shown.
    if (className.startsWith("beldenex"))
    {
      return false;
    }

    if (Permission.istKlasseEinzuzeichnen(className, zuBeobachten))
    {
      // ausdruecklich zu beobachtende Klassen werden immer erweitert
    }
    else if ((Permission.shouldClassBeIgnored(className) || Permission.istKlasseEinzuzeichnen(className, zuIgnorieren)))
    {
      return false;
    }
    return true;
  }

  public static boolean klasseZuZeigen(final Class< ? > cl)
  {
    if (cl.getName().startsWith("beldenex"))
    {
      return false;
    }

    // The module test runs first, so a class in java.base stays hidden even if a watch pattern
    // names it.
    if (modulZuZeigen(cl.getModule()) && Permission.istZuErweitern(cl.getName()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Ermittelt, ob ein Modul einzuzeichnen ist.
   * @param module Modul
   * @return true, wenn das Modul kein ausgeblendetes JDK-Modul ist
   */
  public static boolean modulZuZeigen(final Module module)
  {
    // A null module or an unnamed module (null name, as for class-path code) counts as shown.
    // Otherwise the name is compared by prefix, so "java.desktop" hides AWT and Swing classes.
    return module == null || module.getName() == null || (!module.getName().startsWith("java.base") && 
                                                          !module.getName().startsWith("java.instrument") &&
                                                          !module.getName().startsWith("java.desktop") && 
                                                          !module.getName().startsWith("java.se") && 
                                                          !module.getName().startsWith("java.datatransfer") &&
                                                          !module.getName().startsWith("java.logging"));
  }

  public static void konfigdateiEinlesen()
  {
    
    File config = new File(CONFIG);
    // A missing or unreadable file leaves all sets and Options untouched, with no message.
    if (config.exists() && config.canRead())
    {
      Path path = Paths.get(CONFIG);
      try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8))
      {
        String currentLine = null;
        while ((currentLine = reader.readLine()) != null)
        {
          // Each line is trimmed first, so indentation and trailing blanks don't affect prefixes
          // or keys. A blank line ends up as an empty watch pattern, which only matches an empty
          // class name.
          String trimmed = currentLine.trim();
          if (trimmed.startsWith("-"))
          {
            // The prefix test ignores case while the substring keeps the original case, so
            // "-methode:foo" adds "foo".
            if (trimmed.toUpperCase().startsWith("-METHODE:"))
            {
              Options.addNoshowMethod(trimmed.substring("-METHODE:".length()));
            }
            else
            {
              zuIgnorieren.add(trimmed.substring(1));
            }
          }
          else if (!(trimmed.startsWith("#") || trimmed.contains("=")))
          {
            // Reached for lines that start with neither "-" nor "#" and contain no "=". A "#" line
            // that does contain "=" still goes to the option branch below, where its key starts
            // with "#" and matches no case.
            zuBeobachten.add(trimmed);
          }
          else if (trimmed.contains("="))
          {
            // Only the first two parts are used. "XSIZE = 800" gives key "XSIZE" and value "800",
            // "A=B=C" keeps just "B", and "A=" yields one part and is ignored.
            String[] opt = trimmed.split("\\=");
            if (opt.length > 1)
            {
              opt[1] = opt[1].trim();
              int val;
              Boolean schalter;
              // Keys match case-insensitively, and unknown keys are ignored.
              switch (opt[0].trim().toUpperCase())
              {
                case "FONTSIZE":
                  // parseInt returns -1 for bad input, so the >4 check also rejects unparsable
                  // values; the smallest accepted size is 5.
                  val = Permission.parseInt(opt[1]);
                  if (val > 4)
                  {
                    Options.setFontSize(val);
                  }
                break;
                case "FONTNAME":
                  GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                  // An installed family name must match exactly, including case.
                  for (String fontName : ge.getAvailableFontFamilyNames())
                  {
                    if (fontName.equals(opt[1]))
                    {
                      Options.setFontname(opt[1]);
                    }
                  }
                  // The logical font names are checked afterwards, ignoring case, and stored in
                  // upper case; "serif" becomes "SERIF". A match here replaces any installed
                  // family set above.
                  String upper = opt[1].toUpperCase();
                  if (upper.equals("SANS_SERIF"))
                  {
                    Options.setFontname("SANS_SERIF");
                  }
                  if (upper.equals("SERIF"))
                  {
                    Options.setFontname("SERIF");
                  }
                  if (upper.equals("MONOSPACED"))
                  {
                    Options.setFontname("MONOSPACED");
                  }
                  if (upper.equals("DIALOG"))
                  {
                    Options.setFontname("DIALOG");
                  }
                  if (upper.equals("DIALOG_INPUT"))
                  {
                    Options.setFontname("DIALOG_INPUT");
                  }
                break;
                case "FONTBOLD":
                  schalter = Permission.parseBoolean(opt[1]);
                  if (schalter != null)
                  {
                    Options.setFontBold(schalter);
                  }
                break;
                case "OBJEKTBREITE":
                  val = Permission.parseInt(opt[1]);
                  if (val > 4)
                  {
                    Options.setObjektbreite(val);
                  }
                break;
                case "OBJEKTABSTAND":
                case "OBECTDISTANCE":
                  val = Permission.parseInt(opt[1]);
                  if (val > 4)
                  {
                    // The stored distance is the configured value plus 15: OBJEKTABSTAND=10 stores
                    // 25.
                    Options.setObjektabstand(val + 15);
                  }
                break;
                case "ZEILENABSTAND":
                case "ROWDISTANCE":
                  val = Permission.parseInt(opt[1]);
                  if (val > 4)
                  {
                    Options.setZeilenabstand(val);
                  }
                break;
                case "XSIZE":
                  val = Permission.parseInt(opt[1]);
                  // Window sizes below 301 and unparsable values (-1) are ignored.
                  if (val > 300)
                  {
                    Options.setXsize(val);
                  }
                break;
                case "YSIZE":
                  val = Permission.parseInt(opt[1]);
                  if (val > 300)
                  {
                    Options.setYsize(val);
                  }
                break;
                case "SHOWTOSTRING":
                  schalter = Permission.parseBoolean(opt[1]);
                  if (schalter != null)
                  {
                    Options.setShowToString(schalter);
                    // Only false also hides toString by name; true sets the flag alone.
                    if (!schalter)
                    {
                      Options.addNoshowMethod("toString");
                    }
                  }
                break;
                case "SHOWPRIVATE":
                  schalter = Permission.parseBoolean(opt[1]);
                  if (schalter != null)
                  {
                    Options.setShowPrivate(schalter);
                  }
                break;
                case "COMPLETETEXT":
                  schalter = Permission.parseBoolean(opt[1]);
                  if (schalter != null)
                  {
                    Options.setCompleteText(schalter);
                  }
                break;
                case "SHOWEQUALSANDHASHCODE":
                  schalter = Permission.parseBoolean(opt[1]);
                  if (schalter != null)
                  {
                    Options.setShowEqualsAndHashCode(schalter);
                    if (!schalter)
                    {
                      Options.addNoshowMethod("equals");
                      Options.addNoshowMethod("hashCode");
                    }
                  }
                break;
                case "SHOWSWITCH":
                  schalter = Permission.parseBoolean(opt[1]);
                  if (schalter != null)
                  {
                    Options.setShowSwitch(schalter);
                  }
                break;
                case "SHOWLAMBDA":
                  schalter = Permission.parseBoolean(opt[1]);
                  if (schalter != null)
                  {
                    Options.setShowLambda(schalter);
                  }
                break;
              }
            }
          }
        }
      }
      catch (IOException ex)
      {
        // Lines read before the failure have already been applied; the rest of the file is
        // skipped.
        ex.printStackTrace();
      }
    }

  }

  public static int parseInt(final String s)
  {
    try
    {
      // Integer.decode accepts a sign and the "0x", "#" or leading-zero octal forms, so "0x20"
      // gives 32 and "010" gives 8. Null, malformed or out-of-range text gives -1.
      return Integer.decode(s);
    }
    catch (Exception e)
    {
      return -1;
    }
  }

  public static Boolean parseBoolean(final String s)
  {
    if (s == null)
    {
      return null;
    }
    // Case is ignored. Any text other than true or false gives null, which the callers treat as
    // leaving the setting unchanged.
    if (s.toUpperCase().equals("TRUE"))
    {
      return true;
    }
    if (s.toUpperCase().equals("FALSE"))
    {
      return false;
    }
    return null;
  }

  public static boolean istKlasseEinzuzeichnen(final String klasse, final Set<String> pattern)
  {
    String className = klasse.replace('.', '/');
    for (String zeig : pattern)
    {
      if (zeig.contains(":"))
      {
        // For patterns with a colon, only the part before the first colon is matched, after
        // passing through Util.leerzeichenWeg. The rest of the pattern is not used here.
        String[] tmp = zeig.split(":");
        Util.leerzeichenWeg(tmp);
        if (tmp[0].endsWith("*"))
        {
          if (className.startsWith(tmp[0].substring(0, tmp[0].length() - 1)))
          {
            return true;
          }
        }
        else if (tmp[0].startsWith("*"))
        {
          if (className.contains(tmp[0].substring(1, tmp[0].length())))
          {
            return true;
          }
        }
        else if (tmp[0].equals(className))
        {
          return true;
        }
      }
      else if (zeig.endsWith("*"))
      {
        // A pattern ending in "*" takes this branch even if it also starts with one, so in "*x*"
        // the leading star is compared literally. A lone "*" matches every name.
        if (className.startsWith(zeig.substring(0, zeig.length() - 1)))
        {
          return true;
        }
      }
      else if (zeig.startsWith("*"))
      {
        if (className.contains(zeig.substring(1, zeig.length())))
        {
          return true;
        }
      }
      else if (zeig.equals(className))
      {
        return true;
      }
    }
    return false;
  }

  private static boolean shouldClassBeIgnored(final String className)
  {
    // These are plain string prefixes, not package boundaries: "io" also hides a package such as
    // "iota", and "com" hides "common". Names containing "__" or "javafx" anywhere are hidden too.
    if (className.startsWith("java") || className.contains("javafx") || className.startsWith("bluej") 
        || className.contains("__") || className.startsWith("nu") || className.startsWith("io") ||
        className.startsWith("difflib")|| className.startsWith("nonapi") ||
        className.startsWith("junit") || className.startsWith("sun") || className.startsWith("jdk") ||
        className.startsWith("org") || className.startsWith("EDU") || className.startsWith("jersey") ||
        className.startsWith("com") || className.startsWith("beldenex") || className.startsWith("ignore"))
    {
      return true;
    }
    return false;
  }

}
