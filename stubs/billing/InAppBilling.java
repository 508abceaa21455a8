/*
 * Stand-in for the app store's in-app billing service, which cannot be reached here. It always
 * answers unpaid; only a test's own call to answerPaidForTest makes it answer paid.
 */
package billing;

public class InAppBilling {

	private boolean paid = false;

	/** For tests only: from this call on, purchases answer paid. */
	public void answerPaidForTest() {
		paid = true;
	}

	/** Buys the product and answers whether it is paid for. */
	public boolean purchase(String productId) {
		return paid;
	}
}
