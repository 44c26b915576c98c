/* Part of the HTTP stand-in (see ApiServer): orders and coupons. */
package standin;

class OrderApi {

	static void register(final ApiServer s) {
	}
}
