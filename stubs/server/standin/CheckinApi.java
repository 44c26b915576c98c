/* Part of the HTTP stand-in (see ApiServer): attendance and warnings. */
package standin;

class CheckinApi {

	static void register(final ApiServer s) {
	}
}
