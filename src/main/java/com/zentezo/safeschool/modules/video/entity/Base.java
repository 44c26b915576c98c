/*
 * Serializable base that gives video entity parsers shared XML constants: an encoding name and a
 * root node name.
 */
package com.zentezo.safeschool.modules.video.entity;

import java.io.Serializable;

public abstract class Base implements Serializable {

    public static final String UTF8 = "UTF-8";
    public static final String NODE_ROOT = "MESSAGE";
    
}
