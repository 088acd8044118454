/*
 * Reads, saves, deletes and relinks pictures by relation id and picture type, through the picture
 * store taken from RepositoryHolder on first use. Most methods pass their arguments straight to
 * the store; savePictures, savePicture and listPicturesOfTypeRange first turn away null, empty or
 * zero input.
 */
package com.welretor.manager;

import com.welretor.dao.Picture;
import com.welretor.repository.PictureStore;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片管理者
 */

public class PictureManager {

    private PictureStore pictureRepository;

    private static PictureManager instance;

    private PictureManager() {
        pictureRepository = RepositoryHolder.getPictureStore();
    }

    public static PictureManager getInstance() {
        if (instance == null) {
            instance = new PictureManager();
        }
        return instance;
    }

    // 查询指定类型及关联ID的所有图片信息
    public List<Picture> listPicturesOfType(String relateId, int type) {
        return pictureRepository.getPicturesByRelationAndType(relateId, type);
    }

    // 删除指定ID和图片类型的所有图片
    public void deletePictures(String relateId, int pictureType) {
        pictureRepository.deletePicturesByTypeAndRelation(relateId, pictureType);
    }

    // 批量保存图片
    public void savePictures(List<Picture> pictureList) {
        // A null or empty list returns early; otherwise the whole list goes to replacePictures.
        if (pictureList == null || pictureList.size() <= 0) {
            return;
        }
        pictureRepository.replacePictures(pictureList);
    }

    // 保存图片
    public void savePicture(Picture picture) {
        if (picture == null) {
            return;
        }
        pictureRepository.savePicture(picture);
    }

    public void deletePicture(long pictureId) {
        pictureRepository.deletePicture(pictureId);
    }

    /**
     * Moves pictures of the given type from relation oldId to relation newId.
     */
    public void updatePictureRelation(long oldId, long newId, int type) {
        pictureRepository.updateRelationId(oldId, newId, type);
    }

    public List<Picture> listPicturesOf(String relateId) {
        return pictureRepository.getPicturesByRelation(relateId);
    }

    public List<Picture> listPicturesOfTypeRange(String relationId, int pictureType, int uploadStatus){
        // An empty relation id or picture type 0 returns a new empty list without querying.
        if (StringUtils.isEmpty(relationId) || pictureType == 0){
            return new ArrayList<>();
        }
        return pictureRepository.getPicturesByRelationTypeAndStatus(relationId, pictureType, uploadStatus);
    }
}
