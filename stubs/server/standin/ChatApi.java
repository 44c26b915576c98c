/* Part of the HTTP stand-in (see ApiServer): IM chat (file upload, HTTP chat history). */
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

class ChatApi {

	static void register(final ApiServer s) {
		// the IM SDK's upload of voice and image files: type (image|voice) and file → the file's URL
		s.route("fileapi.school.example/app-file/upload/fileUpload", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				byte[] file = r.files.get("file");
				String type = r.get("type");
				Map<String, Object> m = new LinkedHashMap<>();
				if (file == null || !("image".equals(type) || "voice".equals(type))) {
					m.put("errCode", 1);
					m.put("errMsg", "上传失败");
					return Wire.GSON.toJson(m);
				}
				m.put("errCode", 0);
				m.put("errMsg", "");
				m.put("data", Collections.singletonMap("url", s.store(type + ("voice".equals(type) ? ".amr" : ".jpg"), file)));
				return Wire.GSON.toJson(m);
			}
		});
	}
}
