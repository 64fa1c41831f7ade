package com.solvivo.core;

public final class R {
    private R() {
    }
}
