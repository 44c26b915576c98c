/*
 * Camera holds an id, name, URL and type for one camera, and its static parse turns an XML input
 * stream into a single Camera. CameraList reuses the node-name constants and setters below when it
 * parses many cameras at once.
 */
package com.zentezo.safeschool.modules.video.entity;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Camera extends Base {
    public static final String NODE_START = "Camera";
    public static final String NODE_ID = "id";
    public static final String NODE_NAME = "name";
    public static final String NODE_TYPE = "type";

    private int Id;// 摄像头Id
    private String Name;// 摄像头名称
    private String URL;// RTSP
    

    private String type;
    

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getURL() {
        return URL;
    }


    /**
     * Walks the pull-parser events to the end of the document. Each MEDIA start tag begins a new
     * Camera and replaces any earlier one, and tags before the first MEDIA are ignored. Returns
     * null when no MEDIA tag appears. A parse error is printed and the Camera built so far is
     * returned. The stream is closed in every case, including on IOException.
     */
    public static Camera parse(InputStream is) throws IOException {
        Camera mobile = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, UTF8);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:// 开始元素事件
                        if (tag.equalsIgnoreCase("MEDIA")) {
                            mobile = new Camera();
                        } else if (mobile != null) {
                            // the RTSP address is kept in the name field
                            if (tag.equalsIgnoreCase("RTSP_URL")) {
                                mobile.setName(parser.nextText());
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            is.close();
        }

        return mobile;
    }
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
