package edu.gallavan.passport.models.bll;

import edu.gallavan.studiokit.bll.BaseModel;

public class Agreement extends BaseModel {
}
