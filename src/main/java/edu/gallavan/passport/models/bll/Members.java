/*
 * A DtoEnumerable collection of Member entries with no added behaviour.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class Members extends DtoEnumerable<Member>
{
}
