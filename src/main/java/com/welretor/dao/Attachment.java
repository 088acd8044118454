package com.welretor.dao;

/**
 * Entity mapped to table "ATTACHMENT".
 */
public class Attachment {


    public Attachment() {
    }

}
