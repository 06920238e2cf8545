package com.quadavio.cloud.security;

public final class R {
    private R() {}
}
