// Stand-in for the agent's process runner: runs a command line through the system's shell and
// appends its output to a trace file.
package com.zenrano.xagent.launcher.runner;

import java.io.File;
import java.io.IOException;

public class CRunner {
    private final String name;
    private final String commandLine;
    private final File workingDir;

    public CRunner(String name, String commandLine, File workingDir) {
        this.name = name;
        this.commandLine = commandLine;
        this.workingDir = workingDir;
    }

    // Both calling codes only run the command and wait for it to end.
    public void requestAction(short action, short wait, File traceFile) {
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        ProcessBuilder builder = windows ? new ProcessBuilder("cmd", "/c", commandLine) : new ProcessBuilder("sh", "-c", commandLine);
        builder.directory(workingDir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(traceFile));
        try {
            builder.start().waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("runner "+name+" failed: "+commandLine, e);
        }
    }
}
