/*
 * Typed collection of AssessmentChoice objects on the DtoEnumerable base.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class AssessmentChoices extends DtoEnumerable<AssessmentChoice> {}
