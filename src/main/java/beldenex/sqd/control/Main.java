/*
 * Console checks: main0 prints each sample string up to its first dollar sign, and main prints
 * Util.alsString for an object, several arrays and two nested ObjektInfo values.
 */
package beldenex.sqd.control;

import beldenex.sqd.business.ObjektInfo;

import java.util.List;

public class Main {
  public static void main0(String[] args) {
    String[] s = new String[]{"Hallo", "Hallo$XXXX", "Hallo$$", "Hallo$$XX$X$$XX"};
    for (String st : s
    ) {
      // split drops trailing empty strings, so all four samples print Hallo; for example, Hallo$$
      // splits into just [Hallo].
      System.out.println(st.split("\\$")[0]);
    }
  }


  public static void main(String[] args) throws Exception {
    System.out.println(Util.alsString(new Object()));

    int[] i = {2, 3, 4};
    System.out.println("i " + Util.alsString(i));

    double[] d = {2.0, 3.0, 4.0};
    System.out.println("d " + Util.alsString(d));

    int[][] ii = {{2, 3, 4}, {4, 5, 6}};
    System.out.println("ii " + Util.alsString(ii));

    System.out.println("huhu");

    int[] i2 = {};
    System.out.println("i2 " + Util.alsString(i2));

    // Java cannot create arrays of a generic type, so a raw List array is assigned through an
    // unchecked conversion.
    List<Integer>[] li = new List[]{List.of(1, 3, 4, 5, 42)};
    System.out.println("li " + Util.alsString(li));

    ObjektInfo oi = new ObjektInfo(li, "X", 0, 0);
    System.out.println("oi " + Util.alsString(oi));

    oi = new ObjektInfo(oi, "Y", 0, 0);
    System.out.println("oi " + Util.alsString(oi));
  }


}
