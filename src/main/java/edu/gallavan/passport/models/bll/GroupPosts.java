/*
 * Names a DtoEnumerable of GroupPost objects, fixing its element type.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class GroupPosts extends DtoEnumerable<GroupPost> {
}
