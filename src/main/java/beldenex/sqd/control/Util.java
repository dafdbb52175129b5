package beldenex.sqd.control;

import beldenex.sqd.business.MeineMap;
import beldenex.sqd.business.ObjektInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Hilfsklasse
 *
 */
public class Util {

    /**
     *
     * Zeigt einfach das uebergebene Objekt bestmoeglich als String an
     *
     * @param p Das Objekt, das angezeigt werden soll
     * @return das Objekt als String
     */
    public static String alsString(Object p){
        String erg=alsString(p, null, null);
        // Every internal result ends in a comma, which is removed here. For example, "\"a\","
        // becomes "\"a\"".
        return erg.substring(0, erg.length()-1);
    }

    /**
     *
     * Zeigt den uebergebenen Parameter moeglichst gut als Textstring an, evtl. werden Datenfelder
     * des Objektes auch rekursiv abgearbeitet.
     *
     * @param p Der Parameter, der als String wiedergegeben werden soll
     * @param thiz das Objekt, das als "this" angezeigt wird
     * @param objekte bekannte Objekte mit ihren Informationen, darf null sein
     * @return Das Objekt als String
     */
    public static String alsString(Object p, Object thiz, MeineMap<Object,ObjektInfo> objekte) {
        // The set compares by identity, so two distinct objects that are equal() are both
        // rendered, and cycles are detected by reference.
        Set<Object> objects=Collections.newSetFromMap(new IdentityHashMap<>());
        return alsString(p, thiz, objekte, objects);
    }

    /**
     *
     * Zeigt den uebergebenen Parameter moeglichst gut als Textstring an, evtl. werden Datenfelder
     * des Objektes auch rekursiv abgearbeitet.
     *
     * @param p Der Parameter, der als String wiedergegeben werden soll
     * @param thiz das Objekt, das als "this" angezeigt wird
     * @param objekte bekannte Objekte mit ihren Informationen, darf null sein
     * @param objects Speicher fuer bereits abgearbeitete Objekte (nach Identitaet), um Rekursionen zu vermeiden
     * @return Das Objekt als String
     */
    private static String alsString(Object p, Object thiz, MeineMap<Object,ObjektInfo> objekte, Set<Object> objects) {
    	// Visited objects are never removed, so any second reference to the same object prints as
    	// "...", not only a cycle back to an ancestor.
    	if(p!=null && objects.contains(p)) {
    		return "...,";
    	}
        if (p == null) {
            return "null,";
        }
        if (p == thiz) {
            return "this,";
        }

        if (p.getClass() == String.class) {
            // The marker string "###void###" is rendered as void without quotes.
            if ("###void###".equals(p)) {
                return "void,";
            }
            return new StringBuilder("\"").append(p).append("\",").toString();
        }
        if (p.getClass().isArray()) {//Es ist ein Array
            return new StringBuilder(arrayAlsText(p,thiz,objekte,objects)).append(",").toString();
        }
        ObjektInfo oi = null;
        if (objekte != null) {
            oi = objekte.get(p);
        }
        if (oi != null) {//Objekt ist bekannt
            // A known object whose name contains ":" is shown by the part before the first colon,
            // so "a:B" becomes "a". Names without a colon fall through to normal rendering.
            if (oi.getName().contains(":")) {
                return new StringBuilder(oi.getName().split("\\:")[0]).append(",").toString();
            }
        }
        if (p instanceof Iterable) {//es ist eine Collection
            return new StringBuilder(collectionAlsText(p,thiz,objekte, objects)).append(",").toString();
        }
        if(p instanceof Map){//Es ist eine Map
        	return new StringBuilder(mapAlsText(p,thiz,objekte, objects)).append(",").toString();
        }
        //es ist ein Objekt
        return new StringBuilder(objektAlsText(p, thiz, objekte, objects)).append(",").toString();
    }

