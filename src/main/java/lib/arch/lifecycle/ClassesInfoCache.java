/*
 * Builds, per observer class, a map from handler methods to the lifecycle events they answer, and
 * caches it so reflection runs once per class. getInfo looks in the cache and otherwise calls
 * createInfo. createInfo first pulls in the superclass's and each interface's maps through
 * getInfo, so every ancestor gets cached too, then adds the class's own annotated methods after
 * checking their parameters. CallbackInfo turns that map into one handler list per event, and
 * MethodReference calls a method with as many arguments as its call type says.
 */
package lib.arch.lifecycle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per observer class, the methods annotated with OnLifecycleEvent and the events they handle,
 * found by reflection once and cached.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ClassesInfoCache {
    /**
     * Shared by every ReflectiveGenericLifecycleObserver, so both maps below fill up across all
     * observed classes.
     */
    public static final ClassesInfoCache INSTANCE = new ClassesInfoCache();

    // Call types: no argument, (LifecycleOwner), (LifecycleOwner, Lifecycle.Event)
    public static final int CALL_TYPE_NO_ARG = 0;
    public static final int CALL_TYPE_PROVIDER = 1;
    public static final int CALL_TYPE_PROVIDER_WITH_EVENT = 2;

    /**
     * Keyed by class; an entry exists for every class createInfo has handled, including ancestors
     * reached by recursion.
     */
    public final Map<Class, CallbackInfo> callbackMap = new HashMap<>();
    /**
     * True only when the class itself declares an annotated method; inherited handlers do not
     * count.
     */
    public final Map<Class, Boolean> hasLifecycleMethodMap = new HashMap<>();

    /**
     * getDeclaredMethods fails as a whole with NoClassDefFoundError when any method's signature
     * names a class absent on this OS version, so no method of the class can be read; it is
     * rethrown as IllegalArgumentException with the cause kept.
     */
    public Method[] getDeclaredMethods(Class cls) {
        try {
            return cls.getDeclaredMethods();
        } catch (NoClassDefFoundError e) {
            throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.", e);
        }
    }

    public CallbackInfo getInfo(Class cls) {
        CallbackInfo info = callbackMap.get(cls);
        if (info != null) {
            return info;
        }
        return createInfo(cls, null);
    }

    /**
     * A handler already present under the same call type and name keeps its first entry when the
     * event matches, and a different event is an error.
     */
    public void verifyAndPutHandler(Map<MethodReference, Lifecycle.Event> handlers, MethodReference newHandler, Lifecycle.Event newEvent, Class cls) {
        Lifecycle.Event event = handlers.get(newHandler);
        if (event != null && newEvent != event) {
            throw new IllegalArgumentException("Method " + newHandler.method.getName() + " in " + cls.getName() + " already declared with different @OnLifecycleEvent value: previous value " + event + ", new value " + newEvent);
        }
        if (event == null) {
            handlers.put(newHandler, newEvent);
        }
    }

    /**
     * Collects the handlers of the superclass and interfaces, then the class's own annotated
     * methods, and caches the result.
     */
    public CallbackInfo createInfo(Class cls, @Nullable Method[] declaredMethods) {
        // Superclass handlers are copied without checks, so they form the base that interface
        // handlers and the class's own handlers are checked against.
        Class superclass = cls.getSuperclass();
        Map<MethodReference, Lifecycle.Event> handlerToEvent = new HashMap<>();
        if (superclass != null) {
            CallbackInfo superInfo = getInfo(superclass);
            if (superInfo != null) {
                handlerToEvent.putAll(superInfo.handlerToEvent);
            }
        }
        for (Class interfaceClass : cls.getInterfaces()) {
            for (Map.Entry<MethodReference, Lifecycle.Event> entry : getInfo(interfaceClass).handlerToEvent.entrySet()) {
                verifyAndPutHandler(handlerToEvent, entry.getKey(), entry.getValue(), cls);
            }
        }
        // A caller that already holds the method array can pass it to skip a second reflective
        // read.
        Method[] methods = declaredMethods != null ? declaredMethods : getDeclaredMethods(cls);
        boolean hasLifecycleMethods = false;
        for (Method method : methods) {
            OnLifecycleEvent annotation = method.getAnnotation(OnLifecycleEvent.class);
            if (annotation == null) {
                continue;
            }
            hasLifecycleMethods = true;
            Class<?>[] params = method.getParameterTypes();
            // Call type follows parameter count: none gives 0, (owner) gives 1, (owner, event)
            // gives 2. The first parameter must accept a LifecycleOwner, e.g. LifecycleOwner or
            // Object, and a second parameter is allowed only when the annotation says ON_ANY.
            int callType = CALL_TYPE_NO_ARG;
            if (params.length > 0) {
                callType = CALL_TYPE_PROVIDER;
                if (!params[0].isAssignableFrom(LifecycleOwner.class)) {
                    throw new IllegalArgumentException("invalid parameter type. Must be one and instanceof LifecycleOwner");
                }
            }
            Lifecycle.Event event = annotation.value();
            if (params.length > 1) {
                callType = CALL_TYPE_PROVIDER_WITH_EVENT;
                if (!params[1].isAssignableFrom(Lifecycle.Event.class)) {
                    throw new IllegalArgumentException("invalid parameter type. second arg must be an event");
                }
                if (event != Lifecycle.Event.ON_ANY) {
                    throw new IllegalArgumentException("Second arg is supported only for ON_ANY value");
                }
            }
            // Checked after the first two parameters, so a three-parameter method with a bad first
            // parameter reports that error instead.
            if (params.length > 2) {
                throw new IllegalArgumentException("cannot have more than 2 params");
            }
            // An override in a subclass has the same name and call type as the inherited handler,
            // so it is equal to it and is not added twice; Method.invoke dispatches virtually, so
            // the override is what runs.
            verifyAndPutHandler(handlerToEvent, new MethodReference(callType, method), event, cls);
        }
        CallbackInfo info = new CallbackInfo(handlerToEvent);
        callbackMap.put(cls, info);
        hasLifecycleMethodMap.put(cls, hasLifecycleMethods);
        return info;
    }

    public static class CallbackInfo {
        public final Map<Lifecycle.Event, List<MethodReference>> eventToHandlers = new HashMap<>();
        public final Map<MethodReference, Lifecycle.Event> handlerToEvent;

        /**
         * Groups the handlers by event, one list each, so dispatch reads a single list instead of
         * scanning every handler.
         */
        public CallbackInfo(Map<MethodReference, Lifecycle.Event> handlerToEvent) {
            this.handlerToEvent = handlerToEvent;
            for (Map.Entry<MethodReference, Lifecycle.Event> entry : handlerToEvent.entrySet()) {
                List<MethodReference> handlers = eventToHandlers.get(entry.getValue());
                if (handlers == null) {
                    handlers = new ArrayList<>();
                    eventToHandlers.put(entry.getValue(), handlers);
                }
                handlers.add(entry.getKey());
            }
        }

        /**
         * Calls the handlers of the event, then those registered for ON_ANY.
         */
        public void invokeCallbacks(LifecycleOwner source, Lifecycle.Event event, Object target) {
            invokeMethodsForEvent(eventToHandlers.get(event), source, event, target);
            invokeMethodsForEvent(eventToHandlers.get(Lifecycle.Event.ON_ANY), source, event, target);
        }

        /**
         * A null list, for an event with no handlers, does nothing. Handlers run from the end of
         * the list back to the start.
         */
        public static void invokeMethodsForEvent(List<MethodReference> handlers, LifecycleOwner source, Lifecycle.Event event, Object target) {
            if (handlers != null) {
                for (int i = handlers.size() - 1; i >= 0; i--) {
                    handlers.get(i).invokeCallback(source, event, target);
                }
            }
        }
    }

    /**
     * A handler method; two references are equal when call type and method name match, so an
     * override replaces the handler it overrides.
     */
    public static class MethodReference {
        public final int callType;
        public final Method method;

        public MethodReference(int callType, Method method) {
            this.callType = callType;
            this.method = method;
            // Lets non-public handler methods be invoked.
            this.method.setAccessible(true);
        }

        /**
         * A call type other than the three constants invokes nothing.
         */
        public void invokeCallback(LifecycleOwner source, Lifecycle.Event event, Object target) {
            try {
                switch (callType) {
                    case CALL_TYPE_NO_ARG:
                        method.invoke(target);
                        break;
                    case CALL_TYPE_PROVIDER:
                        method.invoke(target, source);
                        break;
                    case CALL_TYPE_PROVIDER_WITH_EVENT:
                        method.invoke(target, source, event);
                        break;
                }
            } catch (InvocationTargetException e) {
                // The handler's own exception is unwrapped from the reflection wrapper and becomes
                // the cause of the RuntimeException.
                throw new RuntimeException("Failed to call observer method", e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            MethodReference that = (MethodReference) o;
            // Parameter types and declaring class are ignored, matching hashCode, which mixes the
            // same two values.
            return callType == that.callType && method.getName().equals(that.method.getName());
        }

        @Override
        public int hashCode() {
            return 31 * callType + method.getName().hashCode();
        }
    }
}
