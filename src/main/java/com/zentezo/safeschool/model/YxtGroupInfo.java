package com.zentezo.safeschool.model;

import java.io.Serializable;

public class YxtGroupInfo implements Serializable, Cloneable{
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private int total_num;
    
    /**
     * id and total_num stay 0 with this constructor.
     */
    public YxtGroupInfo(String name) {
        super();
        this.name = name;
    }
    
    /**
     * id stays 0 until setId is called.
     */
    public YxtGroupInfo(String name, int total_num) {
        super();
        this.name = name;
        this.total_num = total_num;
    }


    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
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
     * @return the total_num
     */
    public int getTotal_num() {
        return total_num;
    }

    /**
     * @param total_num
     *            the total_num to set
     */
    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

}
