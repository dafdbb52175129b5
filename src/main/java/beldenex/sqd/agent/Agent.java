/*
 * Java agent that rewrites loaded classes with Javassist so each method and constructor body
 * reports its entry and exit to beldenex.sqd.control.Receiver. premain (or agentmain, when
 * attached later) reads Permission's configuration and then registers one transformer. The JVM
 * then hands each class to the transformer, which filters by module, name and package, rebuilds
 * the class from the given bytes and inserts the calls. A shared set of visited names limits each
 * class name to one transform, and a shared atomic counter gives every instrumented behavior an id
 * used in both its entry and its exit call.
 */
package beldenex.sqd.agent;

import beldenex.sqd.control.Permission;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javassist.ClassPool;
import javassist.CtBehavior;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.Modifier;

public class Agent implements  ClassFileTransformer {

    /**
     * Names already passed to transform; add returns false on a repeat, so a class retransformed
     * or defined again under the same name by another loader comes back unchanged. Synchronized
     * because classes may be loaded on several threads.
     */
    private static final Set<String> besucht = Collections.synchronizedSet(new HashSet<>());
    /**
     * Each instrumented behavior takes the next value when its class is transformed; the same
     * number is written into both its entry and its exit code so the two calls can be paired.
     */
    private static final AtomicLong count = new AtomicLong();

    private static volatile boolean redefine = false;

    public static void agentmain(String agentArgument, Instrumentation instrumentation){

        premain(agentArgument, instrumentation);

    }

    /**
     * The configuration is read before the transformer is added, so it is in place before the
     * first class reaches the Permission checks in transform.
     */
    public static void premain(String agentArgument, Instrumentation instrumentation){

        Permission.konfigdateiEinlesen();

        ClassFileTransformer cft = new Agent();

        // The true flag lets the transformer also run on retransformation, not only on first load.
        instrumentation.addTransformer(cft, true);

    }

