/*
 * A BaseModel subtype with only a serial version id and no fields of its own.
 */
package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.BaseModel;

public class Prerequisite extends BaseModel
{
    //<editor-fold desc="Serializable">
    private static final long serialVersionUID = -7494947656693703197L;
    //</editor-fold>
}
