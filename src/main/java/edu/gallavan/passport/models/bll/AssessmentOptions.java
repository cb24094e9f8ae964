/*
 * Typed collection of AssessmentOption objects on the DtoEnumerable base.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class AssessmentOptions extends DtoEnumerable<AssessmentOption> {}
