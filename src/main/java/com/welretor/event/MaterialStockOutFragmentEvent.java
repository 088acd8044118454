/*
 * Carries a stock-out change between screens as an event type code from the constants below,
 * optionally with a MaterialReceipient record or a status code. Each constructor fills only its
 * own fields and leaves the others null or zero.
 */
package com.welretor.event;

import com.welretor.dao.MaterialReceipient;

public class MaterialStockOutFragmentEvent extends Event {

    /**
     * These type codes belong to this event class only, and receivers compare them against the
     * type held in the Event base.
     */
    public static final int AddStockOut = 110;
    public static final int ChangeStockOut = 111;
    public static final int PullDownFinish = 112;
    public static final int PullUpFinish = 113;
    public static final int PullError = 114;
    private MaterialReceipient materialStockOut;
    /**
     * Stays 0 unless the (int, int) constructor or setStatusCode supplies it.
     */
    int statusCode;

    public MaterialStockOutFragmentEvent() {
        super();
    }

    public MaterialStockOutFragmentEvent(int eventType, int statusCode) {
        this.eventType = eventType;
        this.statusCode = statusCode;
    }

    public MaterialStockOutFragmentEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public MaterialStockOutFragmentEvent(int eventType, MaterialReceipient m){
        this.eventType = eventType;
        this.materialStockOut = m;
    }

    public MaterialReceipient getMaterialStockOut() {
        return materialStockOut;
    }

    public void setMaterialStockOut(MaterialReceipient materialStockOut) {
        this.materialStockOut = materialStockOut;
    }
}
