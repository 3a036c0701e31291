package app.state;

import androidx.lifecycle.MutableLiveData;

/**
 * A value that can be replaced (setValue, on the main thread) and observed (LiveData's observe).
 */
public class MutableValue<T> extends MutableLiveData<T> {
}
