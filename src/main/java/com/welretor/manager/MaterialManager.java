/*
 * Loads and saves material apply, stock-out (receipt) and return bills through the material
 * repository, and fills each loaded bill with its details, replies, reply count and participants.
 * The three bill types share a material relation id: replies and observers are keyed by that id
 * with type 14, and loadParticipants queries all three bills by it. Saving cascades downward: a
 * return into its stock-out, a stock-out into its apply, and each detail into its stock record and
 * then that stock's material info. saveBill runs these cascades for a whole bill model, then
 * writes circulations, replies and observers.
 */
package com.welretor.manager;

import com.welretor.bean.MaterialBillModel;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.MaintenanceMaterialRelation;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialApplyDetail;
import com.welretor.dao.MaterialCirculationInfo;
import com.welretor.dao.MaterialInfo;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReceipientDetail;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.MaterialReturnDetail;
import com.welretor.dao.MaterialStock;
import com.welretor.dao.Observer;
import com.welretor.dao.User;
import com.welretor.repository.MaterialRepository;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 物料业务管理类
 */
public class MaterialManager {
    /**
     * Created on the first getInstance call; the repository is fetched once in the constructor and
     * used by every method.
     */
    private static MaterialManager instance;

    private MaterialRepository dao;

    private MaterialManager() {
        dao = RepositoryHolder.getMaterialRepository();
    }

    public static MaterialManager getInstance() {
        if (instance == null) {
            instance = new MaterialManager();
        }
        return instance;
    }

    /**
     * Loads one page of applies and fills each one, so every entry costs further queries for
     * details, replies and participants.
     */
    public List<MaterialApply> loadApplies(int page) {
        List<MaterialApply> applies = dao.getApplyListPage(page);
        fillApplies(applies);
        return applies;
    }

    public void fillApplies(List<MaterialApply> applies) {
        for (MaterialApply apply : applies) {
            fillApply(apply);
        }
    }

    /**
     * A null apply is ignored, so a repository lookup result can be passed straight in. Details
     * are keyed by applyId, while replies, reply count and participants are keyed by the material
     * relation id.
     */
    public void fillApply(MaterialApply apply) {
        if (apply != null) {
            apply.setDetails(loadApplyDetails(apply.getApplyId()));
            apply.setReplies(ReplyManager.getInstance().listReplies(apply.getMaterialRelationId(), 14));
            apply.setReplyCount(ReplyManager.getInstance().countReplies(apply.getMaterialRelationId(), 14));
            apply.setParticipants(loadParticipants(apply.getMaterialRelationId()));
        }
    }

    /**
     * A null or 0 id returns null without querying; a found apply is filled before it is returned.
     */
    public MaterialApply getApply(Long applyId) {
        if (applyId == null || applyId == 0) {
            return null;
        }

        MaterialApply apply = dao.getMaterialApplyById(applyId);
        fillApply(apply);
        return apply;
    }

    /**
     * Same as getApply, but the apply is looked up by its material relation id.
     */
    public MaterialApply getApplyByKey(Long relationId) {
        if (relationId == null || relationId == 0) {
            return null;
        }

        MaterialApply apply = dao.getMaterialApplyByRelation(relationId);
        fillApply(apply);
        return apply;
    }

    /**
     * An id of 0 returns null, whereas the receipt and return detail loaders return an empty list,
     * so callers of this one must handle null.
     */
    public List<MaterialApplyDetail> loadApplyDetails(long applyId) {
        if (applyId == 0) {
            return null;
        }

        return dao.getApplyDetails(applyId);
    }

    /**
     * Loads one page of stock-out bills and fills each one.
     */
    public List<MaterialReceipient> loadReceipts(int page) {
        List<MaterialReceipient> receipts = dao.getReceipientListPage(page);
        fillReceipts(receipts);
        return receipts;
    }

    public void fillReceipts(List<MaterialReceipient> receipts) {
        for (MaterialReceipient receipient : receipts) {
            fillReceipt(receipient);
        }
    }

    /**
     * Details come from the stock-out id; replies, reply count and participants come from the
     * material relation id.
     */
    public void fillReceipt(MaterialReceipient receipient) {
        if (receipient != null) {
            receipient.setDetails(loadReceiptDetails(receipient.getStockOutId()));
            receipient.setReplies(ReplyManager.getInstance().listReplies(receipient.getMaterialRelationId(), 14));
            receipient.setReplyCount(ReplyManager.getInstance().countReplies(receipient.getMaterialRelationId(), 14));
            receipient.setParticipants(loadParticipants(receipient.getMaterialRelationId()));
        }
    }

