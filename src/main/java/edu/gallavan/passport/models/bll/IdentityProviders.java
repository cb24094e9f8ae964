/*
 * Names a DtoEnumerable of IdentityProvider objects, fixing its element type.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

public class IdentityProviders extends DtoEnumerable<IdentityProvider> {

}
