/*
 * Writes an sdconfig.txt into the working directory, reads it through Permission and checks the
 * resulting Options and which class names are to be extended; the file is deleted in finally even
 * if reading fails.
 */
package beldenex.sqd.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldenex.sqd.gui.Options;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class PermissionTest
{
  @Test
  void konfigdateiSetztOptionenKlassenUndMethoden() throws Exception
  {
    Path config = Path.of("sdconfig.txt");
    Files.writeString(config, String.join("\n",
        "# Kommentar",
        "FONTSIZE=20",
        "FONTNAME=monospaced",
        "OBJEKTABSTAND=30",
        "XSIZE=250",
        "SHOWEQUALSANDHASHCODE=false",
        "-METHODE:geheim",
        "com/firma/Genau",
        "org/werk/*",
        "*Spezial",
        "com/teil/*:zeige",
        "-app/Verborgen"));
    try
    {
      Permission.konfigdateiEinlesen();
    }
    finally
    {
      Files.delete(config);
    }
    // Values as read back: the lowercase font name ends as the Font.MONOSPACED name, OBJEKTABSTAND
    // 30 reads back as 45, and XSIZE 250 leaves 800.
    assertEquals(20, Options.getFontSize());
    assertEquals("Monospaced", Options.getFontname());
    assertEquals(45, Options.getObjektabstand());
    assertEquals(800, Options.getXsize());
    assertFalse(Options.showMethod("hashCode", ""));
    assertFalse(Options.showMethod("equals", ""));
    assertTrue(Options.showMethod("toString", ""));
    assertFalse(Options.showMethod("geheim", ""));

    assertTrue(Permission.istZuErweitern("com.firma.Genau"));
    assertFalse(Permission.istZuErweitern("com.firma.Andere"));
    assertTrue(Permission.istZuErweitern("org/werk/Teil"));
    assertFalse(Permission.istZuErweitern("org/anders/Teil"));
    assertTrue(Permission.istZuErweitern("java/util/SehrSpezialListe"));
    assertTrue(Permission.istZuErweitern("com/teil/Stueck"));
    assertFalse(Permission.istZuErweitern("app/Verborgen"));
    assertTrue(Permission.istZuErweitern("app/Offen"));
    assertFalse(Permission.istZuErweitern("beldenex/sqd/control/Main"));
  }
}
