package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

/**
 * Represents an enumerable list of Passport users.
 */
public class Users extends DtoEnumerable<User> {

}
