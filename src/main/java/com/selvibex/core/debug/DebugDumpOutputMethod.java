package com.selvibex.core.debug;

/**
 * Where a debug dump goes.
 */
public interface DebugDumpOutputMethod {
    DebugDumpOutputMethod clone();

    void output(String info);
}
