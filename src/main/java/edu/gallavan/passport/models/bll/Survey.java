/*
 * An Assessment with nothing added; it is not a Quiz, so answers get no correctness labels.
 */
package edu.gallavan.passport.models.bll;

public class Survey extends Assessment
{
}
