/*
 * startSetup binds to the Play Store billing service and, once connected, keeps the service
 * interface in mService. queryInventoryAsync later reads mService from a worker thread through
 * queryPurchases. Every outcome reaches the caller as an IabResult whose code is 0, the service's
 * own code, or BILLING_UNAVAILABLE. Only purchases whose data verifies against the public key
 * given to the constructor add their productId to the Inventory. Setup has to connect before a
 * query is useful: while unbound, a query reports the service as not connected. mAsyncInProgress
 * allows one inventory query at a time.
 */
package com.quarerix.cookierecipes.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds to the Play billing service (API 3) and lists the in-app purchases whose signatures verify
 * against the app's public key.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Any failure that the billing service did not answer itself: not bound, no binder, remote
     * error.
     */
    static final int BILLING_UNAVAILABLE = 3;

    Context mContext;
    String mSignatureBase64;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    boolean mAsyncInProgress = false;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Reports success once the service says in-app billing is supported, failure otherwise.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The listener can hear of failure from three places: a null binder here, onNullBinding,
        // or bindService refusing to bind below.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service returned no binder."));
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks whether API version 3 supports one-time "inapp" products; a
                    // RemoteException is folded into BILLING_UNAVAILABLE so the listener always
                    // receives a code.
                    response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
                } catch (RemoteException e) {
                    response = BILLING_UNAVAILABLE;
                }
                if (response == 0) {
                    listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
                } else {
                    listener.onIabSetupFinished(new IabResult(response, "Billing not supported: " + response));
                }
            }

            // Called instead of onServiceConnected on API 28+ when the service binds to null. No
            // @Override, so it also compiles against older SDKs.
            public void onNullBinding(ComponentName name) {
                listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service returned no binder."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later queries return "not connected" until the system reconnects; a reconnect
                // calls onServiceConnected again, which reassigns mService and reports to the
                // listener once more.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false, no connection callback will follow, so the failure is
        // reported here instead.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Reads the in-app purchases on a background thread and hands the result to the listener on
     * the main thread. querySkuDetails and moreSkus are accepted for the callers but not used.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The flag is cleared on the main thread just before the listener runs, so a new query
        // started from inside the listener is accepted.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Another inventory query is in progress.");
        }
        mAsyncInProgress = true;
        // Posting to the main looper makes the listener run on the UI thread, whichever thread
        // started the query.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                // The remote calls can block, hence the worker thread; inv is filled completely
                // here before being handed to the main thread.
                final IabResult result = queryPurchases(inv);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAsyncInProgress = false;
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    IabResult queryPurchases(Inventory inv) {
        Bundle ownedItems;
        try {
            if (mService == null) {
                return new IabResult(BILLING_UNAVAILABLE, "Billing service is not connected.");
            }
            // No continuation token is passed, so this requests the first batch of owned items.
            ownedItems = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            return new IabResult(BILLING_UNAVAILABLE, "Remote exception while querying purchases.");
        }
        if (ownedItems == null) {
            return new IabResult(BILLING_UNAVAILABLE, "No answer while querying purchases.");
        }
        // Bundle.getInt returns 0 when RESPONSE_CODE is absent, and that is read as success.
        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response != 0) {
            return new IabResult(response, "Error querying purchases: " + response);
        }
        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (purchaseDataList != null && signatureList != null) {
            // The two lists are paired by index, and entries past the shorter one are ignored; for
            // example, 3 data strings with 2 signatures check only the first 2.
            for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                // Unverified purchases are dropped silently, and the result stays successful even
                // when none verify.
                if (verifyPurchase(purchaseData, signatureList.get(i))) {
                    try {
                        inv.mPurchases.add(new JSONObject(purchaseData).getString("productId"));
                    } catch (JSONException e) {
                        // A purchase without a readable productId is left out.
                    }
                }
            }
        }
        return new IabResult(0, "Inventory refresh successful.");
    }

    /**
     * An empty key, a bad key or a bad signature means "not verified", never an exception.
     */
    boolean verifyPurchase(String signedData, String signatureBase64) {
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            // Decodes the key as an X.509-encoded RSA public key on every call, then checks a
            // SHA1withRSA signature over the UTF-8 bytes of the exact purchase JSON string.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signatureBase64, Base64.DEFAULT));
        } catch (Exception e) {
            // Bad base64, a bad key spec and a bad signature all end up here alike.
            return false;
        }
    }
}
