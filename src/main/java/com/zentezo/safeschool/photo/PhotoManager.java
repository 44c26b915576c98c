/*
 * Keeps photo picker state in a single instance that is created on first use: a map of photo lists
 * keyed by string, the current bucket name, and the list of photos chosen so far. Callers get the
 * live map and list and change them directly; clear empties both and forgets the bucket name.
 */
package com.zentezo.safeschool.photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoManager {

    private static PhotoManager instance = null;
    private String bucketName;
    // 存放文件夹的相册

    private HashMap<String, List<PhotoItem>> bucketMap = null;

    // 选择的图片
    private List<PhotoItem> selectedPhotos = null;

    private int counter = 0;

    // 私有构造函数
    private PhotoManager() {
        selectedPhotos = new ArrayList<>();
        if (bucketMap == null) {
            bucketMap = new HashMap<>();
        }
    }

    /**
     * 单例模式
     *
     * @return PhotoManager
     */
    public static PhotoManager getInstance() {
        if (instance == null) {
            instance = new PhotoManager();
        }
        return instance;
    }

    public PhotoItem findPhotoById(int id) {
        PhotoItem result = null;
        // Searches only the selected photos, not the bucket map, and returns the first item with
        // the id, or null.
        for (PhotoItem item : selectedPhotos) {
            if (item.getId() == id) {
                result = item;
                break;
            }
        }
        return result;
    }

    public void setBucketName(String name) {
        this.bucketName = name;
    }

    public String getBucketName() {
        return bucketName;
    }

    public HashMap<String, List<PhotoItem>> getBucketMap() {
        return bucketMap;
    }

    public void clear() {
        bucketMap.clear();
        selectedPhotos.clear();
        bucketName = null;
    }

    public List<PhotoItem> getSelectedPhotos() {
        return selectedPhotos;
    }
}
