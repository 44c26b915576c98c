/*
 * CameraList parses an XML input stream into a list of Camera objects, using Camera's node names
 * and setters. A Camera element opens a new entry, its id, name and type children fill it, and the
 * closing Camera tag appends it to the list. The list is created empty and is never null.
 */
package com.zentezo.safeschool.modules.video.entity;

import android.util.Xml;

import com.zentezo.safeschool.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraList extends Base {
    private List<Camera> cameraList = new ArrayList<Camera>();

    public List<Camera> getCameraList() {
        return cameraList;
    }

    public static CameraList parse(InputStream is) throws IOException {
        CameraList list = new CameraList();
        XmlPullParser parser = Xml.newPullParser();
        // Holds the camera being built. It is null outside a Camera element, so child tags found
        // there are ignored.
        Camera mCamera = null;
        try {
            parser.setInput(is, UTF8);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:// 开始元素事件
                    // Tag names match case-insensitively, so CAMERA and camera both start an
                    // entry. A second start before the matching end discards the unfinished
                    // camera.
                    if (tag.equalsIgnoreCase(Camera.NODE_START)) {
                        mCamera = new Camera();
                    } else {
                        if (mCamera != null) {
                            if (tag.equalsIgnoreCase(Camera.NODE_ID)) {
                                mCamera.setId(StringUtils.parseInt(parser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase(Camera.NODE_NAME)) {
                                mCamera.setName(parser.nextText());
                            } else if (tag.equalsIgnoreCase(Camera.NODE_TYPE)) {
                                mCamera.setType(parser.nextText());
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:// 结束元素事件
                    if (tag.equalsIgnoreCase(Camera.NODE_START)) {
                        if (mCamera != null) {
                            list.getCameraList().add(mCamera);
                            mCamera = null;
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // On a parse error the cameras completed so far are kept and the one in progress is
            // dropped; the stream is closed either way.
            e.printStackTrace();
        } finally {
            is.close();
        }

        return list;
    }

}
