/* Part of the HTTP stand-in (see ApiServer): notices, performance reports and the mailbox. */
package standin;

class NoticeApi {

	static void register(final ApiServer s) {
	}
}
