/*
 * Map kept as two parallel lists, where index i of keys pairs with index i of values. Keys and
 * values are compared by identity (==), not equals, so two equal but distinct strings are separate
 * keys. Every lookup is a linear scan.
 */
package beldenex.sqd.business;

import java.util.ArrayList;
import java.util.List;

public class MeineMap<K,V> {

    private List<K> keys = new ArrayList<>();
    private List<V> values = new ArrayList<>();


    public void put(K k, V v){
        //überschreibe solche, die identisch sind!
        int pos = -1;
        // The scan runs downward but keeps overwriting pos, so it ends on the lowest match; put
        // never adds a key twice, so there is at most one.
        for (int i = keys.size()-1; i >=0; i-- ) {
            if (keys.get(i) == k) {
                pos = i;
            }
        }
        if (pos == -1){
            keys.add(k);
            values.add(v);
        }else {
            //neu auf posiotion setzten
            values.set(pos,v);
        }
    }
    public V get(K k){
        //liefere Wert zum Key, wenn gefunden, ansonsten null
        int pos = -1;
        for (int i = keys.size()-1; i >=0; i-- ) {
            if (keys.get(i) == k) {
                pos = i;
            }
        }
        if (pos == -1){
            return null;
        }else {
            return values.get(pos);
        }
    }
    /**
     * Ends on the lowest index holding v, the earliest key inserted: keys a,b both mapped to x
     * give a.
     */
    public K erstenKeyZu(V v){
        int pos = -1;
        for (int i = keys.size()-1; i >=0; i-- ) {
            if (values.get(i) == v) {
                pos = i;
            }
        }
        if (pos == -1){
            return null;
        }else {
            return keys.get(pos);
        }
    }

    /**
     * Calls get for every key, so the cost grows with the square of the size.
     */
    public List<K> alleKeysFuer(V v){
        List<K> ergebnis = new ArrayList<>();
        for (K k: keys){
            if (get(k)==v){
                ergebnis.add(k);
            }
        }
        return ergebnis;
    }
    /**
     * Returns the live list, so changes through it affect the map, and changing only one of the
     * two lists breaks the pairing.
     */
    public List<K> keySet(){
        return keys;
    }
    public List<V> values(){
        return values;
    }
    @Override
    public String toString(){
        String erg = "MeineMap: [ ";
        for (int i = 0; i < keys.size(); i++) {
            erg += keys.get(i)+"="+values.get(i)+" ";
        }
        erg+="]";
        return erg;
    }

    public void delete(K k) {
        int pos = -1;
        for (int i = keys.size()-1; i >=0; i-- ) {
            if (keys.get(i) == k) {
                pos = i;
            }
        }
        if (pos == -1) {
            // A missing key only prints a message; nothing is thrown or removed.
            System.out.println("loeschen gescheitert von: "+k);

        }else{
            keys.remove(pos);
            values.remove(pos);
        }
    }
}
