/*
 * Fetches attendance lists and parses the response text into one shared AttendanceResult that
 * holds a teacher list and a student list. The base class calls parseResponse with the decrypted
 * text, and handleResponse fills the result field's lists from the matching JSON arrays when
 * status reads as 1. The same result object is returned on every call, so lists from an earlier
 * response stay until a later response carries that key.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.KaoQingEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceManager extends BaseHttpManager {

    public class AttendanceResult {
        private List<KaoQingEntry> teachers;
        private List<KaoQingEntry> students;

        public List<KaoQingEntry> getTeachers() {
            return teachers;
        }

        public void setTeachers(List<KaoQingEntry> teachers) {
            this.teachers = teachers;
        }

        public List<KaoQingEntry> getStudents() {
            return students;
        }

        public void setStudents(List<KaoQingEntry> students) {
            this.students = students;
        }
    }

    /**
     * Reused across calls rather than recreated, so callers holding an earlier return value see
     * later updates.
     */
    public AttendanceResult result = new AttendanceResult();

    public AttendanceManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    /**
     * Returns null only when the text is not valid JSON or a present key has the wrong type;
     * otherwise returns result, even when status is not 1.
     */
    protected AttendanceResult handleResponse(String text) {
        System.out.println(" 我来检测List<KaoQingEntry>strResult数据"+text);
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("status") && "1".equalsIgnoreCase("" + json.getInt("status"))) {

                String strResult;
                Gson gson;

                // Each list is set only when its key is present: for
                // {"status":1,"studentList":[...]} the students are replaced and teachers keep the
                // previous value, which is null on the first call.
                if (json.has("teacherList")){
                      strResult = json.getString("teacherList");
                     gson = new Gson();
                    List<KaoQingEntry> teachers = gson.fromJson(strResult, new TypeToken<List<KaoQingEntry>>() {}.getType());
                    result.setTeachers(teachers);
                }

                if (json.has("studentList")){
                      strResult = json.getString("studentList");
                     gson = new Gson();
                    List<KaoQingEntry> students = gson.fromJson(strResult, new TypeToken<List<KaoQingEntry>>() {}.getType());
                    result.setStudents(students);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
