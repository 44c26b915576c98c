package com.zentezo.safeschool.model;

import java.io.Serializable;

/**
 * Declares Cloneable but adds no clone override, so only the protected Object.clone exists for it.
 */
public class YxtGroup implements Serializable, Cloneable{

    /**
     * Fixed at 1; changing it makes older serialized groups unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String type;
    private String recvusers;
   
    /**
     * id is left null. Use this form before the group has an id, and set it later with setId.
     */
    public YxtGroup(String name, String type, String recvusers) {
        super();
        this.name = name;
        this.type = type;
        this.recvusers = recvusers;
    }   
    
    public YxtGroup(String id, String name, String type, String recvusers) {
        super();
        this.id = id;
        this.name = name;
        this.type = type;
        this.recvusers = recvusers;
    } 

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the recvusers
     */
    public String getRecvusers() {
        return recvusers;
    }

    /**
     * @param recvusers the recvusers to set
     */
    public void setRecvusers(String recvusers) {
        this.recvusers = recvusers;
    }
}
