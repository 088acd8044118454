/*
 * Lazily created singleton over the AttachmentQuery taken from RepositoryHolder. Reads go straight
 * to the repository, and saves drop null or empty input before reaching it.
 */
package com.welretor.manager;

import com.welretor.dao.Attachment;
import com.welretor.repository.AttachmentQuery;
import com.welretor.repository.RepositoryHolder;

import java.util.List;

/**
 * @classname: AttachmentManager
 * @description: 附件manager
 **/
public class AttachmentManager {
    private static AttachmentManager instance = null;
    private AttachmentQuery attachmentDao;
    /**
     * The first call builds the instance; every later call returns that same object.
     */
    public static AttachmentManager getInstance() {
        if (instance == null) {
            instance = new AttachmentManager();
        }
        return instance;
    }

    /**
     * The repository is fetched once here, so all calls share the query object RepositoryHolder
     * returned at construction.
     */
    private AttachmentManager(){
        attachmentDao= RepositoryHolder.getAttachmentQuery();
    }

    public Attachment getAttachment(long identifier){
        return attachmentDao.loadAttachment(identifier);
    }

    /**
     * Both the identifier and the code go to findAttachments unchanged.
     */
    public List<Attachment> getAttachments(long identifier, int code) {
        return attachmentDao.findAttachments(identifier,code);
    }

    public void saveAttachments(List<Attachment> attachments) {
        // A null or empty list is skipped, so the repository is only called with at least one
        // attachment.
        if(attachments!=null&&attachments.size()>0){
            attachmentDao.saveAttachments(attachments);
        }
    }

    public void saveAttachment(Attachment attachment) {
        // A null attachment is ignored without any repository call.
        if(attachment !=null){
            attachmentDao.saveAttachment(attachment);
        }
    }

}
