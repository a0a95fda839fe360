package com.caldanor.ffmpegnew;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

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
                // Both pipes are read while the process runs, so a full pipe cannot stall it.
                FutureTask<String> stdout = Util.readInBackground(process.getInputStream());
                FutureTask<String> stderr = Util.readInBackground(process.getErrorStream());
                exit_value = process.waitFor();
                // Success returns standard output, failure returns standard error, never both.
                if (CommandResult.success(exit_value)) {
                    output = stdout.get();
                } else {
                    output = stderr.get();
                }
            } catch (InterruptedException e) {
                // After an interrupt exit_value stays null and output stays null, and the result
                // is still built from them. The thread keeps its interrupt for its caller.
                Thread.currentThread().interrupt();
                Log.e("Interrupt exception", e);
            } catch (ExecutionException e) {
                Log.e("error reading the command's output", e);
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
