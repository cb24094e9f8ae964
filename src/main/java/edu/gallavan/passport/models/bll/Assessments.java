/*
 * Typed collection of Assessment objects on the DtoEnumerable base.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class Assessments extends DtoEnumerable<Assessment> {
	
}
