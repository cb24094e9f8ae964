/*
 * A DtoEnumerable of Resource items that also declares Serializable.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.DtoEnumerable;

import java.io.Serializable;

public class Resources extends DtoEnumerable<Resource>
implements Serializable
{
}
