/*
 * Tests Util's text form of values (arrays, collections, maps, objects with fields) and its
 * turning of text into typed values and call parameters.
 */
package beldenex.sqd.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldenex.sqd.business.MeineMap;
import beldenex.sqd.business.ObjektInfo;
import beispiel.Knoten;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilTest
{
  @Test
  void arraysJederGrundartSammlungenUndAbbildungen()
  {
    // Arrays print in braces, with strings quoted and null as null; lists and maps print in
    // brackets, a map entry as (key -> value).
    assertEquals("{1,2}", Util.alsString(new byte[] {1, 2}));
    assertEquals("{1,2}", Util.alsString(new short[] {1, 2}));
    assertEquals("{1,2}", Util.alsString(new long[] {1, 2}));
    assertEquals("{1.5}", Util.alsString(new float[] {1.5f}));
    assertEquals("{true,false}", Util.alsString(new boolean[] {true, false}));
    assertEquals("{a,b}", Util.alsString(new char[] {'a', 'b'}));
    assertEquals("{\"x\",null}", Util.alsString(new Object[] {"x", null}));
    assertEquals("[1,\"a\"]", Util.alsString(List.of(1, "a")));
    assertEquals("[]", Util.alsString(List.of()));
    assertEquals("[(1 -> \"x\")]", Util.alsString(Map.of(1, "x")));
    assertEquals("[]", Util.alsString(Map.of()));
  }

  @Test
  void objekteMitFeldernZyklenVoidNullThisUndBekannteObjekte()
  {
    Knoten k = new Knoten(1);
    k.naechster = k;
    // Static fields carry the word static, and the field pointing back to the object itself prints
    // as ... instead of recursing.
    assertEquals("<Knoten static anzahl=0,wert=1,naechster=...>", Util.alsString(k));
    assertEquals("void", Util.alsString("###void###"));
    assertEquals("null", Util.alsString(null));
    // With the object itself as second argument it prints as this, and an object in the map prints
    // as its ObjektInfo name; both are followed by a comma.
    assertEquals("this,", Util.alsString(k, k, null));
    MeineMap<Object, ObjektInfo> bekannt = new MeineMap<>();
    bekannt.put(k, new ObjektInfo(k, "o7", 0, 0));
    assertEquals("o7,", Util.alsString(k, null, bekannt));
  }

  @Test
  void textZuWertenUndIhreFehler()
  {
    assertEquals("abc", Util.klasseZuWertErmitteln(" \"abc\" "));
    assertEquals('x', Util.klasseZuWertErmitteln("'x'"));
    // The type follows the text: 12 gives a Byte, 300 an Integer rather than a Short, 5000000000 a
    // Long; 1.5 a Float, while 0.1234567890123 needs a Double for its digits and 1e39 because it
    // exceeds the float range.
    assertEquals((byte) 12, Util.klasseZuWertErmitteln("12"));
    assertEquals(300, Util.klasseZuWertErmitteln("300"));
    assertEquals(5000000000L, Util.klasseZuWertErmitteln("5000000000"));
    assertEquals(1.5f, Util.klasseZuWertErmitteln("1.5"));
    assertEquals(0.1234567890123d, Util.klasseZuWertErmitteln("0.1234567890123"));
    assertEquals(1e39d, Util.klasseZuWertErmitteln("1e39"));
    assertEquals(true, Util.klasseZuWertErmitteln("true"));
    assertThrows(IllegalArgumentException.class, () -> Util.klasseZuWertErmitteln("null"));
    assertThrows(IllegalArgumentException.class, () -> Util.klasseZuWertErmitteln("abc"));

    // Here the target class decides: 8 for Byte gives a byte, z for char needs no quotes, and null
    // gives null for Object.
    assertArrayEquals(new Object[] {"a", null, 7, (byte) 8, 9L, 1.5d, 2.5f, 'z', true},
        Util.parameterUmwandeln(new String[] {"\"a\"", "null", "7", "8", "9", "1.5", "2.5", "z", "true"},
            new Class[] {String.class, Object.class, int.class, Byte.class, long.class, double.class,
                float.class, char.class, boolean.class}));
    assertThrows(IllegalArgumentException.class, () -> Util.einenParameterUmwandeln("x", Object.class));
    assertThrows(IllegalArgumentException.class, () -> Util.leerzeichenWeg(null));
  }
}
