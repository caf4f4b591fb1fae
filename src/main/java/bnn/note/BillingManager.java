package bnn.note;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /** The billing client, which connects, queries, and communicates with the Play Billing service. */
    private BillingClient billingClient;

    /** Receives the setup and purchase updates. */
    private final BillingListener listener;

    private boolean connected = false;

    private int setupResultCode;

    private final List<Purchase> purchases = new ArrayList<>();

    private final Activity activity;

    /**
     * Listener to the updates that happen when the billing setup has finished or the purchases
     * list was updated
     */
    public interface BillingListener {

        void onSetupFinished();

        void onPurchasesLoaded(List<Purchase> purchases);
    }

    public BillingManager(final Activity activity, BillingListener listener) {
        Log.d("BillingManager", "Creating Billing client.");
        this.activity = activity;
        this.listener = listener;
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(activity);
        billingClientBuilder.setListener(this);
        billingClient = billingClientBuilder.build();

        Log.d("BillingManager", "Starting setup.");

        // Start setup. This is asynchronous and the runnable is executed once setup completes.
        // New purchases are reported through the onPurchasesUpdated(int, List) callback.
        startSetup(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished();
                Log.d("BillingManager", "Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }

    private void runWhenConnected(final Runnable executeWhenFinished) {
        if (connected) {
            executeWhenFinished.run();
        } else {
            startSetup(executeWhenFinished);
        }
    }

    /**
     * Stores whether the purchase unlocks the ad-free version and records the purchase
     */
    private void handlePurchase(Purchase purchase) {
        Log.d("BillingManager", "Got a verified purchase: " + purchase);

        if (purchase.getSku().equals("adfree")) {
                SharedPreferences prefsToken = getContext().getSharedPreferences(getContext().getResources().getString(R.string.app_name), 0);
                SharedPreferences.Editor prefsTokenEd = prefsToken.edit();
                prefsTokenEd.putString("subscribed", "Y");
                prefsTokenEd.commit();
        }
        else {
            SharedPreferences prefsToken = getContext().getSharedPreferences(getContext().getResources().getString(R.string.app_name), 0);
            SharedPreferences.Editor prefsTokenEd = prefsToken.edit();
            prefsTokenEd.putString("subscribed", "N");
            prefsTokenEd.commit();
        }
        purchases.add(purchase);
    }

    /**
     * Handle a result from updated purchases.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == 0) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            listener.onPurchasesLoaded(this.purchases);
        } else if (responseCode == 1) {
            Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void launchPurchase(final String sku, final String billingType) {
        launchPurchaseFlow(sku, null, billingType);
    }
    public void launchPurchaseFlow(final String sku, final ArrayList<String> oldSkus, final String billingType) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // This kicks off the billing flow. When it's complete,
                // onPurchasesUpdated(int, List) is called by the Billing Library.
                Log.d("BillingManager","Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
                paramsBuilder.setSku(sku);
                paramsBuilder.setType(billingType);
                paramsBuilder.setOldSkus(oldSkus);
                BillingFlowParams params = paramsBuilder.build();
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    private void handleQueryResult(Purchase.PurchasesResult result) {
        if (billingClient == null || result.getResponseCode() != 0) {
            Log.w("BillingManager", "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d("BillingManager", "Query inventory was successful.");

        // Update the purchases inventory with the new list of purchases
        purchases.clear();
        onPurchasesUpdated(0, result.getPurchasesList());
    }

    /**
     * Queries the billing client for subscriptions support.
     *
     * @return false if an error occurs.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = billingClient.isFeatureSupported("subscriptions");
        if (responseCode != 0) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Query in-app purchases and subscriptions and handle the results
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {

                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = billingClient
                        .queryPurchases("inapp");
                Log.i("BillingManager", "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = billingClient.queryPurchases("subs");
                    Log.i("BillingManager", "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    Log.i("BillingManager", "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + subscriptionResult.getPurchasesList().size());

                    if (subscriptionResult.getResponseCode() == 0) {
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                        if (subscriptionResult.getPurchasesList().size() > 0) {
                            if (subscriptionResult.getPurchasesList().get(0).getSku().equals("adfree")) {
                                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getResources().getString(R.string.app_name), 0);
                                SharedPreferences.Editor prefsedit = prefs.edit();
                                prefsedit.putString("subscribed", "Y");
                                prefsedit.commit();
                            } else {
                                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getResources().getString(R.string.app_name), 0);
                                SharedPreferences.Editor prefsedit = prefs.edit();
                                prefsedit.putString("subscribed", "N");
                                prefsedit.commit();
                            }
                        } else {
                            SharedPreferences prefs = getContext().getSharedPreferences(getContext().getResources().getString(R.string.app_name), 0);
                            SharedPreferences.Editor prefsedit = prefs.edit();
                            prefsedit.putString("subscribed", "N");
                            prefsedit.commit();
                        }
                    } else {
                        Log.e("BillingManager", "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == 0) {
                    Log.i("BillingManager", "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w("BillingManager", "queryPurchases() got an error response code: "
                            + purchasesResult.getResponseCode());
                }
                handleQueryResult(purchasesResult);
            }
        };

        runWhenConnected(queryToExecute);
    }

    public void startSetup(final Runnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d("BillingManager", "Setup finished. Response code: " + responseCode);

                if (responseCode == 0) {
                    connected = true;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                setupResultCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }


}
