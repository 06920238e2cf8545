package com.quadavio.push;

public final class R {

    private R() {

    }

}
