/*
 * Serializable list of cameras with the morning and afternoon start and end times, all in public
 * fields with no accessors.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.List;

public class BabyOnlineCameraListInfo implements Serializable {
    public String am_end;//上午结束时间
    public String am_start;//上午开始时间
    public List<BabyOnlineCameraInfo> dataList;//摄像头数组列表
    public String pm_end;//下午结束时间
    public String pm_start;//下午开始时间
}
