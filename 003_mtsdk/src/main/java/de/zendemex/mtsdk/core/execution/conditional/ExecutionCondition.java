/*
 * Two-step check: a cheap estimate first, then the binding decision.
 */
package de.zendemex.mtsdk.core.execution.conditional;

public interface ExecutionCondition {
    boolean wouldProbablyHoldForOneExecution();

    boolean holdsForOneExecution();
}
