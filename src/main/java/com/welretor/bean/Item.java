/*
 * List row whose type is fixed by the constructor. One constructor fills a department id and a
 * count, the other a user; anim holds an Anim state code.
 */
package com.welretor.bean;

import com.welretor.dao.User;

public class Item {
	
	//type 
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	
	//anim
	public interface Anim{
		int Init = 0;
		int Close_to_Open = 1;
		int Open_to_Close = 2;
		int Close = 3;
		int Open = 4;
	}

    /**
     * Final, so a row cannot switch between ITEM and SECTION after creation.
     */
    public final int type;
    
    public int sectionPosition;
    public int listPosition;

    public User user;
    public int count;
    public long departmentId;
    public long organizationNo;
    
    public int anim;

    public Item(int type, long departmentId,int count) {
        this.type = type;
        this.departmentId=departmentId;
        this.count=count;
    }

    public Item(int type, User user) {
        this.type = type;
        this.user = user;
    }
    
}
