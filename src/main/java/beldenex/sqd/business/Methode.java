/*
 * Mutable record of one call between two ObjektInfo entries: the calling side start, the called
 * side ende, its name, its arguments as objects and as text, and later its result as object and as
 * text. Its own logic is istIntern and the link from setErgebnis to fertig; startzeile, endezeile,
 * startaktiv, endeaktiv and the two open flags are only stored for other code to set and read.
 */
package beldenex.sqd.business;

import java.util.List;

public class Methode {
    
    private ObjektInfo start;
    private ObjektInfo ende;
    private int startzeile;
    /**
     * Stays 0 until setEndezeile is called, since the constructor does not set it.
     */
    private int endezeile;
    private String name;
    private List<Object> parameter;
    private String parametertext;
    private Object ergebnis;
    private String ergebnistext;
    private boolean fertig;
    private int startaktiv;
    private int endeaktiv;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean offenesEnde = false;
    private boolean offenerAnfang = false;

    public Methode(ObjektInfo start, ObjektInfo ende, int startzeile, String name, List<Object> parameter, String parametertext) {
        this.start = start;
        this.ende = ende;
        this.startzeile = startzeile;
        this.name = name;
        this.parameter = parameter;
        this.parametertext = parametertext;
        this.fertig = false;
    }

    /**
     * Compares by identity, so only a call whose start and ende are the same ObjektInfo instance
     * counts as internal; two separate ObjektInfo for one object do not.
     */
    public boolean istIntern() {
        if (start == ende) {
            return true;
        }
        return false;
    }

    public ObjektInfo getStart() {
        return start;
    }

    public void setStart(ObjektInfo start) {
        this.start = start;
    }

    public ObjektInfo getEnde() {
        return ende;
    }

    public void setEnde(ObjektInfo ende) {
        this.ende = ende;
    }

    public int getStartzeile() {
        return startzeile;
    }

    public void setStartzeile(int startzeile) {
        this.startzeile = startzeile;
    }

    public int getEndezeile() {
        return endezeile;
    }

    public void setEndezeile(int endezeile) {
        this.endezeile = endezeile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Object> getParameter() {
        return parameter;
    }

    public void setParameter(List<Object> parameter) {
        this.parameter = parameter;
    }

    public String getParametertext() {
        return parametertext;
    }

    public void setParametertext(String parametertext) {
        this.parametertext = parametertext;
    }

    public Object getErgebnis() {
        return ergebnis;
    }

    /**
     * Storing any result, null included, also marks the call finished; setFertig can still change
     * the flag on its own.
     */
    public void setErgebnis(Object ergebnis) {
        this.fertig = true;
        this.ergebnis = ergebnis;
    }

    public String getErgebnistext() {
        return ergebnistext;
    }

    public void setErgebnistext(String ergebnistext) {
        this.ergebnistext = ergebnistext;
    }

    public boolean isFertig() {
        return fertig;
    }

    public void setFertig(boolean fertig) {
        this.fertig = fertig;
    }

    public int getStartaktiv() {
        return startaktiv;
    }

    public void setStartaktiv(int startaktiv) {
        this.startaktiv = startaktiv;
    }

    public int getEndeaktiv() {
        return endeaktiv;
    }

    public void setEndeaktiv(int endeaktiv) {
        this.endeaktiv = endeaktiv;
    }

    public boolean isOffenesEnde() {
        return offenesEnde;
    }

    public void setOffenesEnde(boolean offenesEnde) {
        this.offenesEnde = offenesEnde;
    }

    public boolean isOffenerAnfang() {
        return offenerAnfang;
    }

    public void setOffenerAnfang(boolean offenerAnfang) {
        this.offenerAnfang = offenerAnfang;
    }

    /**
     * startaktiv, endeaktiv and the two open flags are left out of the text.
     */
    @Override
    public String toString() {
        return "Methode{" +
                "start=" + start +
                ", ende=" + ende +
                ", startzeile=" + startzeile +
                ", endezeile=" + endezeile +
                ", name=" + name +
                ", parameter=" + parameter +
                ", parametertext=" + parametertext  +
                ", ergebnis=" + ergebnis +
                ", ergebnistext=" + ergebnistext +
                ", fertig=" + fertig +
                '}';
    }
}
