/*
 * Checks which calls the Options filters leave out of the diagram, and that a constructor ending
 * in an exception is recorded with an exception result.
 */
package beldenex.sqd.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldenex.sqd.Nachverfolgung;
import beldenex.sqd.business.Methode;
import beldenex.sqd.business.Sequenzdiagramm;
import beldenex.sqd.gui.Options;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EreignisverwaltungTest
{
  @Test
  void verborgeneLambdaUndPrivateMethodenFallenWeg() throws Exception
  {
    // Options is static, so these settings stay for later tests in the same JVM.
    Options.addNoshowMethod("geheim");
    Options.setShowLambda(false);
    Sequenzdiagramm sd = Nachverfolgung.starte("Verdeckt");
    // geheim samt inGeheim fehlt, vom Lambda bleibt nur der Aufruf darin
    assertEquals(List.of("imLambda", "intern", "hilfe"), namen(sd));

    Options.setShowPrivate(false);
    // The loader keeps the Verdeckt class it already rewrote, so the showPrivate change must act
    // while the code runs; clearing first leaves only this run's calls.
    sd.loescheMethoden();
    Nachverfolgung.starte("Verdeckt");
    // nun fehlen auch intern und der private Lambda-Rumpf mit allem darin
    assertEquals(List.of("hilfe"), namen(sd));

    Options.setShowToString(false);
    Options.setShowEqualsAndHashCode(false);
    assertFalse(Options.showMethod("toString", ""));
    assertFalse(Options.showMethod("hashCode", ""));
  }

  @Test
  void konstruktorMitAusnahmeAmEndeDerMethodeEndetMitException() throws Exception
  {
    Sequenzdiagramm sd = Nachverfolgung.starte("Abbruch");
    List<String> pfeile = Nachverfolgung.pfeile(sd);
    // The arrows are read before clearing, so later runs start with an empty diagram.
    sd.loescheMethoden();
    assertTrue(pfeile.contains("Abbruch -> o:Abbruch beispiel.Abbruch(-1) = \"*Exception*\""), pfeile.toString());
  }

  private static List<String> namen(final Sequenzdiagramm sd)
  {
    return sd.getMethoden().stream().map(Methode::getName).collect(Collectors.toList());
  }
}
