/*
 * Typed collection of Agreement objects built on the shared DtoEnumerable base.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class Agreements extends DtoEnumerable<Agreement> {}
