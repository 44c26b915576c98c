/*
 * Builds the request bodies the client sends to its server, with one static factory per call that
 * turns its arguments into either an AjaxParams bundle (for requests that carry image streams) or
 * a UTF-8 URL-encoded form HttpEntity. Most factories fill a map of field names to string values
 * and pass it to one of the two toFormEntity overloads. TreeMap-based builders emit fields in
 * sorted key order, while HashMap order is unspecified. Several builders add a sign field computed
 * by SignUtils over the fields already present, and others replace all fields with one
 * AES-encrypted, hex-encoded data field via encryptToDataMap. Each HttpEntity builder catches
 * failures and returns null instead of throwing, so callers must handle a null entity.
 */
package com.zentezo.safeschool.config;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.model.UploadImageManager;
import com.zentezo.safeschool.utils.CryptoUtils;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.SignUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.obnolio.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * All methods are static, so callers use the builders directly without creating an instance.
 */
public class ApiRequestBuilder {

	protected static String hashKey = "HASH_KEY_PLACEHOLDER";
	protected static String digestKey = "DIGEST_KEY_PLACEHOLDER";

	/**
	 * Sends the school and camera IDs as AES-encrypted, hex-encoded JSON text under data, with the
	 * raw image under image. The IDs are appended without quotes, so they must be numeric text for
	 * the JSON to be valid. For example, schoolId "12" and cameraId "7" give
	 * {"schoolId":12,"cameraId":7} before encryption.
	 */
	public static AjaxParams buildImageUploadParams(String schoolId,
			String cameraId, byte[] bytes) {
		StringBuilder data = new StringBuilder();
		data.append("{\"schoolId\":").append(schoolId).append(",")
				.append("\"cameraId\":").append(cameraId).append("}");
		AjaxParams params = new AjaxParams();
		byte[] result = CryptoUtils.aesEncrypt(data.toString(),
				"AES_KEY_PLACEHOLDER");
		params.put("data", CryptoUtils.toHexString(result));
		params.put("serverVersion", "1");
		// ByteArrayInputStream reads the caller's array without copying it, so the bytes must stay
		// unchanged until the request has actually been sent.
		params.put("image", new ByteArrayInputStream(bytes));
		return params;
	}

	// 多文件上传
	public static AjaxParams buildMultiImageParams(String userId,
			byte[][] imgByte, String[] imgs, String ticket,
			UploadImageManager imgmanager) {
		// imgByte must not be null, because its length is read directly in the loop and a null
		// array throws NullPointerException. Each element becomes a stream field named image plus
		// its index, so three images give image0, image1 and image2.
		AjaxParams params = new AjaxParams();
		GlobalContext.getInstance();
		if (imgmanager == null) {
			UploadImageManager.getInstance();
		}
		params.put("userId", userId);
		for (int i = 0; i < imgByte.length; i++) {
			params.put("image" + i, new ByteArrayInputStream(imgByte[i]));

		}
		params.put("ticket", ticket);
		Logger.log("发送图片的参数", userId + "---" + imgs.length + "--" + imgs);
		return params;
	}

