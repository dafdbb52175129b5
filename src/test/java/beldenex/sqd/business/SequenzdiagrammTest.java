/*
 * Runs the Ablauf example, exports the diagram through the window's UMLet export button and checks
 * the written .uxf text for objects, arrows and returned values, then checks that a parameter with
 * odd characters still gives parseable XML.
 */
package beldenex.sqd.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldenex.sqd.Nachverfolgung;
import beldenex.sqd.gui.Options;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class SequenzdiagrammTest
{
  @Test
  void umletExportSchreibtObjekteAufrufeUndErgebnisse() throws Exception
  {
    // Options is static, so this setting stays for later tests in the same JVM.
    Options.setCompleteText(true);
    Sequenzdiagramm sd = Nachverfolgung.starte("Ablauf");
    String uxf = exportiere(sd);

    assertEquals(2, zaehle(uxf, "<id>UMLGeneric</id>"));
    assertTrue(uxf.contains("<panel_attributes>_Ablauf_</panel_attributes>"));
    assertTrue(Pattern.compile("<panel_attributes>_o\\d+:Zaehler_</panel_attributes>").matcher(uxf).find());
    // je Objekt eine Lebenslinie, je Aufruf ein Pfeil und eine Rueckgabe
    assertEquals(2 + 4 + 4, zaehle(uxf, "<id>Relation</id>"));
    assertTrue(uxf.contains("zaehle\n(5)</panel_attributes>"));
    // The return line style is escaped as &lt; in the file, so the search text uses the entity.
    assertTrue(uxf.contains("lt=&lt;.\n5</panel_attributes>"));
    assertTrue(uxf.contains("lt=&lt;.\n&quot;*Exception*&quot;</panel_attributes>"));
    assertTrue(uxf.contains("lt=&lt;.\n&quot;ROT:5&quot;</panel_attributes>"));

    // Schraegstrich und Hochkomma bleiben gueltiges XML
    sd.aufruf(null, "Ablauf", "lies", List.of("a/b'c"));
    // The DOM parser throws on malformed XML, so parsing the second export checks the added call's
    // text.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(exportiere(sd))));
    assertTrue(doc.getDocumentElement().getTextContent().contains("lies\n(\"a/b'c\")"));
  }

  private static String exportiere(final Sequenzdiagramm sd) throws IOException
  {
    // The export writes a file into the working directory; exactly one matching file must exist,
    // and it is deleted so the next export again finds only its own.
    sd.getFenster().umletExport().doClick();
    File[] dateien = new File(".").listFiles((d, n) -> n.startsWith("Sequenzdiagramm") && n.endsWith(".uxf"));
    assertEquals(1, dateien.length);
    String uxf = Files.readString(dateien[0].toPath());
    dateien[0].delete();
    return uxf;
  }

  private static int zaehle(final String text, final String teil)
  {
    int n = 0;
    // Counts non-overlapping matches; Pattern.quote keeps the searched text from being read as a
    // regex.
    for (Matcher m = Pattern.compile(Pattern.quote(teil)).matcher(text); m.find();)
    {
      n++;
    }
    return n;
  }
}
