/*
 * Holds one row of the TROUBLE_REL link table, pairing a trouble id with a detail tag.
 * TroubleRelDao reads and writes these objects, and neither field is required.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "TROUBLE_REL".
 */
public class TroubleRel implements Serializable {

    private Long troubleId;
    private String detailUniqueTag;

    public TroubleRel() {
    }

    /**
     * Either argument may be null. TroubleRelDao's readEntity passes null for a NULL column.
     */
    public TroubleRel(Long troubleId, String detailUniqueTag) {
        this.troubleId = troubleId;
        this.detailUniqueTag = detailUniqueTag;
    }

    public Long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(Long troubleId) {
        this.troubleId = troubleId;
    }

    public String getDetailUniqueTag() {
        return detailUniqueTag;
    }

    public void setDetailUniqueTag(String detailUniqueTag) {
        this.detailUniqueTag = detailUniqueTag;
    }

}
