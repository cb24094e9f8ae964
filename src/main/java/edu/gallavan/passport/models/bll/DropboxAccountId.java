package edu.gallavan.passport.models.bll;

public class DropboxAccountId extends UserSetting {
}
