package com.quadavio.adtrack.core;

public final class R {
    private R() {}
}
