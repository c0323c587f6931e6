// Stand-in for the agent's scanned test: the path and name of a test found on disk.
package com.zenrano.xagent;

public class CScannedTest {
    private final String path;
    private final String name;

    public CScannedTest(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
