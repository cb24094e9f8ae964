package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

/**
 * Represents a list of Passport user settings.
 */
public class UserSettings extends DtoEnumerable<UserSetting> {
}
