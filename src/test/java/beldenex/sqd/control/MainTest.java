/*
 * Runs Main.main and compares each printed line with the expected values.
 */
package beldenex.sqd.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class MainTest
{
  @Test
  void mainDruecktDieWerteWieDasDiagramm() throws Exception
  {
    ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
    PrintStream vorher = System.out;
    // Output goes to a buffer, and the finally block restores the original stream even when main
    // throws, so later tests print normally.
    System.setOut(new PrintStream(ausgabe, true));
    try
    {
      Main.main(new String[0]);
    }
    finally
    {
      System.setOut(vorher);
    }
    assertEquals(List.of("Object", "i {2,3,4}", "d {2.0,3.0,4.0}", "ii {{2,3,4},{4,5,6}}", "huhu", "i2 {}",
        "li {[1,3,4,5,42]}", "oi ObjektInfo", "oi ObjektInfo"), ausgabe.toString().lines().toList());
  }
}
