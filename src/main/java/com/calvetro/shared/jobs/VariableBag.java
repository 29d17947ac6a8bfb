/*
 * Holds the shared key name for job input file variables.
 */
package com.calvetro.shared.jobs;

public class VariableBag {
    /**
     * Input Variables.
     */
    public static final String INPUT_FILES = "INPUT_FILES";
}
