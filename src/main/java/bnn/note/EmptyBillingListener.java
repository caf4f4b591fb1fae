/*
 * Lets a BillingManager be built where no caller needs its callbacks: setup completion does
 * nothing, and loaded purchases are iterated without any action.
 */
package bnn.note;

import java.util.List;

/**
 * Billing listener that ignores all updates.
 */
class EmptyBillingListener implements BillingManager.BillingListener {
	
	@Override
	public void onSetupFinished() {

	}
	
	@Override
	public void onPurchasesLoaded(List<com.android.billingclient.api.e> purchases) {
        for (com.android.billingclient.api.e purchase : purchases) {
        }
	}
}
