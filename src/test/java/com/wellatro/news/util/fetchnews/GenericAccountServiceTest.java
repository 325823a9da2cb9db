/*
 * Checks the keep-alive authenticator's wiring in two parts. The manifest part resolves the
 * authenticator action within the app's own package and reads the account type from the service's
 * authenticator XML. The binder part binds the service and asks its authenticator for a token.
 * Both parts compare against GenericAccountService.GetAccount, so the declared type, the string
 * resource and the account the keep-alive sync adds must agree.
 */
package com.wellatro.news.util.fetchnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;

import com.wellatro.news.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account framework finds the keep-alive account's authenticator by its action and binds it:
 * GenericAccountService declares the account type the keep-alive sync adds, and answers the
 * binding with an authenticator that keeps no credentials (an auth token is refused as unsupported).
 */
@RunWith(RobolectricTestRunner.class)
public class GenericAccountServiceTest {
    @Test
    public void theFrameworkBindsTheKeepAliveAuthenticator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        // Limiting the query to this package keeps other apps' authenticators out of the count.
        bind.setPackage(app.getPackageName());
        // GET_META_DATA makes the resolved service info carry the meta-data the XML is loaded
        // from.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(GenericAccountService.class.getName(), found.get(0).serviceInfo.name);
        XmlResourceParser xml = found.get(0).serviceInfo.loadXmlMetaData(app.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
        // Advances to the first start tag, the element whose attributes are read next.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals(GenericAccountService.GetAccount(app).type,
                app.getString(xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "accountType", 0)));
        assertEquals(app.getString(R.string.account_type), GenericAccountService.GetAccount(app).type);

        // the caller is the account framework, which holds the permission the authenticator asks for
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IBinder binder = Robolectric.buildService(GenericAccountService.class, bind).create().get().onBind(bind);
        // Holds the error code the callback reports. It stays 0 if onError is never called, which
        // fails the final check.
        int[] error = {0};
        IAccountAuthenticator.Stub.asInterface(binder).getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                error[0] = errorCode;
            }
        }, GenericAccountService.GetAccount(app), "token", new Bundle());
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, error[0]);
    }
}