    public MaterialReceipient getReceipt(Long id) {
        if (id == null || id == 0) {
            return null;
        }

        MaterialReceipient receipient = dao.getReceipientByStockOutId(id);
        fillReceipt(receipient);
        return receipient;
    }

    public MaterialReceipient getReceiptByKey(Long relationId) {
        if (relationId == null || relationId == 0) {
            return null;
        }

        MaterialReceipient receipient = dao.getReceipientByRelation(relationId);
        fillReceipt(receipient);
        return receipient;
    }

    /**
     * An id of 0 yields a new empty list without querying.
     */
    public List<MaterialReceipientDetail> loadReceiptDetails(long id) {
        if (id == 0) {
            return new ArrayList<>();
        }

        return dao.getReceipientDetails(id);
    }

    public List<MaterialReturn> loadReturns(int page) {
        List<MaterialReturn> returns = dao.getReturnListPage(page);
        fillReturns(returns);
        return returns;
    }

    /**
     * A null list returns without filling anything.
     */
    public void fillReturns(List<MaterialReturn> returns) {
        if (returns == null) {
            return;
        }

        for (MaterialReturn mReturn : returns) {
            fillReturn(mReturn);
        }
    }

    public void fillReturn(MaterialReturn mReturn) {
        if (mReturn != null) {
            mReturn.setDetails(loadReturnDetails(mReturn.getReturnId()));
            mReturn.setReplyCount(ReplyManager.getInstance().countReplies(mReturn.getMaterialRelationId(), 14));
            mReturn.setReplies(ReplyManager.getInstance().listReplies(mReturn.getMaterialRelationId(), 14));
            mReturn.setParticipants(loadParticipants(mReturn.getMaterialRelationId()));
        }
    }

    /**
     * A null or 0 id returns null; otherwise the return is loaded by its id and filled.
     */
    public MaterialReturn getReturn(Long id) {
        if (id == null || id == 0) {
            return null;
        }

        MaterialReturn mReturn = dao.getMaterialReturnById(id);
        fillReturn(mReturn);
        return mReturn;
    }

    public MaterialReturn getReturnByKey(Long relationId) {
        if (relationId == null || relationId == 0) {
            return null;
        }

        MaterialReturn mReturn = dao.getReturnByRelation(relationId);
        fillReturn(mReturn);
        return mReturn;
    }

    public List<MaterialReturnDetail> loadReturnDetails(long id) {
        if (id == 0) {
            return new ArrayList<>();
        }

        return dao.getReturnDetails(id);
    }

    /**
     * Each of the three count methods returns 0 for a null or 0 id without reaching the
     * repository.
     */
    public int countReturnDetails(Long returnId) {
        if (returnId == null || returnId == 0) {
            return 0;
        }

        return dao.countReturnDetails(returnId);
    }

    public int countReceiptDetails(Long stockOutId) {
        if (stockOutId == null || stockOutId == 0) {
            return 0;
        }

        return dao.countReceipientDetails(stockOutId);
    }

    public int countApplyDetails(Long applyId) {
        if (applyId == null || applyId == 0) {
            return 0;
        }

        return dao.countApplyDetails(applyId);
    }

    /**
     * 更新领料申请单状态
     *
     * @param id
     * @param status
     */
    public void updateApplyStatus(long id, int status) {
        // An id of 0 is ignored, so no status update reaches the repository.
        if (id == 0) {
            return;
        }

        dao.updateApplyStatus(id, status);
    }

    /**
     * 更新领用单状态
     *
     * @param id
     * @param status
     */
    public void updateReceiptStatus(long id, int status) {
        // As with apply status, an id of 0 makes no repository call.
        if (id == 0) {
            return;
        }

        dao.updateReceipientStatus(id, status);
    }

    /**
     * 批量保存领料单及其子集
     *
     * @param applies
     */
    public void saveApplies(List<MaterialApply> applies) {
        // Each item goes through saveApplyWithDetails, which writes the header, details, replies, observers
        // and users in that order.
        for (MaterialApply apply : applies) {
            saveApplyWithDetails(apply);
        }
    }

    /**
     * 只保存主单
     *
     * @param apply
     */
    public void saveApply(MaterialApply apply) {
        // Writes only the header; details, replies, observers and users on the apply are not
        // saved, unlike in saveApplyWithDetails.
        dao.saveMaterialApply(apply);
    }

