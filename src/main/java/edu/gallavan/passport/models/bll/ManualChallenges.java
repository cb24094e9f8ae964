/*
 * A DtoEnumerable collection that holds ManualChallenge items and adds nothing.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class ManualChallenges extends DtoEnumerable<ManualChallenge>
{
}
