/*
 * Names a DtoEnumerable of ContentChallenge objects, fixing its element type.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class ContentChallenges extends DtoEnumerable<ContentChallenge> {
	
}