    /**
     * 更新领料单,要包括子集
     *
     * @param apply
     */
    public void saveApplyWithDetails(MaterialApply apply) {
        // The header is written first, then each optional part only when it is present.
        dao.saveMaterialApply(apply);

        if (apply.getDetails() != null && apply.getDetails().size() > 0) {
            saveApplyDetails(apply.getDetails());
        }

        if (apply.getReplies() != null && apply.getReplies().size() > 0) {
            ReplyManager.getInstance().saveReplies(apply.getReplies());
        }

        //添加抄送
        if (apply.getObservers() != null && apply.getObservers().size() > 0) {
            // A null or empty observer list removes every observer stored for this relation id
            // with type 14, so leaving observers unset clears them.
            ObserverManager.getInstance().replaceObservers(String.valueOf(apply.getMaterialRelationId()), 14, apply.getObservers());
        } else {
            ObserverManager.getInstance().removeObservers(String.valueOf(apply.getMaterialRelationId()), 14);
        }

        //更新负责人
        if (apply.getCreator() != null) {
            // The creator and then the recipients are passed to UserManager so their user records
            // are ensured after the bill is written.
            UserManager.getInstance().ensureUser(apply.getCreator());
        }

        //更新领用人
        if (apply.getRecipients() != null && apply.getRecipients().size() > 0) {
            UserManager.getInstance().ensureUsers(apply.getRecipients());
        }
    }

    /**
     * 在保存领料单详情的同时保存物料信息和二级库存
     *
     * @param details
     */
    private void saveApplyDetails(List<MaterialApplyDetail> details) {
        // Details are saved as one batch before any stock. Each attached stock then writes its
        // material info through saveStock; a detail without a stock adds no stock or info.
        dao.saveApplyDetails(details);

        //保存物料信息和二级库存
        for (MaterialApplyDetail detail : details) {
            if (detail.getMaterialStock() != null) {
                saveStock(detail.getMaterialStock());
            }
        }
    }

    /**
     * 批量保存领用单及其子集
     *
     * @param receipients
     */
    public void saveReceipts(List<MaterialReceipient> receipients) {
        for (MaterialReceipient receipient : receipients) {
            saveReceiptWithDetails(receipient);
        }
    }

    /**
     * 保存领料单单据,不包含子项
     *
     * @param receipient
     */
    public void saveReceipt(MaterialReceipient receipient) {
        // Writes only the stock-out header, without details, users, replies, the linked apply,
        // observers or pictures.
        dao.saveReceipient(receipient);
    }

    /**
     * 更新领料单详情,要保存领料单下面的子项
     *
     * @param receipient
     */
    public void saveReceiptWithDetails(MaterialReceipient receipient) {
        // The header is written before its details, users and replies. A linked apply, if present,
        // is then written through saveApplyWithDetails, so apply observers are replaced before the
        // receipt's own observers.
        dao.saveReceipient(receipient);

        // Details, replies and pictures are written only when their list is non-empty; for a null
        // or empty list no store call is made for them.
        if (receipient.getDetails() != null && receipient.getDetails().size() > 0) {
            saveReceipientDetails(receipient.getDetails());
        }

        if (receipient.getCreator() != null) {
            UserManager.getInstance().ensureUser(receipient.getCreator());
        }

        if (receipient.getReceiver() != null) {
            UserManager.getInstance().ensureUser(receipient.getReceiver());
        }

        if (receipient.getReplies() != null && receipient.getReplies().size() > 0) {
            ReplyManager.getInstance().saveReplies(receipient.getReplies());
        }

        if (receipient.getMaterialApply() != null) {
            // The linked apply goes through saveApplyWithDetails, which also writes observers
            // under the apply's own relation id.
            saveApplyWithDetails(receipient.getMaterialApply());
        }

        //添加抄送
        if (receipient.getObservers() != null && receipient.getObservers().size() > 0) {
            // As in saveApplyWithDetails, an empty or null observer list removes the stored
            // observers for this relation id.
            ObserverManager.getInstance().replaceObservers(String.valueOf(receipient.getMaterialRelationId()), 14, receipient.getObservers());
        } else {
            ObserverManager.getInstance().removeObservers(String.valueOf(receipient.getMaterialRelationId()), 14);
        }

        //附件
        if (receipient.getPictures() != null && receipient.getPictures().size() > 0) {
            PictureManager.getInstance().savePictures(receipient.getPictures());
        }
    }

