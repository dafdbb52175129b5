/*
 * Enum with two constants, passed to Zaehler by the test runs.
 */
package beispiel;

public enum Farbe
{
  ROT, GRUEN
}