    /**
     * Liefert eine einfache Textrepresentation fuer ein Objekt
     * @param obj das darzustellende Objekt
     * @param thiz das Objekt, das als "this" angezeigt wird
     * @param objekte bekannte Objekte mit ihren Informationen, darf null sein
     * @param objects Speicher fuer bereits abgearbeitete Objekte
     * @return das Objekt als Text
     */
    private static String objektAlsText(Object obj, Object thiz, MeineMap<Object, ObjektInfo> objekte, Set<Object> objects) {
    	if(obj!=null && objects.contains(obj)) {
    		return "...";
    	}
        // Value-like types are printed with their own toString, without recursion and without
        // being marked as visited.
        if ((obj instanceof Number)
                || (obj instanceof String)
                || (obj instanceof Character)
                || (obj instanceof Boolean)
                || obj.getClass().isEnum()
                || obj.getClass().isAnnotation()
                || obj.getClass().isSynthetic()
                || obj.getClass().isSealed()
                ) {
            return new StringBuilder().append(obj).toString();
        }
        if (obj == thiz) {
            return "this";
        }
        // Classes rejected by Permission.klasseZuZeigen are shown only by their simple name,
        // without fields.
        if (!Permission.klasseZuZeigen(obj.getClass())) {
            return obj.getClass().getSimpleName();
        }
                	// The object is marked before its fields are walked, so a field pointing back
                	// to it prints as "...".
                	objects.add(obj);
	        StringBuilder sb = new StringBuilder();
	        List<Field> fields = new ArrayList<Field>();
	        Class<?> cl = obj.getClass();
	        fields.addAll(Arrays.asList(cl.getDeclaredFields()));
	        // This collects the declared fields of every superclass, subclass fields first.
	        while (cl.getSuperclass() != null) {
	            cl = cl.getSuperclass();
	            fields.addAll(Arrays.asList(cl.getDeclaredFields()));
	        }
	        sb.append(new StringBuilder("<").append(obj.getClass().getSimpleName()).append(" ").toString());

	        for (Field feld : fields) {
	            try {
	                feld.setAccessible(true);
	                // Fields are skipped by matching the annotation's text, so no compile-time
	                // dependency on that annotation type is needed. Only annotations visible at
	                // runtime can match.
	                if(!Arrays.asList(feld.getAnnotations()).toString().contains("@tostringer.annotation.NoShow")){
	                	Object wert;
	                	try{
	                		wert=feld.get(obj);
	                	}catch(IllegalArgumentException | IllegalAccessException ia){
	                		// This is a String, so it is rendered quoted, as "@unreadable".
	                		wert="@unreadable";
	                	}
		        		String feldname=feld.getName();
		        		if(Modifier.isStatic(feld.getModifiers())){
		        			feldname="static "+feldname;
		        		}
		        		sb.append(new StringBuilder(feldname).append("=").
		        		append(alsString(wert, thiz, objekte,objects)).toString());
	                }
	            } catch (Exception ex) {
	                // This also catches a failing setAccessible, which leaves the field as "=
	                // @noAccess".
	                sb.append(new StringBuilder(feld.getName()).append("= @noAccess,").toString());
	            }
	        }
	 
        // This drops the comma after the last field. With no fields it drops the space instead, so
        // "<Foo " becomes "<Foo>".
        return new StringBuilder(sb.substring(0, sb.length() - 1)).append(">").toString();
    }

    private static String mapAlsText(Object map, Object thiz, MeineMap<Object, ObjektInfo> objekte, Set<Object> objects) {
        if(map!=null && objects.contains(map)) {
    		return "...";
    	}
    	objects.add(map);
    	StringBuilder sb = new StringBuilder("[");
        ((Map)map).forEach((k,v) -> {
        	String key = alsString(k, thiz,objekte,objects);
        	String val = alsString(v, thiz,objekte,objects);
        	// The trailing comma is cut from both key and value before they are put into "(k ->
        	// v),".
        	sb.append(new StringBuilder("(").
        			append(key.substring(0, key.length()-1)).
        			append(" -> ").
        			append(val.substring(0, val.length()-1)).
        			append("),").toString());
        });
        // An empty map gives "[]". Otherwise the trailing comma is replaced, e.g. [("a" -> 1)].
        if(sb.substring(sb.length() - 1, sb.length()).equals("[")){
        	sb.append("]");
        	return sb.toString();
        }
        return new StringBuilder(sb.substring(0, sb.length() - 1)).append("]").toString();
	}

    private static String collectionAlsText(Object sammlung, Object thiz, MeineMap<Object, ObjektInfo> objekte, Set<Object> objects) {
    	if(sammlung!=null && objects.contains(sammlung)) {
    		return "...";
    	}
    	objects.add(sammlung);
    	StringBuilder sb = new StringBuilder("[");
        for (Object p : (Iterable) sammlung) {
            sb.append(alsString(p, thiz,objekte,objects));
        }
        if(sb.substring(sb.length() - 1, sb.length()).equals("[")){
        	sb.append("]");
        	return sb.toString();
        }
        return new StringBuilder(sb.substring(0, sb.length() - 1)).append("]").toString();
    }

