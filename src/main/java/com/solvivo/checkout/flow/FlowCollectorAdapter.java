package com.solvivo.checkout.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Hands each value that a StateFlow emits to the collector of the Flow that adapts it.
 */
final class FlowCollectorAdapter<T> implements FlowCollector<T> {

    private final FlowCollector<? super T> collector;

    FlowCollectorAdapter(FlowCollector<? super T> collector) {
        this.collector = collector;
    }

    @Override
    public Object emit(T value, Continuation<? super Unit> continuation) {
        return collector.emit(value, continuation);
    }
}
