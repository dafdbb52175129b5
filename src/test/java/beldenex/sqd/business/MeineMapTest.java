/*
 * Checks that MeineMap compares keys by identity, so two equal but distinct strings are separate
 * keys, kept in insertion order.
 */
package beldenex.sqd.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class MeineMapTest
{
  @Test
  void schluesselZaehlenNachIdentitaet()
  {
    MeineMap<String, Object> map = new MeineMap<>();
    String a1 = new String("a");
    String a2 = new String("a");
    Object wert = new Object();
    Object neu = new Object();
    map.put(a1, wert);
    map.put(a2, wert);
    assertEquals(2, map.keySet().size());
    assertSame(a1, map.erstenKeyZu(wert));
    assertSame(a1, map.alleKeysFuer(wert).get(0));
    assertSame(a2, map.alleKeysFuer(wert).get(1));

    // Putting under a2 replaces only a2's value, and a third equal string finds nothing.
    map.put(a2, neu);
    assertEquals(2, map.keySet().size());
    assertSame(wert, map.get(a1));
    assertSame(neu, map.get(a2));
    assertNull(map.get(new String("a")));
    assertEquals(1, map.alleKeysFuer(wert).size());

    // Deleting with an equal but distinct string removes nothing, so both keys remain.
    map.delete(new String("a"));
    assertEquals(2, map.keySet().size());
    map.delete(a1);
    assertSame(neu, map.values().get(0));
    assertEquals(1, map.values().size());
  }
}
