/*
 * Typed collection of Badge objects on the DtoEnumerable base.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class Badges extends DtoEnumerable<Badge> {}
