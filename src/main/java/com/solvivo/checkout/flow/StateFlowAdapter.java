/*
 * Exposes a StateFlow as a plain Flow by delegating collection to it, with the collector wrapped
 * in FlowCollectorAdapter. `collect` follows Kotlin's suspend-function convention from Java. The
 * continuation is passed straight through, and the COROUTINE_SUSPENDED marker is returned
 * unchanged so the coroutine machinery resumes the caller later.
 */
package com.solvivo.checkout.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

public final class StateFlowAdapter<T> implements Flow<T> {

    public final StateFlow<T> stateFlow;

    public StateFlowAdapter(StateFlow<T> stateFlow) {
        this.stateFlow = stateFlow;
    }

    /**
     * The Continuation parameter is the hidden last argument that Kotlin adds to a suspend
     * function seen from Java.
     */
    @Override
    public final Object collect(FlowCollector<? super T> flowCollector, Continuation<? super Unit> continuation) {
        Object collectResult = stateFlow.collect(new FlowCollectorAdapter<>(flowCollector), continuation);

        // Pass the suspension marker through; otherwise report completion with Unit
        if (collectResult == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return collectResult;
        } else {
            return Unit.INSTANCE;
        }
    }
}
