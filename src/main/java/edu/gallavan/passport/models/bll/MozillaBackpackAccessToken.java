/*
 * A UserSetting subtype with no members; only its runtime class distinguishes it.
 */
package edu.gallavan.passport.models.bll;

public class MozillaBackpackAccessToken extends UserSetting
{
}
