/*
 * Wraps any object so its annotated lifecycle methods receive events, using the handler map
 * ClassesInfoCache builds.
 */
package lib.arch.lifecycle;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

/**
 * Calls the wrapped object's OnLifecycleEvent methods, found by reflection.
 */
public class ReflectiveGenericLifecycleObserver implements GenericLifecycleObserver {
    public final Object wrapped;
    public final ClassesInfoCache.CallbackInfo info;

    public ReflectiveGenericLifecycleObserver(Object wrapped) {
        this.wrapped = wrapped;
        // The reflective scan happens here once, and wrappers of objects of the same class share
        // the cached result.
        this.info = ClassesInfoCache.INSTANCE.getInfo(wrapped.getClass());
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        info.invokeCallbacks(source, event, wrapped);
    }
}
