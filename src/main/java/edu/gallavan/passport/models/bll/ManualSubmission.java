/*
 * A Submission subtype with no members; Submission's HTML builders test for it and append a
 * manually-entered note.
 */
package edu.gallavan.passport.models.bll;

public class ManualSubmission extends Submission
{
}
