/**
 * Open module exporting all four packages; desktop, instrumentation, logging and Javassist are
 * required and passed on transitively.
 */
open module beldenex.sequencediagrammer{
    requires transitive java.desktop;
    requires transitive java.instrument;
    requires transitive java.logging;
    requires transitive org.javassist;
    exports beldenex.sqd.control;
    exports beldenex.sqd.business;
    exports beldenex.sqd.gui;
    exports beldenex.sqd.agent;
}
