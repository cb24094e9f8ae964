/*
 * Names a DtoEnumerable of Group objects, fixing its element type.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class Groups extends DtoEnumerable<Group> {
}
