/*
 * Holds one row of the two-column link table stored by MalfunctionFaqRelationDao, pairing a
 * troubleId with a faqId; both are boxed so NULL columns read back as null.
 */
package com.welretor.dao;

import java.io.Serializable;

public class MalfunctionFaqRelation implements Serializable {

    private Long troubleId;
    private Long faqId;

    public MalfunctionFaqRelation() {
    }

    public MalfunctionFaqRelation(Long troubleId, Long faqId) {
        this.troubleId = troubleId;
        this.faqId = faqId;
    }

    public Long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(Long troubleId) {
        this.troubleId = troubleId;
    }

    public Long getFaqId() {
        return faqId;
    }

    public void setFaqId(Long faqId) {
        this.faqId = faqId;
    }
}
