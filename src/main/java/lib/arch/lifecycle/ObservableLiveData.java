/*
 * LiveData whose postValue and setValue are made public, so any holder can push values.
 */
package lib.arch.lifecycle;

import android.arch.lifecycle.LiveData;

public class ObservableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T t) {
        super.postValue(t);
    }

    @Override
    public void setValue(T t) {
        super.setValue(t);
    }
}
