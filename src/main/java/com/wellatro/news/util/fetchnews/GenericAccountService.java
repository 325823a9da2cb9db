/*
 * The system binds to this service to reach the authenticator; onCreate builds it and onBind hands
 * out its binder. GetAccount names the single account, "sync" of the type in
 * R.string.account_type, for the keep-alive code to add and sync under. The authenticator returns
 * null from addAccount and confirmCredentials and throws UnsupportedOperationException from every
 * other call.
 */
package com.wellatro.news.util.fetchnews;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.wellatro.news.R;

/**
 * The stub account the keep-alive sync adapter runs under: an authenticator that holds no
 * credentials, so the sync framework can schedule KeepAliveSyncService for it.
 */
public class GenericAccountService extends Service {
    public static final String ACCOUNT_NAME = "sync";
    /**
     * Set in onCreate, which the Service lifecycle always runs before onBind, so onBind never sees
     * it null.
     */
    private Authenticator mAuthenticator;

    /** The one keep-alive account, of the type in R.string.account_type. */
    public static Account GetAccount(Context context) {
        String accountType = context.getResources().getString(R.string.account_type);
        // A new Account each call, but Account equality is by name and type, so every call names
        // the same account.
        return new Account(ACCOUNT_NAME, accountType);
    }

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind, whatever its intent, gets the same authenticator binder.
        return mAuthenticator.getIBinder();
    }

    /** Every operation is unsupported: the account exists only to carry the periodic sync. */
    public static class Authenticator extends AbstractAccountAuthenticator {
        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options)
                throws NetworkErrorException {
            // Null rather than a throw: no account is created and no intent is returned for the
            // caller to start.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                         Bundle options) throws NetworkErrorException {
            // Also null: no credential check is done, and no result bundle is returned.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                                  String[] features) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
