/*
 * Stand-in for the payment/billing service (not served by any package registry).
 * It answers unpaid. Only a test's own call to setPaid(true) makes it answer paid.
 */
package payment;

public class PayService {

	private static boolean paid = false;

	/** Pays the order with the chosen method; returns whether it was paid. */
	public static boolean pay(String orderId, String method) {
		return paid;
	}

	/** For tests only: what the next pay() calls answer. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}
}
