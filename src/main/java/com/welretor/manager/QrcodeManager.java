/*
 * Stores QR code records keyed by a string id, together with the user type bound to each.
 * bindQrcode updates the user type of an existing record or creates a record, and saveQrcode keeps
 * the stored user type when an existing record is written again. Empty ids are turned away before
 * any store call, except that bindQrcode finds nothing for an empty id and so stores a new record
 * with it.
 */
package com.welretor.manager;

import com.welretor.dao.Qrcode;
import com.welretor.repository.QrcodeStore;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.StringUtils;

import java.util.List;

public class QrcodeManager {

    private QrcodeStore qrcodeRepository;

    private static QrcodeManager instance;

    private QrcodeManager() {
        qrcodeRepository = RepositoryHolder.getQrcodeStore();
    }

    public static QrcodeManager getInstance() {
        if (instance == null) {
            instance = new QrcodeManager();
        }
        return instance;
    }

    public Qrcode findQrcode(String qrcodeId) {
        if (StringUtils.isEmpty(qrcodeId)) {
            return null;
        }
        return qrcodeRepository.getQrcode(qrcodeId);
    }

    /**
     * An existing record gets only its user type updated; otherwise a new record holding just the
     * id and user type is stored.
     */
    public void bindQrcode(String qrcodeId, int userType) {
        Qrcode qrcode = findQrcode(qrcodeId);
        if (qrcode != null) {
            qrcodeRepository.updateUserType(qrcodeId, userType);
        } else {
            qrcode = new Qrcode(qrcodeId);
            qrcode.setUserType(userType);
            qrcodeRepository.storeQrcode(qrcode);
        }
    }

    public void deleteQrcode(String qrcodeId) {
        if (StringUtils.isEmpty(qrcodeId)) {
            return;
        }
        qrcodeRepository.deleteQrcode(qrcodeId);
    }

    public void saveQrcode(Qrcode qrcode) {
        if (qrcode == null || StringUtils.isEmpty(qrcode.getQrcodeId())) {
            return;
        }
        Qrcode localQrcode = findQrcode(qrcode.getQrcodeId());
        if (localQrcode != null) {
            // The incoming object takes the stored user type, so saving a record again keeps the
            // type set through bindQrcode.
            qrcode.setUserType(localQrcode.getUserType());
        }
        qrcodeRepository.saveQrcode(qrcode);
    }

    public void saveQrcodes(List<Qrcode> qrcodes) {
        if (qrcodes == null || qrcodes.size() <= 0) {
            return;
        }
        // The list is passed as it is, without the user-type carry-over that saveQrcode applies.
        qrcodeRepository.saveQrcodes(qrcodes);
    }

    public void updateQrcodeLocation(String qrcodeId, double[] location, String locationName) {
        if (StringUtils.isEmpty(qrcodeId)) {
            return;
        }
        qrcodeRepository.updateLocation(qrcodeId, location, locationName);
    }
}