    /**
     * 在保存领料单详情的同时保存物料信息和二级库存
     *
     * @param details
     */
    private void saveReceipientDetails(List<MaterialReceipientDetail> details) {
        // Same order as saveApplyDetails: the batch of details first, then each attached stock and
        // its material info.
        dao.saveReceipientDetails(details);

        for (MaterialReceipientDetail detail : details) {
            if (detail.getMaterialStock() != null) {
                saveStock(detail.getMaterialStock());
            }
        }
    }

    /**
     * 批量保存物料归还单及其子集
     *
     * @param returns
     */
    public void saveReturns(List<MaterialReturn> returns) {
        for (MaterialReturn materialReturn : returns) {
            saveReturnWithDetails(materialReturn);
        }
    }

    /**
     * 只保存主单
     *
     * @param materialReturn
     */
    public void saveReturn(MaterialReturn materialReturn) {
        // Header only; saveReturnWithDetails is needed to write details, users, replies, the
        // stock-out, observers and pictures.
        dao.saveMaterialReturn(materialReturn);
    }

    /**
     * 更新物料归还单，要保存子项
     *
     * @param materialReturn
     */
    public void saveReturnWithDetails(MaterialReturn materialReturn) {
        // A return cascades into its stock-out through saveReceiptWithDetails, which in turn cascades into
        // that receipt's apply. So one call can write all three levels.
        dao.saveMaterialReturn(materialReturn);

        // The return's own details, users and replies are written before the cascade into its
        // stock-out, and its observers after it. When the stock-out shares the relation id, the
        // return's observers are therefore the last observer write for that id.
        if (materialReturn.getDetails() != null && materialReturn.getDetails().size() > 0) {
            saveReturnDetails(materialReturn.getDetails());
        }

        //更新负责人
        if (materialReturn.getCreator() != null) {
            UserManager.getInstance().ensureUser(materialReturn.getCreator());
        }

        //归还人
        if (materialReturn.getReturner() != null) {
            UserManager.getInstance().ensureUser(materialReturn.getReturner());
        }

        if (materialReturn.getReplies() != null && materialReturn.getReplies().size() > 0) {
            ReplyManager.getInstance().saveReplies(materialReturn.getReplies());
        }

        //更新领料单和关联领料单
        if (materialReturn.getMaterialStockOut() != null) {
            saveReceiptWithDetails(materialReturn.getMaterialStockOut());
        }

        //添加抄送
        if (materialReturn.getObservers() != null && materialReturn.getObservers().size() > 0) {
            ObserverManager.getInstance().replaceObservers(String.valueOf(materialReturn.getMaterialRelationId()), 14, materialReturn.getObservers());
        } else {
            ObserverManager.getInstance().removeObservers(String.valueOf(materialReturn.getMaterialRelationId()), 14);
        }

        //附件
        if (materialReturn.getPictures() != null && materialReturn.getPictures().size() > 0) {
            PictureManager.getInstance().savePictures(materialReturn.getPictures());
        }
    }

    /**
     * 在保存归还单详情的同时保存物料信息和二级库存
     *
     * @param details
     */
    private void saveReturnDetails(List<MaterialReturnDetail> details) {
        // The details batch is written first, then each attached stock and its info.
        dao.saveReturnDetails(details);

        for (MaterialReturnDetail detail : details) {
            if (detail.getMaterialStock() != null) {
                saveStock(detail.getMaterialStock());
            }
        }
    }

    /**
     * 批量保存二级库存记录
     *
     * @param stocks
     */
    public void saveStocks(List<MaterialStock> stocks) {
        // The whole stock list is saved in one repository call, then each stock's material info is
        // saved one at a time.
        dao.saveMaterialStocks(stocks);

        for (MaterialStock stock : stocks) {
            if (stock.getMaterialInfo() != null) {
                saveInfo(stock.getMaterialInfo());
            }
        }
    }

    /**
     * 保存二级库存,并将物料信息一并保存
     *
     * @param stock
     */
    private void saveStock(MaterialStock stock) {
        // Called for every detail that carries a stock; the info is written after the stock.
        dao.saveMaterialStock(stock);

        if (stock.getMaterialInfo() != null) {
            saveInfo(stock.getMaterialInfo());
        }
    }

    private void saveInfo(MaterialInfo info) {
        dao.saveMaterialInfo(info);
    }

