package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.List;

/**
 * 报警详情
 */
public class WarningInfo implements Serializable {
	/**
	 * With no serialVersionUID, editing these fields breaks reading previously serialized objects.
	 */
	public String warnId; // 警报id
	public String warningTime; // 报警时间
	public String warningContent; // 警报内容
	public int warningStatus; // 处理状态
	public List<CameraInfo> cameraInfoList; // 相关摄像头列表
	public String sn;    //摄像头SN码

}
