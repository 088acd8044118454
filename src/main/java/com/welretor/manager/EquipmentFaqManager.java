/*
 * Links equipment fault categories to the organization and reads the categories for an equipment
 * type through OrganizationEquipmentFaqRepository. Saving turns a list of fault ids into link
 * entities and writes them in one replace call. Reads skip the query when the type id is 0.
 */
package com.welretor.manager;

import com.welretor.dao.EquipmentFaq;
import com.welretor.dao.OrganizationEquipmentFaq;
import com.welretor.repository.OrganizationEquipmentFaqRepository;
import com.welretor.repository.RepositoryHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 集团设备故障分类管理
 */

public class EquipmentFaqManager {

    private static EquipmentFaqManager instance;
    private OrganizationEquipmentFaqRepository dao;

    private EquipmentFaqManager() {
        dao = RepositoryHolder.getEquipmentFaqRepository();
    }

    public static EquipmentFaqManager getInstance() {
        if (instance == null) {
            instance = new EquipmentFaqManager();
        }
        return instance;
    }

    /**
     * A null or empty list writes nothing. Otherwise one entity is built per id, with only the
     * fault id set.
     */
    public void saveOrganizationFaqs(List<Long> faqs) {
        if (faqs != null && faqs.size() > 0) {
            List<OrganizationEquipmentFaq> organizationEquipmentFaqs = new ArrayList<>();
            // Each element is unboxed to long, so the list must hold no null ids.
            for (long faqId : faqs) {
                OrganizationEquipmentFaq organizationEquipmentFaq = new OrganizationEquipmentFaq();
                organizationEquipmentFaq.setEquipmentFaqId(faqId);
                organizationEquipmentFaqs.add(organizationEquipmentFaq);
            }
            dao.replaceOrganizationEquipmentFaqs(organizationEquipmentFaqs);
        }
    }

    /**
     * An equipmentTypeId of 0 returns an empty list without querying.
     */
    public List<EquipmentFaq> getEquipmentFaqs(long equipmentTypeId) {
        if (equipmentTypeId == 0) {
            return new ArrayList<>();
        }
        return dao.listEquipmentFaqsByType(equipmentTypeId);
    }
}