    public MaterialStock getStock(Long id) {
        if (id == null || id == 0) {
            return null;
        }

        return dao.getMaterialStockById(id);
    }

    /**
     * Only null is rejected here; an id of 0 still reaches the repository, unlike in getInfoById
     * and getInfoName.
     */
    public MaterialInfo getInfo(Long stockId) {
        if (stockId == null) return null;

        return dao.getMaterialInfoByStock(stockId);
    }

    public MaterialInfo getInfoById(Long id) {
        if (id == null || id == 0) {
            return null;
        }

        return dao.getMaterialInfoById(id);
    }

    /**
     * Returns the material names the repository gives for the stock, or null for a null or 0 stock
     * id.
     */
    public String getInfoName(Long stockId) {
        if (stockId == null || stockId == 0) {
            return null;
        }

        return dao.getMaterialNamesByStock(stockId);
    }

    /**
     * 保存物料业务单据
     *
     * @param model
     */
    public void saveBill(MaterialBillModel model) {
        //保存领料单、领用单和归还单
        if (model.getMaterialApply() != null) {
            // Bills are written in the order apply, stock-out, return. A return that carries its
            // own stock-out, and a stock-out that carries its own apply, write those again through
            // the cascades, so one bill can be saved more than once in a single call.
            saveApplyWithDetails(model.getMaterialApply());
        }

        if (model.getMaterialStockOut() != null) {
            saveReceiptWithDetails(model.getMaterialStockOut());
        }

        if (model.getMaterialReturn() != null) {
            saveReturnWithDetails(model.getMaterialReturn());
        }

        //更新物流信息
        if (model.getMaterialCirculationInfos() != null && model.getMaterialCirculationInfos().size() > 0) {
            // Circulations use the repository's replace call; a null or empty list skips it, so
            // this call does not touch earlier circulations.
            saveCirculations(model.getMaterialCirculationInfos());
        }

        //回复
        if (model.getReplies() != null && model.getReplies().size() > 0) {
            ReplyManager.getInstance().saveReplies(model.getReplies());
        }

        //更新抄送人
        if (model.getObservers() != null && model.getObservers().size() > 0) {
            // The per-bill saves call replaceObservers, but the model's observers go through
            // replaceObserverUsers. This step runs after every bill cascade, so for the model's
            // relation id it is the last observer write; a null or empty list removes them all.
            ObserverManager.getInstance().replaceObserverUsers(String.valueOf(model.getMaterialRelationId()), 14, model.getObservers());
        } else {
            ObserverManager.getInstance().removeObservers(String.valueOf(model.getMaterialRelationId()), 14);
        }
    }

    /**
     * loadCirculations and loadCirculationsWithInfoId both take the relation id and differ only in
     * the repository query they call.
     */
    public List<MaterialCirculationInfo> loadCirculations(long materialRelationId) {
        return dao.getCirculationInfos(materialRelationId);
    }

    public List<MaterialCirculationInfo> loadCirculationsWithInfoId(long materialRelationId) {
        return dao.getCirculationInfosWithId(materialRelationId);
    }

    public void saveCirculation(MaterialCirculationInfo info) {
        if (info == null) return;
        dao.saveCirculationInfo(info);
    }

    public void saveCirculations(List<MaterialCirculationInfo> infos) {
        // Null or empty lists are ignored, so this method cannot clear stored circulations.
        if (infos == null || infos.size() <= 0) return;

        dao.replaceCirculationInfos(infos);
    }

    /**
     * 使用关联编号进行删除，兼容申请，领用，归还
     *
     * @param relationId
     */
    public void deleteRelations(Long relationId) {
        // Deletes whichever of the three bills exist for the relation id; a relation id of 0
        // deletes nothing.
        if (relationId == 0) return;

        dao.deleteMaterialApplyByRelation(relationId);

        dao.deleteReceipientByRelation(relationId);

        dao.deleteMaterialReturnByRelation(relationId);
    }

