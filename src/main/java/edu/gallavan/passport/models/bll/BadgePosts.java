/*
 * Typed collection of BadgePost objects on the DtoEnumerable base.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class BadgePosts extends DtoEnumerable<BadgePost> {}
