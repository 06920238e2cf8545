package com.quadavio.eventlog;

public final class R
{
    private R() { }
}