    /**
     * Module-aware overload: classes from modules Permission rejects are returned unchanged, and
     * the rest go through the same filter as the module-less overload.
     */
    @Override
    public byte[] transform(Module module, ClassLoader loader, String className,
                            Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
                            byte[] classfileBuffer) throws IllegalClassFormatException {

        if (!Permission.modulZuZeigen(module)){
            return classfileBuffer;
        }

        return transform(loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classfileBuffer)
            throws IllegalClassFormatException {

        // The name is recorded before the Permission check, so a rejected class is not
        // reconsidered later either.
        if (!besucht.add(className)){
            return classfileBuffer;
        }
        // className is in internal form with slashes, which the prefix tests still match.
        // Excluding the beldenex packages keeps Receiver itself from being instrumented, so the
        // inserted calls never land in instrumented code; javassist is excluded as well.
        if (Permission.istZuErweitern(className)
                && !className.startsWith("beldenex") && !className.startsWith("javassist")
                
        )
        {
            try {
                return transformClass(className, classBeingRedefined, classfileBuffer);

            } catch (Exception ex) {
                Logger.getLogger(Agent.class.getName()).log(Level.SEVERE, null, ex);
                return classfileBuffer;
            }
        }
        else{
            return classfileBuffer;
        }
    }


    /**
     * The pool's copy is only looked up and defrosted if frozen; the class actually edited comes
     * from makeClass on the JVM's bytes, which replaces the pool entry of the same name.
     * toBytecode freezes the result, so it is defrosted again for any later edit.
     */
    private byte[] transformClass(String name, Class<?> clazz, byte[] classfileBuffer) throws Exception {

        ClassPool pool = ClassPool.getDefault();
        CtClass ctClasstmp = pool.get(name);

        ctClasstmp.stopPruning(true);
        if (ctClasstmp.isFrozen()){
            System.out.println("frozen: "+name+" :: "+redefine);
            ctClasstmp.defrost();
        }

        CtClass ctClass = pool.makeClass(new ByteArrayInputStream(classfileBuffer));

        transformClassdetails(ctClass);

        byte[] erg = ctClass.toBytecode();
        ctClass.stopPruning(true);

        ctClass.defrost();
        return erg;
    }

    /**
     * All declared behaviors go to transformMethod, which skips constructors and initializers by
     * name, so constructors are handled only in the second step. Enums take only what
     * getConstructors returns; other classes merge getDeclaredConstructors and getConstructors
     * into one set.
     */
    public static void transformClassdetails(CtClass ctClass)
            throws Exception {

        CtBehavior[] ctMethods = ctClass.getDeclaredBehaviors();
        for (CtBehavior m : ctMethods) {
            transformMethod(ctClass,m);
        }

        Set<CtConstructor> cons;
        if (ctClass.isEnum()){
            cons= new HashSet<>(Set.of(ctClass.getConstructors()));
        }else {
            cons = new HashSet<>(Set.of(ctClass.getDeclaredConstructors()));
            cons.addAll(Set.of(ctClass.getConstructors()));
        }

        for (CtConstructor c: cons){
            transformConstructor(ctClass,c);
        }

    }


    private static void transformMethod(CtClass ctClass,  CtBehavior m) throws Exception {
        ctClass.defrost();
        String name = m.getMethodInfo().getName();
        String before="{";
        String after="{";
        // The id is taken before the skip checks, so skipped behaviors still use up a number and
        // ids are not contiguous.
        long id=count.getAndIncrement();
        // Konstruktoren und Initialisierer werden separat behandelt
        // ($values eines enum gehoert zu dessen Initialisierer)
        if (name.startsWith("<") || (ctClass.isEnum() && name.equals("$values"))){
            return;
        }
        int mod=m.getModifiers();

        if (Modifier.isAbstract(mod) || Modifier.isNative(mod)){
            // kein Rumpf vorhanden, der erweitert werden koennte
            return;
        }
        // Passed to Receiver as the last argument: "private " for private methods, otherwise
        // empty.
        String kind="";
        if (Modifier.isPrivate(mod)){
            kind="private ";
        }
        // For a non-private instance method foo with id 7 the entry code is
        // {beldenex.sqd.control.Receiver.instance(7).starteMethode(7,(Object)this,"foo",java.util.Arrays.asList($args),"");},
        // where $args is the boxed argument array.
        if (!Modifier.isStatic(mod)) {
            //.......................Objektmethode

            before += "beldenex.sqd.control.Receiver.instance("+id+").starteMethode(" + id + ",(Object)this,\"" + name + "\",java.util.Arrays.asList($args),\"" + kind + "\");"+"}";
            // $type is the return type: void methods report the marker "###void###"; otherwise $_
            // is the returned value and ($w) boxes a primitive.
            after += "if ($type == void.class){\n" +
                    "        beldenex.sqd.control.Receiver.instance().endeMethode("+id+",(Object)this,(Object)\"###void###\", \"" + name + "\",\"" + kind + "\");\n" +
                    "      } else {\n" +
                    "        beldenex.sqd.control.Receiver.instance().endeMethode("+id+",(Object)this,($w)$_,\"" + name + "\",\"" + kind + "\");\n" +
                    "      }" +"}";


        }else {//..............statische methode
            // Static methods have no this, so the simple class name identifies the target.
            String cl = ctClass.getSimpleName();

            before += "beldenex.sqd.control.Receiver.instance("+id+").starteKlassenmethode(" + id + ",\"" + cl + "\",\"" + name + "\",java.util.Arrays.asList($args),\"" + kind + "\");\n"+"}";
            after += "if ($type == void.class){\n" +
                    "        beldenex.sqd.control.Receiver.instance().endeKlassenmethode("+id+",\"" + cl + "\",(Object)\"###void###\",\"" + name + "\",\"" + kind + "\");\n" +
                    "      } else {\n" +
                    "        beldenex.sqd.control.Receiver.instance().endeKlassenmethode("+id+",\"" + cl + "\",($w)$_,\"" + name + "\",\"" + kind + "\");\n" +
                    "      }"+"}";

        }


        m.insertBefore(before);
        // insertAfter without the finally flag runs only on normal return, so a call that throws
        // reports a start with no matching end.
        m.insertAfter(after);

    }

    /**
     * Uses the dotted full class name, unlike the simple name used for static methods. The entry
     * code does not touch this, because a constructor's insertBefore code runs ahead of the super
     * or this call, where the object may not be used; the exit code passes the finished object.
     */
    private static void transformConstructor(CtClass ctClass,  CtBehavior m) throws Exception {
        ctClass.defrost();
        int mod=m.getModifiers();
        if (Modifier.isAbstract(mod)){
            // kein Rumpf vorhanden, der erweitert werden koennte

            return;
        }


        String name = ctClass.getName();
        String before="";
        String after="";
        long id=count.getAndIncrement();
        before+="beldenex.sqd.control.Receiver.instance("+id+").starteKonstruktor("+id+",\""+name+"\",java.util.Arrays.asList($args));";
        after+="beldenex.sqd.control.Receiver.instance().endeKonstruktor("+id+",(Object)this);";


        m.insertBefore(before);
        m.insertAfter(after);


    }
}