    /**
     * Builds participants from up to three bills sharing the relation id, in the order apply,
     * stock-out, return, and drops users already in the list by equals. Example: apply creator A,
     * reject user A, receiver ids parsed to A and B, stock-out creator B and receiver C give A, B,
     * C.
     */
    public List<MissionParticipant> loadParticipants(long relationId) {
        List<MissionParticipant> participants = new ArrayList<>();
        List<User> originUsers = new ArrayList<>();
        // This check runs after the two allocations; for 0 a fresh empty list is returned and no
        // bill is queried.
        if (relationId == 0) return new ArrayList<>();

        MaterialApply apply = dao.getMaterialApplyByRelation(relationId);
        MaterialReceipient receipient = dao.getReceipientByRelation(relationId);
        MaterialReturn mReturn = dao.getReturnByRelation(relationId);

        //负责人
        if (apply != null) {
            User creator = UserManager.getInstance().findUser(apply.getCreatorId());

            //驳回人
            User rejectUser = UserManager.getInstance().findUser(apply.getRejectUserId());

            //负责人 和 驳回人不重复添加
            if (creator != null) {
                // The list is still empty here, so the creator needs no duplicate check.
                originUsers.add(creator);
            }

            if (rejectUser != null && !originUsers.contains(rejectUser)) {
                originUsers.add(rejectUser);
            }


            // Receiver ids are parsed by UserUtils.parseUsers with 2 as its second argument, and
            // each parsed user is added only if not already present.
            List<User> recipients = UserUtils.parseUsers(apply.getReceiverIds(), 2);
            for (User recipient : recipients) {
                if (!originUsers.contains(recipient)) {
                    originUsers.add(recipient);
                }
            }
        }

        if (receipient != null) {
            User creator = UserManager.getInstance().findUser(receipient.getCreatorId());
            User receiver = UserManager.getInstance().findUser(receipient.getReceiverId());

            if (creator != null && !originUsers.contains(creator)) {
                originUsers.add(creator);
            }

            if (receiver != null && !originUsers.contains(receiver)) {
                originUsers.add(receiver);
            }
        }

        if (mReturn != null) {
            User creator = UserManager.getInstance().findUser(mReturn.getCreatorId());
            User returner = UserManager.getInstance().findUser(mReturn.getReturnerId());

            if (creator != null && !originUsers.contains(creator)) {
                originUsers.add(creator);
            }

            if (returner != null && !originUsers.contains(returner)) {
                originUsers.add(returner);
            }
        }

        // Each bill user becomes MissionParticipant(user, true, true) before any observer is
        // added, so an observer participant equal to one of them is skipped below.
        for (User user : originUsers) {
            participants.add(new MissionParticipant(user, true, true));
        }

        //抄送人
        List<Observer> observers = ObserverManager.getInstance().listObservers(String.valueOf(relationId), 14);
        // Observers stored for the relation id with type 14 are converted by ObserverManager and
        // appended after the bill users.
        List<MissionParticipant> obParticipants = ObserverManager.getInstance().toParticipants(observers);

        for (MissionParticipant participant : obParticipants) {
            if (!participants.contains(participant)) {
                participants.add(participant);
            }
        }

        return participants;
    }

    public List<MaterialApply> loadAppliesByRelation(Long id, Integer type) {
        // A null or 0 id or type returns an empty list without querying.
        if (id == null || id == 0 || type == null || type == 0) return new ArrayList<>();

        return dao.getApplyListByMaintenance(id, type);
    }

    public void saveMaintenanceRelation(MaintenanceMaterialRelation relation) {
        dao.saveMaintenanceRelation(relation);
    }

    public void saveMaintenanceRelations(List<MaintenanceMaterialRelation> relations) {
        dao.saveMaintenanceRelations(relations);
    }

    public void bindMaintenanceRelations(long maintenanceId, int type, List<Long> ids) {
        // Null or empty ids return without saving. Existing relations are not cleared here;
        // clearRelations does that separately.
        if (ids == null || ids.size() == 0) return;

        List<MaintenanceMaterialRelation> relations = new ArrayList<>();
        for (long id : ids) {
            // Each id from the list becomes one relation with the given maintenanceId and type,
            // and all of them are saved in one batch below.
            relations.add(new MaintenanceMaterialRelation(id, maintenanceId, type));
        }

        dao.saveMaintenanceRelations(relations);
    }

    public List<MaintenanceMaterialRelation> loadRelations(long relationId, int type) {
        return dao.getMaintenanceRelations(relationId, type);
    }

    public String getApplyMaterialNames(long applyId) {
        return dao.getMaterialNamesByApply(applyId);
    }

    public MaintenanceMaterialRelation getRelation(long relationId) {
        return dao.getMaintenanceRelationByRelation(relationId);
    }

    /**
     * Deletes the relations stored for this relationId and type.
     */
    public void clearRelations(long relationId, int type) {
        dao.deleteMaintenanceRelations(relationId, type);
    }
}
