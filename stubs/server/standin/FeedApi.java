/* Part of the HTTP stand-in (see ApiServer): home tab and baby circle. */
package standin;

class FeedApi {

	static void register(final ApiServer s) {
	}
}
