/*
 * Tracks purchases from the Play Billing client and records in the app's SharedPreferences, under
 * "subscribed", whether an "adfree" product is owned. The constructor builds the client with this
 * object as its purchase callback and starts setup; when setup answers 0 the manager is marked
 * connected, the listener is told, and queryPurchases2 runs. Queries and purchase flows go through
 * runWhenConnected, which runs them at once or starts setup again and runs them after a 0
 * response. Queried and pushed purchase results both end in a(int, List), which records each
 * purchase and hands the accumulated list to the listener.
 */
package bnn.note;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements com.android.billingclient.api.f {

    /** The billing client, which connects, queries, and communicates with the Play Billing service. */
    private com.android.billingclient.api.b_2 billingClient;

    /** Receives the setup and purchase updates. */
    private final BillingListener listener;

    /**
     * Set true only when the startSetup callback gets response 0, and false again in its b()
     * callback; runWhenConnected reads it to decide whether setup must be started again.
     */
    private boolean connected = false;

    /**
     * Holds the response code of the latest setup callback, stored whether or not it was 0, and
     * written after the runnable has already run.
     */
    private int setupResultCode;

    /**
     * Accumulates every purchase passed through handlePurchase; handleQueryResult clears it before
     * adding a fresh query result, while purchases reported to a(int, List) directly are appended
     * to what is already there.
     */
    private final List<com.android.billingclient.api.e> purchases = new ArrayList<>();

    /**
     * Serves both as the Context for preference access and as the Activity handed to the purchase
     * flow.
     */
    private final Activity activity;

    /**
     * Listener to the updates that happen when the billing setup has finished or the purchases
     * list was updated
     */
    public interface BillingListener {

        /**
         * Called from the constructor's setup task, so only when the first setup answers 0, and
         * before the first purchase query starts.
         */
        void onSetupFinished();

        /**
         * Receives the manager's own purchases list, not a copy, after each successful result in
         * a(int, List).
         */
        void onPurchasesLoaded(List<com.android.billingclient.api.e> purchases);
    }

    public BillingManager(final Activity activity, BillingListener listener) {
        Log.d("BillingManager", "Creating Billing client.");
        this.activity = activity;
        this.listener = listener;
        com.android.billingclient.api.b_2.b_3 billingClientBuilder = com.android.billingclient.api.b_2.c(activity);
        billingClientBuilder.b(this);
        billingClient = billingClientBuilder.a();

        Log.d("BillingManager", "Starting setup.");

        // Start setup. This is asynchronous and the runnable is executed once setup completes.
        // New purchases are reported through the a(int, List) callback.
        startSetup(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished();
                Log.d("BillingManager", "Setup successful. Querying inventory.");
                // At this point connected is already true, so queryPurchases2 runs its query at
                // once instead of starting another setup.
                queryPurchases2();
            }
        });
    }

    /**
     * When not connected, the task is handed to a new setup and runs only if that setup answers 0,
     * so a failed setup drops it without notice.
     */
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
    private void handlePurchase(com.android.billingclient.api.e purchase) {
        Log.d("BillingManager", "Got a verified purchase: " + purchase);

        // Every purchase overwrites the flag, so in a batch the value left is that of the last
        // purchase: for the order [adfree, other] it ends "N", for [other, adfree] it ends "Y".
        if (purchase.d().equals("adfree")) {
                // Mode 0 is Context.MODE_PRIVATE, and the file is named by the app_name string,
                // the same file queryPurchases2 writes the flag to.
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
    public void a(int responseCode, List<com.android.billingclient.api.e> purchases) {
        // 0 is taken as success and 1 as a cancelled flow, as the log messages state; any other
        // code is only logged and the listener is not called.
        if (responseCode == 0) {
            for (com.android.billingclient.api.e purchase : purchases) {
                handlePurchase(purchase);
            }
            // The listener gets the whole accumulated list, not only the purchases from this call.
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
    public void launchPurchase(final String sku, final String developerPayload) {
        // Passes null for the old SKUs, so the log line in launchPurchaseFlow reports false for
        // replacement.
        launchPurchaseFlow(sku, null, developerPayload);
    }
    /**
     * The parameters are built and the flow launched inside runWhenConnected, so when disconnected
     * the launch waits for a fresh setup and is dropped if that setup fails.
     */
    public void launchPurchaseFlow(final String sku, final ArrayList<String> oldSkus, final String developerPayload) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // This kicks off the billing flow. When it's complete,
                // a(int, List) is called by the Billing Library.
                Log.d("BillingManager","Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                com.android.billingclient.api.d.b_2 paramsBuilder = com.android.billingclient.api.d.p();
                paramsBuilder.c(sku);
                paramsBuilder.d(developerPayload);
                paramsBuilder.b(oldSkus);
                com.android.billingclient.api.d params = paramsBuilder.a();
                billingClient.b(activity, params);
            }
        });
    }

    private void handleQueryResult(com.android.billingclient.api.e.a_2 result) {
        // On a nonzero b() value the method returns before clearing, so the purchases list and the
        // listener keep their previous state.
        if (billingClient == null || result.b() != 0) {
            Log.w("BillingManager", "Billing client was null or result code (" + result.b()
                    + ") was bad - quitting");
            return;
        }

        Log.d("BillingManager", "Query inventory was successful.");

        // Update the purchases inventory with the new list of purchases
        purchases.clear();
        // Clearing first makes the list mirror this query instead of growing with each requery;
        // the result is then fed through a(int, List) with code 0 so each purchase passes through
        // handlePurchase and the listener is notified.
        a(0, result.a());
    }

    /**
     * Queries the billing client for subscriptions support.
     *
     * @return false if an error occurs.
     */
    public boolean areSubscriptionsSupported2() {
        // Only a 0 answer counts as supported; any other value is logged and gives false, which
        // makes queryPurchases2 skip the subscription query.
        int responseCode = billingClient.a("subscriptions");
        if (responseCode != 0) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Query in-app purchases and subscriptions and handle the results
     */
    public void queryPurchases2 () {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {

                // Start time for both elapsed-time log lines; the second one covers the in-app and
                // the subscription query together.
                long time = System.currentTimeMillis();
                com.android.billingclient.api.e.a_2 purchasesResult = billingClient
                        .d("inapp");
                Log.i("BillingManager", "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported2()) {
                    com.android.billingclient.api.e.a_2 subscriptionResult
                            = billingClient.d("subs");
                    Log.i("BillingManager", "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    Log.i("BillingManager", "Querying subscriptions result code: "
                            + subscriptionResult.b()
                            + " res: " + subscriptionResult.a().size());

                    if (subscriptionResult.b() == 0) {
                        // Subscriptions are appended into the in-app result's own list, so
                        // handleQueryResult below processes both kinds together; this happens only
                        // when the subscription query returns 0.
                        purchasesResult.a().addAll(subscriptionResult.a());
                        if (subscriptionResult.a().size() > 0) {
                            // Only the first subscription decides the flag here, and an empty list
                            // gives "N"; handleQueryResult then rewrites the flag purchase by
                            // purchase, so the stored value follows the last entry of the combined
                            // list.
                            if (subscriptionResult.a().get(0).d().equals("adfree")) {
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
                } else if (purchasesResult.b() == 0) {
                    Log.i("BillingManager", "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w("BillingManager", "queryPurchases() got an error response code: "
                            + purchasesResult.b());
                }
                // Runs on every path, including after a subscription error, and itself returns
                // early when the in-app result's code is nonzero.
                handleQueryResult(purchasesResult);
            }
        };

        runWhenConnected(queryToExecute);
    }

    /**
     * Each call starts a new attempt with no check of connected; a null runnable is allowed and is
     * simply not run.
     */
    public void startSetup(final Runnable runnable) {
        billingClient.e(new com.android.billingclient.api.c_2() {
            @Override
            public void a(int responseCode) {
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
            public void b() {
                // Clearing the flag makes the next runWhenConnected call start setup again before
                // running its task.
                connected = false;
            }
        });
    }


}
