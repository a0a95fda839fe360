package com.caldanor.ffmpegnew;

import java.io.IOException;

class ShellCommand {
    ShellCommand() {
    }

    /**
     * Runs shell commands
     *
     * @return a simple wrapper to get output as well as exit code
     */
    CommandResult runWaitFor(String[] cmd) {
        Process process = run(cmd);
        Integer exit_value = null;
        String output = null;

        if (process != null) {
            try {
                // Blocks until the process exits; output is read only after that.
                exit_value = process.waitFor();
                // Success returns standard output, failure returns standard error, never both.
                if (CommandResult.success(exit_value)) {
                    output = Util.convertInputStreamToString(process.getInputStream());
                } else {
                    output = Util.convertInputStreamToString(process.getErrorStream());
                }
            } catch (InterruptedException e) {
                // After an interrupt exit_value stays null and output stays null, and the result
                // is still built from them.
                Log.e("Interrupt exception", e);
            } finally {
                Util.destroyProcess(process);
            }
        } else {
            Util.destroyProcess(process);
        }
        return new CommandResult(CommandResult.success(exit_value), output);
    }

    /**
     * Runs shell commands
     *
     * @return Process that is running the shell commands, can return null
     */
    Process run(String[] cmd) {
        // Returns null when exec throws IOException; runWaitFor checks for that case.
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            Log.e("Exception while trying to run: " + cmd, e);
        }
        return process;
    }
}
