package com.quadavio.bulletin;

public final class R {
    private R(){}
}
