/*
 * Names a DtoEnumerable of Challenge objects, fixing its element type.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class Challenges extends DtoEnumerable<Challenge> {
}
