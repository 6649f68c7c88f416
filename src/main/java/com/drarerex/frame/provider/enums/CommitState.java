package com.drarerex.frame.provider.enums;

/**
 * How a fragment transaction is committed.
 */
public enum CommitState {
    /**
     * Queued, allowing state loss.
     */
    COMMIT_ALLOWING_STATE_LOSS,
    /**
     * Run at once, allowing state loss.
     */
    COMMIT_NOW_ALLOWING_STATE_LOSS
}
