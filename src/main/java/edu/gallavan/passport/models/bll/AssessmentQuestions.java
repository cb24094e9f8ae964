/*
 * Typed collection of AssessmentQuestion objects on the DtoEnumerable base.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class AssessmentQuestions extends DtoEnumerable<AssessmentQuestion> {
	
}
