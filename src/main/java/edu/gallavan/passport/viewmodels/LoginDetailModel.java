/*
 * Shares the chosen PassportApplication.Account and tells listeners when it changes. The
 * constructor is private, so getInstance is the only way to obtain the lazily created single
 * instance.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

import java.io.Serializable;

public class LoginDetailModel extends EventDispatcher implements Serializable {



    public static class ChangeEvent extends BaseEvent {

        public static final String ACCOUNT_SET = "accountSet";



        public ChangeEvent(String name) {

            super(name);

        }

    }



    private static LoginDetailModel instance;



    public static LoginDetailModel getInstance() {

        if (instance == null) {

            instance = new LoginDetailModel();

        }

        return instance;

    }



    private LoginDetailModel() {}



    private void notifyChange(String name) {

        dispatchEvent(new ChangeEvent(name));

    }



    private PassportApplication.Account account;



    public PassportApplication.Account getAccount() {

        return account;

    }

    /**
     * Stores the account before dispatching, so listeners see the new value; ACCOUNT_SET fires
     * even when account is null.
     */
    public void setAccount(PassportApplication.Account account) {

        this.account = account;

        notifyChange(ChangeEvent.ACCOUNT_SET);

    }

}
