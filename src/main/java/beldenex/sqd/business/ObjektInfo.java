/*
 * Pairs an object with a display name, a position in spalte and zeile, and an activity counter
 * aktiv raised by incAktiv and lowered by decAktiv. The constructor derives the name from the
 * given name and the object's type. equals and hashCode cover every field, including the changing
 * counter and position.
 */
package beldenex.sqd.business;

import beldenex.sqd.control.Platzhalter;

public class ObjektInfo {
    private Object objekt;
    private String name;
    private int spalte;
    private int zeile;
    private int aktiv;
    /**
     * Shared by all instances and advanced only when an empty name is given.
     */
    private static int nr=0;
    public ObjektInfo(Object objekt, String name, int spalte, int zeile) {
        this.objekt = objekt;

        // objekt.getClass() is called on the way, so a null objekt throws. Examples: name "" for
        // the first such ArrayList gives "o0:ArrayList"; name "k" with a Platzhalter whose getName
        // is Foo gives "k:Foo"; a String object "hi" is named "hi" whatever name was given.
        if (name.equals("")){
            name="o"+(nr++);
        }
        this.name = name+":"+objekt.getClass().getSimpleName();

        if (objekt instanceof Platzhalter){
            this.name = name+":"+((Platzhalter)objekt).getName();
        }
        if (objekt instanceof String){
            this.name = (String)objekt;
        }

        this.spalte = spalte;
        this.zeile = zeile;
    }

    public Object getObjekt() {
        return objekt;
    }

    public void setObjekt(Object objekt) {
        this.objekt = objekt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSpalte() {
        return spalte;
    }

    public void setSpalte(int spalte) {
        this.spalte = spalte;
    }

    public int getZeile() {
        return zeile;
    }

    public void setZeile(int zeile) {
        this.zeile = zeile;
    }

    public int getAktiv() {
        return aktiv;
    }

    public void setAktiv(int aktiv) {
        this.aktiv = aktiv;
    }

    public void incAktiv(){
        aktiv++;
    }

    public void decAktiv(){
        aktiv--;
    }

    @Override
    public String toString() {
        return "ObjektInfo{" +
                "objekt=" + objekt +
                ", name=" + name +
                ", spalte=" + spalte +
                ", zeile=" + zeile +
                ", aktiv=" + aktiv +
                '}';
    }

    /**
     * aktiv, spalte and zeile are in the hash, so an instance held in a hash-based collection must
     * not have its counter or position changed while stored there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + aktiv;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((objekt == null) ? 0 : objekt.hashCode());
        result = prime * result + spalte;
        result = prime * result + zeile;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ObjektInfo other = (ObjektInfo) obj;
        if (aktiv != other.aktiv)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (objekt == null) {
            if (other.objekt != null)
                return false;
        } else if (!objekt.equals(other.objekt))
            return false;
        if (spalte != other.spalte)
            return false;
        if (zeile != other.zeile)
            return false;
        return true;
    }
}
