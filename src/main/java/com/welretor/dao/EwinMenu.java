package com.welretor.dao;

/**
 * Entity mapped to table "EWIN_MENU".
 */
public class EwinMenu {


    public EwinMenu() {
    }

}
