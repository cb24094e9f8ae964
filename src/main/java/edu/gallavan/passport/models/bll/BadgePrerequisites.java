/*
 * Typed collection of BadgePrerequisite entries with a fixed serialization version id.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class BadgePrerequisites extends DtoEnumerable<BadgePrerequisite> {
	private static final long serialVersionUID = 55445855628212224L;

}
