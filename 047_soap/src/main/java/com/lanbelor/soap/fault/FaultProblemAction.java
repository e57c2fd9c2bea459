package com.lanbelor.soap.fault;

/** The WS-Addressing ProblemAction of a {@link Fault}: the action that could not be processed. */
public class FaultProblemAction {

    private final String action;

    public FaultProblemAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
