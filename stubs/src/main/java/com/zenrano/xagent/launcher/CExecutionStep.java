// Stand-in for the agent's execution step: a time, a status and a message.
package com.zenrano.xagent.launcher;

import java.util.Date;

public class CExecutionStep {
    private final Date time;
    private final short status;
    private final String message;

    public CExecutionStep(Date time, short status, String message) {
        this.time = time;
        this.status = status;
        this.message = message;
    }

    public CExecutionStep(short status, String message) {
        this(new Date(), status, message);
    }

    public short getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
