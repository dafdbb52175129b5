/*
 * Tests that classes rewritten by the agent report calls, arguments and results to the diagram,
 * using one run of the Ablauf example that both tests share.
 */
package beldenex.sqd.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldenex.sqd.Nachverfolgung;
import beldenex.sqd.business.ObjektInfo;
import beldenex.sqd.business.Sequenzdiagramm;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AgentTest
{
  private static Sequenzdiagramm sd;

  /**
   * Runs once before all tests, so both tests read the same diagram and must not change it.
   */
  @BeforeAll
  static void lauf() throws Exception
  {
    sd = Nachverfolgung.starte("Ablauf");
  }

  @Test
  void umgeschriebeneKlasseMeldetAufrufeUndErgebnisse()
  {
    // Object numbers vary between runs, so they are reduced to o: before comparing.
    List<String> objekte = sd.getObjekte().values().stream().map(ObjektInfo::getName)
        .map(n -> n.replaceAll("o\\d+:", "o:")).collect(Collectors.toList());
    assertEquals(List.of("Ablauf", "o:Zaehler"), objekte);
    List<String> pfeile = Nachverfolgung.pfeile(sd);
    // A constructor call is named with its full class name, and its result shows as this.
    assertEquals("Ablauf -> o:Zaehler beispiel.Zaehler(ROT) = this", pfeile.get(0));
    assertEquals("Ablauf -> o:Zaehler zaehle(5) = 5", pfeile.get(1));
  }

  @Test
  void gefangeneAusnahmeEndetMitExceptionUndDerAblaufGehtWeiter()
  {
    List<String> pfeile = Nachverfolgung.pfeile(sd);
    assertEquals(4, pfeile.size());
    assertEquals("Ablauf -> o:Zaehler zaehle(-1) = \"*Exception*\"", pfeile.get(2));
    assertEquals("Ablauf -> o:Zaehler stand() = \"ROT:5\"", pfeile.get(3));
    assertTrue(sd.getAktiv().isEmpty());
  }
}
