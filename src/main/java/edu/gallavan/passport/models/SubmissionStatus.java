package edu.gallavan.passport.models;

/**
 * The state of a submission, sent by the server as its number.
 */
public enum SubmissionStatus {
    /**
     * Declared order is the server's number, Pending 0 to OutdatedUnaccepted 5; never reorder.
     */
    Pending, Accepted, Rejected, RejectedAllowResubmit, Outdated, OutdatedUnaccepted;

    public static SubmissionStatus fromInteger(int value) {
        // A number outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return values()[value];
    }
}