    private static String arrayAlsText(Object arr, Object thiz, MeineMap<Object, ObjektInfo> objekte, Set<Object> objects) {
    	if(arr!=null && objects.contains(arr)) {
    		return "...";
    	}
    	objects.add(arr);
    	StringBuilder sb = new StringBuilder("{");
    	if(arr instanceof int[] intArr){
    		for(int p:intArr){
    			sb.append(new StringBuilder(""+p).append(",").toString());
    		}
            if(sb.substring(sb.length() - 1, sb.length()).equals("{")){
            	sb.append("}");
            	return sb.toString();
            }
            return new StringBuilder(sb.substring(0, sb.length() - 1)).append("}").toString();
    	}
    	if(arr instanceof byte[] byteArr){
    		for(byte p:byteArr){
    			sb.append(new StringBuilder(""+p).append(",").toString());
    		}
            if(sb.substring(sb.length() - 1, sb.length()).equals("{")){
            	sb.append("}");
            	return sb.toString();
            }
            return new StringBuilder(sb.substring(0, sb.length() - 1)).append("}").toString();
    	}
    	if(arr instanceof short[] shortArr){
    		for(short p:shortArr){
    			sb.append(new StringBuilder(""+p).append(",").toString());
    		}
            if(sb.substring(sb.length() - 1, sb.length()).equals("{")){
            	sb.append("}");
            	return sb.toString();
            }
            return new StringBuilder(sb.substring(0, sb.length() - 1)).append("}").toString();
    	}
    	if(arr instanceof long[] longArr){
    		for(long p:longArr){
    			sb.append(new StringBuilder(""+p).append(",").toString());
    		}
            if(sb.substring(sb.length() - 1, sb.length()).equals("{")){
            	sb.append("}");
            	return sb.toString();
            }
            return new StringBuilder(sb.substring(0, sb.length() - 1)).append("}").toString();
    	}
    	if(arr instanceof float[] floatArr){
    		for(float p:floatArr){
    			sb.append(new StringBuilder(""+p).append(",").toString());
    		}
            if(sb.substring(sb.length() - 1, sb.length()).equals("{")){
            	sb.append("}");
            	return sb.toString();
            }
            return new StringBuilder(sb.substring(0, sb.length() - 1)).append("}").toString();
    	}
    	if(arr instanceof double[] doubleArr){
    		for(double p:doubleArr){
    			sb.append(new StringBuilder(""+p).append(",").toString());
    		}
            if(sb.substring(sb.length() - 1, sb.length()).equals("{")){
            	sb.append("}");
            	return sb.toString();
            }
            return new StringBuilder(sb.substring(0, sb.length() - 1)).append("}").toString();
    	}
    	if(arr instanceof boolean[] boolArr){
    		for(boolean p:boolArr){
    			sb.append(new StringBuilder(""+p).append(",").toString());
    		}
            if(sb.substring(sb.length() - 1, sb.length()).equals("{")){
            	sb.append("}");
            	return sb.toString();
            }
            return new StringBuilder(sb.substring(0, sb.length() - 1)).append("}").toString();
    	}
    	if(arr instanceof char[] charArr){
    		for(char p:charArr){
    			// Chars are printed without quotes, e.g. {a,b}.
    			sb.append(new StringBuilder(""+p).append(",").toString());
    		}
            if(sb.substring(sb.length() - 1, sb.length()).equals("{")){
            	sb.append("}");
            	return sb.toString();
            }
            return new StringBuilder(sb.substring(0, sb.length() - 1)).append("}").toString();
    	}
    	// All primitive element types are handled above, so any remaining array is an Object[].
    	Object[] objArr=(Object[]) arr;
        for (Object p : objArr) {
            sb.append(alsString(p, thiz,objekte,objects));
        }
        if(sb.substring(sb.length() - 1, sb.length()).equals("{")){
        	sb.append("}");
        	return sb.toString();
        }
        return new StringBuilder(sb.substring(0, sb.length() - 1)).append("}").toString();
    }

    /**
     *
     * Entfernt fuehrende und abschliessende Leerzeichen inkl. Tabs in allen Elementen von s
     *
     * @param s das Stringarray
     */
    public static void leerzeichenWeg(String s[]) {
        if (s == null) {
            throw new IllegalArgumentException("null an leerzeichenWeg() uebergeben");
        }
        for (int i = 0; i < s.length; i++) {
            // Each element must be non-null. A null throws NullPointerException after the earlier
            // elements have already been trimmed.
            s[i] = s[i].trim();
        }
    }

