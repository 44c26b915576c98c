package com.zentezo.safeschool.model;

import java.io.Serializable;
import java.util.List;

/**
 * Public fields also have accessors, so writes may bypass the setters. oper is a byte, range -128
 * to 127.
 */
public class babyquanTopicById implements Serializable {

    public long id;
    public byte oper;
    /**
     * Serializing needs this list and its elements to be serializable.
     */
    public List<CommentById> comments;
    
    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @return the oper
     */
    public byte getOper() {
        return oper;
    }

    /**
     * @return the comments
     */
    public List<CommentById> getComments() {
        return comments;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @param oper
     *            the oper to set
     */
    public void setOper(byte oper) {
        this.oper = oper;
    }

    /**
     * @param comments
     *            the comments to set
     */
    public void setComments(List<CommentById> comments) {
        this.comments = comments;
    }

}
