package com.evriren.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the engine's side only: reads back the calls that the engine stand-in (libBFG built
 * from stubs/engine) has received, one line each, oldest first.
 */
public final class EngineCalls
{
    private EngineCalls() {
    }

    public static native String lines();

    public static List<String> list() {
        final String all = lines();
        return all.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(all.split("\n")));
    }
}