    /**
     *
     * Nimmt eine Zeichenkette und errechnet den entsprechenden Typ dafuer
     *
     * @param par der Text der Konstanten, fuer die der Typ errechnet werden soll
     * @return das geparste Objekt
     */
    public static Object klasseZuWertErmitteln(String par) {
        // par must be non-null.
        String tmp = par.trim();
        if (tmp.startsWith("\"") && tmp.endsWith("\"")) {
            // Only the outer quotes are removed, with no escape handling.
            return tmp.substring(1, tmp.length() - 1);
        }
        if (tmp.startsWith("'") && tmp.endsWith("'")) {
            // Zeichen zwischen den Hochkommas
            return tmp.charAt(tmp.length() > 1 ? 1 : 0);
        }
        if (tmp.equals("null")) {
            throw new IllegalArgumentException("null in Zuweisungen in der Skriptsprache nicht erlaubt");
        }
        // The narrowest type is tried first: "5" gives Byte, "300" gives Integer and "3000000000"
        // gives Long. Short is never produced.
        try {
            return Byte.parseByte(tmp);
        } catch (Exception e) {
            try {
                return Integer.parseInt(tmp);
            } catch (Exception ee) {
                try {
                    return Long.parseLong(tmp);
                } catch (Exception eee) {
                    try {
                        float wert = Float.parseFloat(tmp);
                        // A float is kept only if it prints the same as the double parse, so no
                        // digits are lost. For example, "0.1" gives "0.1" both ways and becomes a
                        // Float, but "0.123456789" prints as "0.12345679" as a float and falls
                        // through to Double.
                        if (!Float.toString(wert).equals(Double.toString(Double.parseDouble(tmp)))) {
                            throw new NumberFormatException(tmp);
                        }
                        return wert;
                    } catch (Exception f) {
                        try {
                            return Double.parseDouble(tmp);
                        } catch (Exception ff) {
                            try {
                                // A null from Permission.parseBoolean is turned into a failure,
                                // which ends in the IllegalArgumentException below.
                                return Objects.requireNonNull(Permission.parseBoolean(tmp));
                            } catch (Exception fff) {
                                throw new IllegalArgumentException(new StringBuilder("Kein Typ fuer ").append(par).append(" ermittelbar").toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * wandelt einen Parameter in den uebergebenen Typ um, der in den Parametertypen der Methode benutzt wird
     *
     * @param par Der Parameter, der umgewandelt werden soll
     * @param cl die Klasse, in die umgewandelt werden soll
     * @return der umgewandelte Parameter
     */
    public static Object einenParameterUmwandeln(String par, Class cl) {
        Object args = null;
        boolean done = false;
        String tmp = par.trim();
        // Quotes are only stripped for String or Object targets. Unquoted text for a String
        // target, or a missing closing quote, ends in the exception below.
        if (tmp.startsWith("\"") && (cl == String.class || cl == Object.class)) {//String
            if (tmp.endsWith("\"")) {
                args = tmp.substring(1, tmp.length() - 1);
                done = true;
            }
        }
        if (!done) {
            // "null" yields null for every target type, primitive ones included.
            if (tmp.equals("null")) {
                args = null;
                done = true;
            }
        }
        if (!done) {
            if (cl == int.class || cl == Integer.class) {//int
                // Parse errors are not caught here and reach the caller as NumberFormatException.
                args = Integer.parseInt(tmp);
                done = true;
            }

            if (cl == byte.class || cl == Byte.class) {//byte
                args = Byte.parseByte(tmp);
                done = true;
            }

            if (cl == long.class || cl == Long.class) {//long
                args = Long.parseLong(tmp);
                done = true;
            }
            if (cl == double.class || cl == Double.class) {//double
                args = Double.parseDouble(tmp);
                done = true;
            }
            if (cl == float.class || cl == Float.class) {//float
                args = Float.parseFloat(tmp);
                done = true;
            }
            if (cl == char.class || cl == Character.class) {//char
                // An empty text throws StringIndexOutOfBoundsException.
                args = tmp.startsWith("'") && tmp.endsWith("'") ? tmp.charAt(tmp.length() > 1 ? 1 : 0) : tmp.charAt(0);
                done = true;
            }
            if (cl == boolean.class || cl == Boolean.class) {//boolean
                // This never fails; anything except "true", in any case, becomes false.
                args = Boolean.parseBoolean(tmp);
                done = true;
            }
        }
        // Target types not listed above, short included, end here.
        if (!done) {
            throw new IllegalArgumentException(new StringBuilder("Variable ").append(tmp).append(" nicht gefunden").toString());
        }
        return args;
    }

    /**
     *Wandelt Parameter aus der Art von String in beliebige Typen um hier verwendet benutzt zur Parameterumwandlung von den Argumenten aus skriptsprache
     * in die passenden Typen
     *
     * @param par String[] in denen die Parameter stehen
     * @param typen Klassen, in die konvertiert werden soll
     * @return Objekt[], das alle Parameter enthaelt
     */
    public static Object[] parameterUmwandeln(String[] par, Class[] typen) {
        // typen must be at least as long as par, matched by index.
        Object args[] = new Object[par.length];
        for (int i = 0; i < par.length; i++) {
            Class cl = typen[i];
            args[i] = einenParameterUmwandeln(par[i], cl);
        }
        return args;
    }
}
