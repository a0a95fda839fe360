/*
 * Pairs a command's success flag with its captured output, and turns an exit code into that flag.
 */
package com.caldanor.ffmpegnew;

/**
 * The end of a command: whether it succeeded, and its output.
 */
class CommandResult {
    final boolean success;
    final String output;

    CommandResult(boolean success, String output) {
        this.success = success;
        this.output = output;
    }

    /** Only exit code 0 is a success; no exit code (an interrupted wait) is none. */
    static boolean success(Integer exitValue) {
        // The null check comes first, so that unboxing a missing code cannot throw.
        return exitValue != null && exitValue == 0;
    }
}
