/*
 * Holds the photos picked so far in one eagerly created instance backed by a Vector, whose
 * individual operations are synchronized. getSelected returns the live list, which callers change
 * directly; findById returns the first entry with the id, or null.
 */
package com.zentezo.safeschool.photo;

import android.util.Log;

import java.util.List;
import java.util.Vector;

public class SelectedPhotoStore {
    private Vector<SelectedPhoto> selected;
    private static SelectedPhotoStore instance = new SelectedPhotoStore();

    /**
     * 私有的构造函数
     */
    private SelectedPhotoStore() {
        selected = new Vector<>();
    }

    public static SelectedPhotoStore getInstance() {
        return instance;
    }

    public SelectedPhoto findById(int id) {
        SelectedPhoto result = null;
        for (SelectedPhoto photo : selected) {
            if (photo.getId() == id) {
                result = photo;
                break;
            }
        }
        return result;
    }

    public List<SelectedPhoto> getSelected() {
        return selected;
    }

    public void clear(){
        Log.i("dcc","clearData");
        selected.clear();
    }

}
