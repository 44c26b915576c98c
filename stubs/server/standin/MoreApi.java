/* Part of the HTTP stand-in (see ApiServer): the more tab. */
package standin;

class MoreApi {

	static void register(final ApiServer s) {
	}
}
