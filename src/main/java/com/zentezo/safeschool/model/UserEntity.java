package com.zentezo.safeschool.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier of a user's profile. The shown code sets only the first four fields by
 * constructor; everything else is filled through setters or restored from a Parcel.
 */
public class UserEntity implements Parcelable{
	private long userId;
	private String userName;
	private int gender;
	private String mobile;
	private String className;
	private String classId;
	private String schoolId;
	private String schoolName;
	private String headImage;
	private int userRole;
	private String schoolnet;
	private String schoolpage;
	private String onlineVideoSchool;
	
	private String onlineVideoUser;
	private int videoType;
	/**
	 * Not written to the Parcel, so a copy rebuilt by CREATOR always has checked == false.
	 */
	public boolean checked;

	public UserEntity() {
		super();
	}
	
	/**
	 * gender, class, school, head image and the video fields stay at their defaults (null or 0)
	 * with this constructor.
	 */
	public UserEntity(long userId, String userName, String mobile, int userRole){
		this.userId = userId;
		this.userName = userName;
		this.mobile = mobile;
		this.userRole = userRole;
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors are carried in the Parcel.
		return 0;
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the gender
	 */
	public int getGender() {
		return gender;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return the classId
	 */
	public String getClassId() {
		return classId;
	}

	/**
	 * @return the schoolId
	 */
	public String getSchoolId() {
		return schoolId;
	}

	/**
	 * @return the schoolName
	 */
	public String getSchoolName() {
		return schoolName;
	}

	/**
	 * @return the headImage
	 */
	public String getHeadImage() {
		return headImage;
	}

	public int getuserRole() {
		return userRole;
	}

	// role 4 is the administrator
	public boolean isAdmin(){
		return userRole == 4;
	}

	/**
	 * @return the checked
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * @param schoolnet
	 *            the schoolnet to set
	 */
	public void setSchoolnet(String schoolnet) {
		this.schoolnet = schoolnet;
	}

	/**
	 * @return the schoolnet
	 */
	public String getSchoolnet() {
		return schoolnet;
	}

	/**
	 * @param schoolpage
	 *            the schoolpage to set
	 */
	public void setSchoolpage(String schoolpage) {
		this.schoolpage = schoolpage;
	}

	/**
	 * @return the schoolpage
	 */
	public String getSchoolpage() {
		return schoolpage;
	}

	public String getOnlineVideoUser() {
		return onlineVideoUser;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public String getOnlineVideoSchool() {
		return onlineVideoSchool;
	}

	public void setOnlineVideoSchool(String onlineVideoSchool) {
		this.onlineVideoSchool = onlineVideoSchool;
	}

	/**
	 * @param checked
	 *            the checked to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setuserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * @param mobile
	 *            the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @param className
	 *            the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @param classId
	 *            the classId to set
	 */
	public void setClassId(String classId) {
		this.classId = classId;
	}

	/**
	 * @param schoolId
	 *            the schoolId to set
	 */
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	/**
	 * @param schoolName
	 *            the schoolName to set
	 */
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	/**
	 * @param headImage
	 *            the headImage to set
	 */
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	/**
	 * @param userRole
	 *            the userRole to set
	 */
	public void setuserRole(int userRole) {
		this.userRole = userRole;
	}

	@Override
	public String toString() {
		// Omits the school page, school net and video fields, so two users may print the same
		// while differing in those.
		return "UserEntity [userId=" + userId + ", userName=" + userName
				+ ", gender=" + gender + ", mobile=" + mobile + ", className="
				+ className + ", classId=" + classId + ", schoolId="
				+ schoolId + ", schoolName=" + schoolName + ", headImage="
				+ headImage + ", userRole=" + userRole + ", checked=" + checked
				+ "]";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		// Write order is the wire format: createFromParcel must read the same types in exactly
		// this order. Add new fields at the end of both methods together.
		parcel.writeLong(userId);
		parcel.writeString(userName);
		parcel.writeInt(gender);
		parcel.writeString(mobile);
		parcel.writeString(className);
		parcel.writeString(classId);
		parcel.writeString(schoolId);
		parcel.writeString(schoolName);
		parcel.writeString(headImage);
		parcel.writeInt(userRole);
		// These fields are written after userRole, not in declaration order; the reader mirrors
		// this order.
		parcel.writeString(onlineVideoSchool);
		parcel.writeString(onlineVideoUser);
		parcel.writeInt(videoType);
		parcel.writeString(schoolpage);
		parcel.writeString(schoolnet);
	}
	
	public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {

		@Override
		public UserEntity createFromParcel(Parcel parcel) {
			// Fields are assigned directly rather than through setters. Any string may come back
			// null if it was null when written.
			UserEntity user = new UserEntity();
            user.userId = parcel.readLong();
            user.userName = parcel.readString();
            user.gender = parcel.readInt();
            user.mobile = parcel.readString();
            user.className = parcel.readString();
            user.classId = parcel.readString();
            user.schoolId = parcel.readString();
            user.schoolName = parcel.readString();
            user.headImage = parcel.readString();
            user.userRole = parcel.readInt();
			// Must stay in step with the writes from onlineVideoSchool to schoolnet; a mismatch
			// shifts every later read.
			user.onlineVideoSchool = parcel.readString();
			user.onlineVideoUser = parcel.readString();
			user.videoType = parcel.readInt();
			user.schoolpage = parcel.readString();
			user.schoolnet = parcel.readString();
            return user;
		}

		@Override
		public UserEntity[] newArray(int size) {
			return new UserEntity[size];
		}
	};
}
