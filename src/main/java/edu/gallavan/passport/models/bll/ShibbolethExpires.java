/*
 * A UserSetting subtype with no members; its class alone sets it apart.
 */
package edu.gallavan.passport.models.bll;

public class ShibbolethExpires extends UserSetting
{
}
