// Stand-in for the agent's error for a missing or unreadable launcher parameter.
package com.zenrano.xcommon.type;

public class CParamParsingException extends Exception {
    public CParamParsingException(String message) {
        super(message);
    }
}