	/**
	 * Puts the recipe text fields into the bundle exactly as given. Unlike the multi-image
	 * builder, a null imgByte is allowed: the recipe fields and ticket are then sent with no image
	 * parts.
	 */
	public static AjaxParams buildRecipeParams(String userId,
			byte[][] imgByte, String[] imgs, String ticket,  String recipesId,
			String date, String breakfast, String breakfastSnack, String lunch,
			String lunchSnack, String supper, String supperSnack, String id) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("recipesId", recipesId);
		params.put("date", date);
		params.put("breakfast", breakfast);
		params.put("breakfastSnack", breakfastSnack);
		params.put("lunch", lunch);
		params.put("lunchSnack", lunchSnack);
		params.put("supper", supper);
		params.put("supperSnack", supperSnack);
		params.put("id", id);
		if (imgByte != null) {
			// Image fields are numbered from zero in array order, so the server sees image0 for
			// the first byte array, image1 for the second, and so on.
			for (int i = 0; i < imgByte.length; i++) {
				params.put("image" + i, new ByteArrayInputStream(imgByte[i]));
			}
		}
		params.put("ticket", ticket);
		return params;
	}

	/**
	 * 空参数请求
	 */
	public static HttpEntity buildEmptyEntity() {
		// An empty TreeMap produces a form entity with an empty body. The TreeMap overload of
		// toFormEntity is chosen by the declared type of this variable.
		TreeMap<String, String> params = new TreeMap<String, String>();

		HttpEntity entity = null;
		try {
			entity = toFormEntity(params);
		} catch (Exception e) {
			// On failure the stack trace is printed and null is returned, so the caller receives
			// no entity rather than an exception.
			e.printStackTrace();
		}
		return entity;
	}

	public static HttpEntity buildTypeTicketEntity(int type, String ticket) {

		HashMap<String, String> params = new HashMap<String, String>();

		HttpEntity entity = null;
		try {
			// type becomes its decimal text through string concatenation, so 3 is sent as "3".
			params.put("type", type + "");
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Builds a signed request. The TreeMap holds only teacherid when SignUtils.signParams runs, so
	 * the signature covers that field alone. sign is added afterwards, and then both fields go
	 * into the form. Any exception, including one raised while signing, leads to a null result.
	 */
	public static HttpEntity buildTeacherSignEntity(long teacherid) {
		TreeMap<String, String> params = new TreeMap<String, String>();

		HttpEntity entity = null;
		try {
			params.put("teacherid", teacherid + "");
			// Every signed builder in this class passes the same key string and the value 128 to
			// signParams, so changing either here without the others would make signatures differ
			// between calls.
			String sign = SignUtils.signParams(params, "SIGN_KEY_PLACEHOLDER", 128);
			params.put("sign", sign);

			entity = toFormEntity(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	//获取公告列表
	public static HttpEntity buildNoticeListEntity(long userId, int pageSize, int sendOrRecv, int messageType,
			long messageId,int optType) {

		HashMap<String, String> params = new HashMap<String, String>();

		HttpEntity entity = null;
		// Any exception in this block is swallowed without a log or stack trace, and the method
		// then returns null.
		try {
			params.put("userId", String.valueOf(userId));
			params.put("pageSize", String.valueOf(pageSize));
			params.put("sendOrRecv", String.valueOf(sendOrRecv));
			// messageType 1 is sent as "1". Any other value, such as 0 or 2, sends the fixed list
			// "31,32" instead of the number itself.
			if(messageType == 1){
				params.put("messageType", String.valueOf(messageType));
			} else{
				params.put("messageType","31,32");
			}
			params.put("messageId", String.valueOf(messageId));
			params.put("optType", String.valueOf(optType));
			
			Logger.log("getNoticeMessageList parms=" + params);
			entity = toFormEntity(params);
		} catch (Exception e) {
		}
		return entity;
	}
	
	//发送公告
		public static HttpEntity buildSendNoticeEntity(long userId, int messageType, String receiverIDs, String messageContent,
				int sendType, String time) {

			HashMap<String, String> params = new HashMap<String, String>();

			HttpEntity entity = null;
			try {
				// The long userId and the ints sendType and messageType are converted with
				// String.valueOf. receiverIDs, messageContent and time pass through unchanged.
				params.put("userId", String.valueOf(userId));
				params.put("receiverIDs", receiverIDs);
				params.put("messageContent", messageContent);
				params.put("sendType", String.valueOf(sendType));
				params.put("time", time);
				params.put("messageType", String.valueOf(messageType));
				Logger.log("sendNoticeMessage=" + params);
				entity = toFormEntity(params);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return entity;
		}
	
	public static HttpEntity buildFriendEntity(long  userId, long friendId) {

		HashMap<String, String> params = new HashMap<String, String>();

		HttpEntity entity = null;
		try {
			// Both IDs become decimal text through concatenation with an empty string; for
			// example, friendId 42 is sent as "42".
			params.put("userId", ""+userId);
			params.put("friendId", ""+friendId);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	public static HttpEntity buildTypedIdEntity(long  userId, long id, int type, String ticket) {

		HashMap<String, String> params = new HashMap<String, String>();

		HttpEntity entity = null;
		try {
			params.put("userId", ""+userId);
			params.put("type", ""+type);
			// The id argument goes under the key Id with an uppercase I. Form keys are
			// case-sensitive, so changing the spelling changes which field the server receives.
			params.put("Id", ""+id);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	public static HttpEntity buildTopicPreferEntity(long  userId, long topicId, String isPrefer, String ticket) {

		HashMap<String, String> params = new HashMap<String, String>();

		HttpEntity entity = null;
		try {
			params.put("userId", ""+userId);
			params.put("topicId", ""+topicId);
			// isPrefer is already a String and is sent exactly as passed, unlike the numeric IDs,
			// which are converted to text.
			params.put("isPrefer", isPrefer);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	public static HttpEntity buildTopicCommentEntity(long  userId, long topicId, String commentId, String content, String ticket) {

		HashMap<String, String> params = new HashMap<String, String>();

		HttpEntity entity = null;
		try {
			params.put("userId", ""+userId);
			params.put("topicId", ""+topicId);
			// commentId and content are strings passed through unchanged; only userId and topicId
			// are converted from long.
			params.put("commentId", commentId);
			params.put("content", content);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	public static HttpEntity buildTopicModeEntity(long  userId, String topicId, int mode, String ticket) {

		HashMap<String, String> params = new HashMap<String, String>();

		HttpEntity entity = null;
		try {
			params.put("userId", ""+userId);
			// Here topicId arrives as a String and is sent as given, while mode is converted from
			// int to decimal text.
			params.put("topicId", topicId);
			params.put("mode", ""+mode);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	public static HttpEntity buildPublishEntity(long  userId,String visiblePerson,String images_url,String text, String ticket) {

		HashMap<String, String> params = new HashMap<String, String>();

		HttpEntity entity = null;
		try {
			
			// images_url is logged and then sent as one form field exactly as the caller built it.
			Logger.log("传送的images_url", images_url);
			
			params.put("images_url", images_url);
			params.put("visiblePerson", visiblePerson);
			params.put("userId", ""+userId);
			Logger.log("text", text);
			params.put("text", text);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	/** 添加上下课时间
	 * @param userId 登录用用户ID
	 * @param schoolId 校区ID
	 * @return form entity
	 */
	public static HttpEntity buildScheduleTimeEntity(long userId, String schoolId,String am_start_time,String am_end_time,String pm_start_time,String pm_end_time) {
		// TreeMap sorts its keys, so the body lists am_end_time, am_start_time, pm_end, pm_start,
		// schoolId and userId in that order.
		TreeMap<String, String> params = new TreeMap<String, String>();

		HttpEntity entity = null;
		try {
			params.put("userId",String.valueOf(userId));
			params.put("schoolId",schoolId);
			params.put("am_start_time", am_start_time);
			params.put("am_end_time", am_end_time);
			params.put("pm_start", pm_start_time);
			params.put("pm_end", pm_end_time);
            Logger.trace("data map = " + params);
            entity = toFormEntity(params);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	/** 根据校区拿到schooltime
	 * @param schoolId 校区ID
	 * @return form entity
	 */
	public static HttpEntity buildSchoolEntity(String schoolId) {
		TreeMap<String, String> params = new TreeMap<String, String>();
        HttpEntity entity = null;
		try {
			
			// A TreeMap accepts a null value (only null keys are rejected), so a null schoolId
			// still reaches toFormEntity as a value.
			params.put("schoolId",schoolId);
            Logger.trace("data map = " + params);
            entity = toFormEntity(params);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
    /** 根据id查询首页活动列表 & 食谱列表
     * @param userId 登录用用户ID
     * @param pageSize 分页：每页条数
     * @return form entity
     */
    public static HttpEntity buildPagedListEntity(String userId, int type,int pageSize,int index,String ticket) {
    	HashMap<String, String> params = new HashMap<String, String>();
    	HttpEntity entity = null;
		try {
			params.put("userId",userId);
			// type, pageSize and index are converted to decimal text, and index is sent under the
			// key pageIndex.
			params.put("type", type+"");
			params.put("pageSize", pageSize+"");
			 params.put("pageIndex", index+"");
			params.put("ticket",ticket);
			entity = toFormEntity(params);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
    /**食谱
     * @param userId 登录用用户ID
     * @param roleType 角色类型
     * @return form entity
     */
    public static HttpEntity buildRecipesEntity(String userId,int roleType,String cityId,String date,int type,String ticket) {
    	HashMap<String, String> params = new HashMap<String, String>();
    	HttpEntity entity = null;
		try {
			params.put("userId",userId);
			params.put("roleType", roleType+"");
			// The cityId argument is sent under the key gradeName.
			params.put("gradeName",cityId);
			 // year is added only when date is non-null, and week only when type is non-zero. With
			 // date null and type 0, the form carries just userId, roleType, gradeName and ticket.
			 if(date != null)
			 params.put("year",date);
			 if(type!=0)
			 params.put("week",type+"");
			 params.put("ticket",ticket);
			 // 日志中不输出 ticket
			 HashMap<String, String> logged = new HashMap<String, String>(params);
			 logged.remove("ticket");
			 Logger.log("getRecipes=" + logged);
			entity = toFormEntity(params);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
    
    /** 发送短信
     * @param mobile 手机号码
     * @return form entity
     */
    public static HttpEntity buildMobileEntity(String mobile, String vcode) {
        HashMap<String, String> params = new HashMap<String, String>();

        HttpEntity entity = null;
        try {
            // Only mobile is placed in the form, so the body has exactly one field.
            params.put("mobile", mobile);
            entity = toFormEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }
    /** 发送短信 验证验证码
     * @param mobile 手机号码
     * @return form entity
     */
    public static HttpEntity buildMobileTicketEntity(String mobile, String ticket,int vcode) {
    	HashMap<String, String> params = new HashMap<String, String>();
    	
    	HttpEntity entity = null;
    	try {
    		params.put("mobile", mobile);
    		params.put("ticket", ticket);
    		// The int argument is sent under appType as decimal text; for example, 2 becomes "2".
    		params.put("appType",vcode+"");
    		entity = toFormEntity(params);
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	return entity;
    }
    /**
     * Sends the same five fields as buildSignedVersionEntity, but as plain form fields rather than
     * one encrypted data field.
     */
    public static HttpEntity buildVersionEntity(String ticket,String userId,int userRole,String schoolID,String cameraID,String version) {
        HashMap<String, String> params = new HashMap<String, String>();

        HttpEntity entity = null;
        try {
        	params.put("ticket", ticket);
        	params.put("userId", userId);
        	params.put("userRole", userRole+"");
        	params.put("schoolId", schoolID);
        	params.put("version",version);
            entity = toFormEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }
	
	/** 优惠码校验
	 * @return form entity
	 */
	public static HttpEntity buildCouponEntity(String userId, String ticket,int userRole,String userName,String code,String couponId,String autorenew) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			// userRole is sent under the key channel, converted to decimal text.
			params.put("channel", userRole+"");
			params.put("userId", userId);
			params.put("userName", userName);
			params.put("code", code);
			params.put("ticket", ticket);
			params.put("couponId", couponId);
			params.put("autorenew", autorenew);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
    

	/** 验证码检验
	 * @param vcode 验证码
	 * @return form entity
	 */
	public static HttpEntity buildVerifyCodeEntity(String mobile, String verifycode,String vcode) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			// The form holds exactly two fields, mobile and verifycode, both passed through as
			// given.
			params.put("mobile", mobile);
			params.put("verifycode", verifycode);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/** 用户登录
	 * @param mobile 字符串形式的账号
	 * @param password 哈希加密的密码
	 * @return form entity
	 */
	public static HttpEntity buildLoginEntity(String mobile, String password, String vcode,String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			// mobile and password are each AES-encrypted with the same key string and hex-encoded
			// before going into the form. vcode and code are sent as plain text. The caller passes
			// the password unencrypted, and this method performs the encryption.
			params.put("mobile", CryptoUtils.toHexString(CryptoUtils.aesEncrypt(mobile,"AES_KEY_PLACEHOLDER")));
			// 使用密码进行加密处理
			String passwd = CryptoUtils.toHexString(CryptoUtils.aesEncrypt(password,
					"AES_KEY_PLACEHOLDER"));
			params.put("password", passwd);
			params.put("vcode", vcode);
			params.put("code",code);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/** 发送信息请求
	 * @param userId 登录的用户id
	 * @param tusers 目标用户群
	 * @param time 稍后发送的时间
	 * @param messageContent 信息内容
	 * @return form entity
	 */
	public static HttpEntity buildMessageEntity(String userId, String type, String tusers,
			String messageContent, int sendType, String time) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {

			params.put("userId", userId);
			params.put("tusers", tusers);
			// sendType becomes decimal text. type is already a String, so concatenating an empty
			// string leaves it unchanged, except that a null type turns into the text "null".
			params.put("sendType", sendType+"");
			params.put("time", time);
			params.put("messageContent", messageContent);
			params.put("type", type+"");
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/** 班级成员月考勤统计
	 * @param userId 登录的用户id
	 * @return form entity
	 */
	public static HttpEntity buildGradeMonthEntity(String userId, String year, String month,String gradeName,String ticket) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			// The five fields are inserted into a HashMap, so their order in the encoded body does
			// not follow this insertion order.
			params.put("gradeName", gradeName);
			params.put("userId", userId);
			params.put("year", year);
			params.put("month", month);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	
	
	/** 一键考勤
	 * @param userId 用户id
	 * @return form entity
	 */
	public static HttpEntity buildAttendanceSignEntity(String userId, boolean typeStudent, String date) {
		
		TreeMap<String, String> params = new TreeMap<String, String>();

		HttpEntity entity = null;
		try {
			
			// typeStudent decides the key: true sends the ID as studentid and false sends it as
			// parentid. Exactly one of the two is present, and it is signed together with date.
			if(typeStudent) {
				// 学生考勤
				params.put("studentid", userId);
			} else {
				// 家长考勤
				params.put("parentid", userId);
			}
			params.put("date", date);
            // sign is computed before it is put into the map, so it covers only the ID field and
            // date. The sorted TreeMap then places sign after date in the body.
            String sign = SignUtils.signParams(params, "SIGN_KEY_PLACEHOLDER", 128);
            params.put("sign", sign);
			entity = toFormEntity(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Copies each entry into a name-value pair in the map's iteration order, which HashMap leaves
	 * unspecified, and encodes the pairs as application/x-www-form-urlencoded using UTF-8. Every
	 * Java platform must support UTF-8, so the declared UnsupportedEncodingException is not
	 * expected in practice.
	 */
	public static HttpEntity toFormEntity(HashMap<String, String> params) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			parameters.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue()));
		}
		return new UrlEncodedFormEntity(parameters, "UTF-8");
	}

	/**
	 * Performs the same conversion as the HashMap overload, but TreeMap iterates in ascending key
	 * order, so fields appear sorted. For example, the keys date and classid come out as classid
	 * then date. Builders select this overload simply by declaring a TreeMap.
	 */
	public static HttpEntity toFormEntity(TreeMap<String, String> params) throws UnsupportedEncodingException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			parameters.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue()));
		}
		return new UrlEncodedFormEntity(parameters, "UTF-8");
	}
	
	
	/**
	 * Writes the map as a flat JSON-style object with every value quoted, AES-encrypts that text
	 * and hex-encodes the result, then returns a new map whose only entry is data. For example,
	 * {ticket=t1, userId=9} becomes {"ticket":"t1","userId":"9"} before encryption, with pairs in
	 * HashMap order.
	 */
	private static HashMap<String, String> encryptToDataMap(HashMap<String, String> map) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("{");
		Iterator<String> iterator = map.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			String value = map.get(key);
			// Values are appended as they are. StringBuilder writes a null value as the text null,
			// so it appears as "null" inside the quotes.
			buffer.append("\"").append(key).append("\":").append("\"").append(value).append("\"");
			
			// A comma is written only when another key follows, so the last pair has no trailing
			// comma, and an empty map gives {}.
			if(iterator.hasNext()) {
				buffer.append(",");
			}
		}
		buffer.append("}");
		
		byte[] result = CryptoUtils.aesEncrypt(buffer.toString(),
				"AES_KEY_PLACEHOLDER");

		String encryptJson = CryptoUtils.toHexString(result);
		
		Logger.trace("encryptJson = " + encryptJson);
		// The plain fields are not copied into the result, so only the encrypted form leaves this
		// method. Callers add any plain-text extras, such as serverVersion, afterwards.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("data", encryptJson);

		return dataMap;
	}

	public static HttpEntity buildUserTicketEntity(String userId, String ticket) {
		HashMap<String, String> params = new HashMap<String, String>();

		HttpEntity entity = null;
		try {

			// The two fields go into a HashMap, so their order in the encoded body is unspecified.
			params.put("userId", userId);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

    /**
     * Uses the same fields as buildVersionEntity, but wraps them through encryptToDataMap, so the
     * form has exactly two fields: data and serverVersion "1".
     */
    public static HttpEntity buildSignedVersionEntity(String ticket,String userId,int userRole,String schoolID,String cameraID,String version){
        HttpEntity entity = null;
        try {
        	HashMap<String,String> data = new HashMap<String,String>();
        	data.put("ticket", ticket);
        	data.put("userId", userId);
        	data.put("userRole", userRole+"");
        	data.put("schoolId", schoolID);
        	data.put("version",version);
        	
        	HashMap<String, String> dataMap = encryptToDataMap(data);
        	// serverVersion is put after encryption, so it travels as a readable form field beside
        	// the encrypted data.
        	dataMap.put("serverVersion", "1");
        	
            entity = toFormEntity(dataMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }
	
	public static HttpEntity buildArticleEntity(String userId, String articleId,String ticket) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			
			// All three arguments are strings placed in the form unchanged.
			params.put("userId", userId);
			params.put("articleId", articleId);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
    /**
     * sendRecv is sent under the lowercase key sendrecv, and page and pageSize are passed as text
     * that the caller has already formatted.
     */
    public static HttpEntity buildSendRecvPageEntity(String userId,String page,String pageSize, String sendRecv) {
        HashMap<String, String> params = new HashMap<String, String>();

        HttpEntity entity = null;
        try {
                params.put("userId", userId);
                params.put("page", page);
                params.put("pageSize", pageSize);
                params.put("sendrecv", sendRecv);
                entity = toFormEntity(params);
        } catch (Exception e) {
        }
        return entity;
    }


	public static HttpEntity buildAttendanceList(String classId, String userId, String date,String localLastTime, String ticket) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("classId", classId);
			params.put("userId", userId);
			params.put("date", date);
			// localLastTime is passed through as a string in whatever format the caller supplies.
			params.put("localLastTime", localLastTime);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	public static HttpEntity buildClassOfTeacher(String userId, String ticket) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("userId", userId);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	public static HttpEntity buildRoleSchoolEntity(String userId, String roleId, String schoolId) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("userId", userId);
			// roleId and schoolId are strings sent unchanged alongside userId.
			params.put("roleId", roleId);
			params.put("schoolId", schoolId);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	
	public static HttpEntity buildClassDayEntity(String userId, String classId, String date, String ticket) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("userId", userId);
			params.put("classId", classId);
			params.put("date", date);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Arguments are placed under different wire names: schoolId under id, username under name,
	 * phone under number, address under content and remarks under type. The TreeMap then sorts
	 * these keys in the body.
	 */
	public static HttpEntity buildRecordEntity(String schoolId, String username, String phone,String address,
			String remarks) {

        TreeMap<String,String> params = new TreeMap<String,String>();

        HttpEntity entity = null;
        try {
                params.put("id", schoolId);
                params.put("name", username);
                params.put("number", phone);
                params.put("content", address);
                params.put("type", remarks);
            	Logger.trace("data map = " + params);
                entity = toFormEntity(params);
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        return entity;
	}

	public static HttpEntity buildKidsOfParent(String userId, String ticket) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("userId", userId);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	public static HttpEntity buildAttendanceClass(String grade, String userId, String ticket) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("grade", grade);
			params.put("userId", userId);
			params.put("ticket", ticket);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	
	public static HttpEntity buildFeedbackEntity(String type, String userId, String ticket,String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("userId", userId);
			params.put("ticket", ticket);
			params.put("feedback", content);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Uses the same encrypted wrapping as buildSignedVersionEntity. Here userRole is already text,
	 * and cameraId is included inside the encrypted data.
	 */
	public static HttpEntity buildCameraSignedEntity(String ticket,String userId,String schoolID,String userRole,String cameraID) {
        HttpEntity entity = null;
        try {
        	HashMap<String,String> data = new HashMap<String,String>();
        	data.put("ticket", ticket);
        	data.put("userId", userId);
        	data.put("schoolId", schoolID);
        	data.put("userRole", userRole);
        	data.put("cameraId", cameraID);
        	
        	HashMap<String, String> dataMap = encryptToDataMap(data);
        	dataMap.put("serverVersion", "1");
        	
            entity = toFormEntity(dataMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }
    

    public static HttpEntity buildUserSessionEntity(String ticket, String username) {
        HashMap<String, String> params = new HashMap<String, String>();

        HttpEntity entity = null;
        try {
        	params.put("ticket", ticket);
        	// The username argument is sent under the key userId.
        	params.put("userId", username);
        	entity = toFormEntity(params);
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        return entity;
    }
    
    public static HttpEntity buildKidCheckInOfMonth(String schoolId, String classId,  String ticket) {
        HashMap<String, String> params = new HashMap<String, String>();

        HttpEntity entity = null;
        try {
                Logger.log("孩子请求", schoolId + "--" + classId);
        		// schoolId is sent under kidId and classId under date, after both values are
        		// logged together.
        		params.put("kidId", schoolId);
                params.put("date", classId);
                params.put("ticket", ticket);
                entity = toFormEntity(params);
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        return entity;
    }
	
    public static HttpEntity buildUserLoginEntity(String ticket, String userId) {
        HashMap<String, String> params = new HashMap<String, String>();

        HttpEntity entity = null;
        try {
                // The fields are the same as buildUserSessionEntity, with the arguments in the
                // opposite order: ticket first, then userId.
                params.put("userId", userId);
                params.put("ticket", ticket);
                entity = toFormEntity(params);
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        return entity;
    }
	
	
	
    public static HttpEntity buildSchoolUserEntity(String ticket,String schoolId,String userId) {
        HashMap<String, String> params = new HashMap<String, String>();

        HttpEntity entity = null;
        try {
        	// All three strings go into a HashMap, so their order in the body is unspecified.
        	params.put("ticket", ticket);
        	params.put("schoolId", schoolId);
        	params.put("userId", userId);
        	entity = toFormEntity(params);
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        return entity;
    }
	
	
	public static HttpEntity buildCityEntity(String ticket, String cityid) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("ticket", ticket);
			// cityid is lowercase on the wire, and the server receives exactly this key.
			params.put("cityid", cityid);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	public static HttpEntity buildWarningEntity(String ticket, String userId, String warningid) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("ticket", ticket);
			params.put("userId", userId);
			// warningid is sent under the key warnId.
			params.put("warnId", warningid);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	
	public static HttpEntity buildUserKeyEntity(String ticket, String userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("ticket", ticket);
			params.put("userId", userId);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	public static HttpEntity buildCouponUserEntity(String ticket, String userId, String couponId) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("ticket", ticket);
			params.put("userId", userId);
			// couponId is added alongside ticket and userId as plain text.
			params.put("couponId", couponId);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	//签到
	public static HttpEntity buildClassSignEntity(String classId, String date) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		HttpEntity entity = null;
		try {
			// Signed over classid and date only, because sign is added after signParams returns.
			params.put("classid", classId);
			params.put("date", date);
            String sign = SignUtils.signParams(params, "SIGN_KEY_PLACEHOLDER", 128);
            params.put("sign", sign);
            entity = toFormEntity(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	//用户签到
	public static HttpEntity buildUserSignEntity(String userId, String date) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		HttpEntity entity = null;
		try {
			// Follows the same signing pattern with userid and date. The TreeMap orders them date
			// then userid, and sign lands between them in the sorted body.
			params.put("userid", userId);
			params.put("date", date);
            String sign = SignUtils.signParams(params, "SIGN_KEY_PLACEHOLDER", 128);
            params.put("sign", sign);
            entity = toFormEntity(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	public static HttpEntity buildTeacherDateEntity(String teacherId, String date) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		HttpEntity entity = null;
		try {
			params.put("teacherid", teacherId);
			// When date is null it is left out entirely, so both the signature and the form cover
			// teacherid alone.
			if(date != null) {
				params.put("date", date);
			}
            String sign = SignUtils.signParams(params, "SIGN_KEY_PLACEHOLDER", 128);
            params.put("sign", sign);

            entity = toFormEntity(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	public static HttpEntity buildTicketUserEntity(String ticket, String userId) {
		HashMap<String, String> params = new HashMap<String, String>();

		HttpEntity entity = null;
		try {

			// Builds the same two fields as buildUserKeyEntity, placed in a HashMap with
			// unspecified body order.
			params.put("ticket", ticket);
			params.put("userId", userId);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	public static HttpEntity buildUserVersionEntity(String userId, String version) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			
			params.put("userId", userId);
			// version is sent as the string given, with no conversion.
			params.put("version", version);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	public static HttpEntity buildMobileVerifyEntity(String phone, String verifyCode) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		HttpEntity entity = null;
		try {
			
			// phone is sent under mobile and verifyCode under vcode.
			params.put("mobile", phone);
			params.put("vcode", verifyCode);
			entity = toFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}	
}
