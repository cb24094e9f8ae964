/*
 * A Challenge subtype with no members of its own; only its runtime type differs.
 */
package edu.gallavan.passport.models.bll;

public class ManualChallenge extends Challenge
{
}
