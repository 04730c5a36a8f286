package com.mibetro.midrive.base.bus;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event channels keyed by name: whoever posts on a key reaches every observer of the
 * same key. An observer gets only the values posted after it began to observe, not the last one
 * posted before.
 */
public class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, BusLiveData<Object>> channels = new HashMap<>();

    public static LiveDataBus getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        BusLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new BusLiveData<>();
            channels.put(key, channel);
        }
        return (MutableLiveData<T>) (MutableLiveData<?>) channel;
    }

    /** A channel: counts the values set, and hands an observer those set after it came. */
    private static class BusLiveData<T> extends MutableLiveData<T> {
        private int version;
        private final Map<Observer<? super T>, Later> wrappers = new HashMap<>();

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            super.observe(owner, wrap(observer));
        }

        @Override
        public void observeForever(@NonNull Observer<? super T> observer) {
            super.observeForever(wrap(observer));
        }

        @Override
        public void removeObserver(@NonNull Observer<? super T> observer) {
            Later later = wrappers.remove(observer);
            if (later == null) {
                wrappers.values().remove(observer);
            }
            super.removeObserver(later != null ? later : observer);
        }

        private Later wrap(Observer<? super T> observer) {
            Later later = new Later(observer);
            wrappers.put(observer, later);
            return later;
        }

        private class Later implements Observer<T> {
            private final Observer<? super T> observer;
            private final int from = version;

            Later(Observer<? super T> observer) {
                this.observer = observer;
            }

            @Override
            public void onChanged(T value) {
                if (version > from) {
                    observer.onChanged(value);
                }
            }
        }
    }
}
