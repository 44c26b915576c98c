/* Part of the HTTP stand-in (see ApiServer): IM chat (file upload, HTTP chat history). */
package standin;

class ChatApi {

	static void register(final ApiServer s) {
	}
}
