// Stand-in for the agent's result of a launcher call: a status and its execution steps.
package com.zenrano.xagent.launcher;

import java.util.Vector;

public class CReturnStatus {
    private final short status;
    private final Vector<CExecutionStep> steps;

    public CReturnStatus(short status, Vector<CExecutionStep> steps) {
        this.status = status;
        this.steps = steps;
    }

    public short getStatus() {
        return status;
    }

    public Vector<CExecutionStep> getExecutionSteps() {
        return steps;
    }
}
