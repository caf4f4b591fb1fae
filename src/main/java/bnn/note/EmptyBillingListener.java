package bnn.note;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Billing listener that ignores all updates.
 */
class EmptyBillingListener implements BillingManager.BillingListener {
	
	@Override
	public void onSetupFinished() {

	}
	
	@Override
	public void onPurchasesLoaded(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
        }
	}
}
