/*
 * Turns any lifecycle observer into a GenericLifecycleObserver, choosing between generated adapter
 * classes and reflection. getCallback asks getObserverType, which first looks for a generated
 * adapter, then for annotated methods, then combines the answers of lifecycle superclasses and
 * interfaces. getObserverType records the result in callbackCache and any adapter constructors in
 * generatedConstructors. getCallback relies on this: a type of 2 guarantees that a constructor
 * list exists for the class.
 */
package lib.arch.lifecycle;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Lifecycling {
    /**
     * Maps each class to observer type 1 or 2; getObserverType fills it so each class is inspected
     * only once.
     */
    public static Map<Class, Integer> callbackCache = new HashMap();
    /**
     * Holds, per class, the adapter constructors that take that class as their single argument;
     * there is an entry for each class whose cached type is 2.
     */
    public static Map<Class, List<Constructor<? extends GeneratedAdapter>>> generatedConstructors = new HashMap();

    @NonNull
    public static GenericLifecycleObserver getCallback(Object object) {
        if (object instanceof FullLifecycleObserver) {
            return new FullLifecycleObserverAdapter((FullLifecycleObserver) object);
        }
        if (object instanceof GenericLifecycleObserver) {
            return (GenericLifecycleObserver) object;
        }
        Class cls = object.getClass();
        if (getObserverType(cls) != 2) {
            return new ReflectiveGenericLifecycleObserver(object);
        }
        List list = (List) generatedConstructors.get(cls);
        // One constructor gives a single-adapter observer; several, merged from supertypes, give a
        // composite holding one adapter per constructor.
        if (list.size() == 1) {
            return new SingleGeneratedAdapterObserver(createGeneratedAdapter((Constructor) list.get(0), object));
        }
        GeneratedAdapter[] generatedAdapterArr = new GeneratedAdapter[list.size()];
        for (int i = 0; i < list.size(); i++) {
            generatedAdapterArr[i] = createGeneratedAdapter((Constructor) list.get(i), object);
        }
        return new CompositeGeneratedAdaptersObserver(generatedAdapterArr);
    }

    public static String getAdapterName(String str) {
        // For example, Outer.Inner becomes Outer_Inner_LifecycleAdapter.
        return str.replace(".", "_") + "_LifecycleAdapter";
    }

    public static boolean isLifecycleParent(Class<?> cls) {
        // Null-safe because getSuperclass returns null for Object and for interfaces.
        return cls != null && LifecycleObserver.class.isAssignableFrom(cls);
    }

    public static GeneratedAdapter createGeneratedAdapter(Constructor<? extends GeneratedAdapter> constructor, Object obj) {
        try {
            // The adapter constructor receives the observer; reflective failures are rethrown
            // unchecked.
            return (GeneratedAdapter) constructor.newInstance(new Object[]{obj});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    // 1: callbacks are found by reflection, 2: generated adapters are used
    public static int getObserverType(Class<?> cls) {
        if (callbackCache.containsKey(cls)) {
            return ((Integer) callbackCache.get(cls)).intValue();
        }
        int i = 1;
        // Classes without a canonical name, such as anonymous or local ones, skip the lookup and
        // are cached as type 1.
        if (cls.getCanonicalName() != null) {
            List list = null;
            Constructor declaredConstructor;
            try {
                Package classPackage = cls.getPackage();
                String canonicalName = cls.getCanonicalName();
                String name = classPackage != null ? classPackage.getName() : "";
                // For class com.x.Outer.Inner the package com.x is stripped, leaving Outer.Inner,
                // and the lookup name becomes com.x.Outer_Inner_LifecycleAdapter. With no package,
                // the whole canonical name is converted.
                String adapterName = getAdapterName(name.isEmpty() ? canonicalName : canonicalName.substring(name.length() + 1));
                if (!name.isEmpty()) {
                    adapterName = name + "." + adapterName;
                }
                declaredConstructor = Class.forName(adapterName).getDeclaredConstructor(new Class[]{cls});
                if (!declaredConstructor.isAccessible()) {
                    declaredConstructor.setAccessible(true);
                }
            } catch (ClassNotFoundException e) {
                declaredConstructor = null;
            } catch (NoSuchMethodException e) {
                // An adapter class that exists but has no constructor taking cls raises an error,
                // while a missing class falls back to the checks below.
                throw new RuntimeException(e);
            }
            if (declaredConstructor != null) {
                generatedConstructors.put(cls, Collections.singletonList(declaredConstructor));
                i = 2;
            } else {
                ClassesInfoCache cache = ClassesInfoCache.INSTANCE;
                boolean hasLifecycleMethods;
                // The annotation scan runs once per class. A hit calls createInfo with the
                // declared methods, a miss stores false, and later calls read the stored value.
                if (!cache.hasLifecycleMethodMap.containsKey(cls)) {
                    Method[] methods = cache.getDeclaredMethods(cls);
                    hasLifecycleMethods = false;
                    for (Method method : methods) {
                        if (method.getAnnotation(OnLifecycleEvent.class) != null) {
                            cache.createInfo(cls, methods);
                            hasLifecycleMethods = true;
                            break;
                        }
                    }
                    if (!hasLifecycleMethods) {
                        cache.hasLifecycleMethodMap.put(cls, false);
                    }
                } else {
                    hasLifecycleMethods = cache.hasLifecycleMethodMap.get(cls).booleanValue();
                }
                // A class with its own annotated methods stays type 1; otherwise its lifecycle
                // superclass and interfaces decide.
                if (!hasLifecycleMethods) {
                    Class superclass = cls.getSuperclass();
                    if (isLifecycleParent(superclass)) {
                        // Any supertype resolved to reflection makes this class type 1 at once.
                        if (getObserverType(superclass) == 1) {
                            callbackCache.put(cls, Integer.valueOf(1));
                            return 1;
                        }
                        // Copies the superclass's list, so adding interface constructors leaves
                        // the superclass's cached entry unchanged.
                        list = new ArrayList(generatedConstructors.get(superclass));
                    }
                    Class[] interfaces = cls.getInterfaces();
                    for (Class interfaceClass : interfaces) {
                        if (isLifecycleParent(interfaceClass)) {
                            if (getObserverType(interfaceClass) == 1) {
                                callbackCache.put(cls, Integer.valueOf(1));
                                return 1;
                            }
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.addAll(generatedConstructors.get(interfaceClass));
                        }
                    }
                    // With no lifecycle supertype the list stays null and the type remains 1.
                    if (list != null) {
                        generatedConstructors.put(cls, list);
                        i = 2;
                    }
                }
            }
        }
        callbackCache.put(cls, Integer.valueOf(i));
        return i;
    }
}
