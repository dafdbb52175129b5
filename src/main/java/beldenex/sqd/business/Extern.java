/*
 * Empty package-private class with no members; nothing in it runs.
 */
package beldenex.sqd.business;

class Extern {
}
