/*
 * A UserSetting subtype with no members; only its runtime class differs.
 */
package edu.gallavan.passport.models.bll;

public class MozillaBackpackRefreshToken extends UserSetting
{
}
