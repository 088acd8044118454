/*
 * Stores meter reading records and monthly records, links their pictures through the picture
 * store, and counts today's readings by a formatted day string. saveRecord must insert the record
 * before its pictures, because the new record id becomes their relation id. replaceRecord later
 * relinks those pictures when the record carries its meterRecordId.
 */
package com.welretor.manager;

import com.welretor.dao.MeterMonthRecord;
import com.welretor.dao.MeterRecord;
import com.welretor.dao.Picture;
import com.welretor.repository.MeterRecordRepository;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * 仪表数据采集数据管理类
 */
public class MeterRecordManager {
    private static MeterRecordManager instance;

    private MeterRecordRepository dao;

    private MeterRecordManager() {
        dao = RepositoryHolder.getMeterRecordRepository();
    }

    public static MeterRecordManager getInstance() {
        if (instance == null) {
            instance = new MeterRecordManager();
        }

        return instance;
    }

    public List<MeterMonthRecord> loadMonthRecords(int offset, int limit, String type) {
        return dao.getMeterMonthRecords(offset, limit, type);
    }

    public MeterRecord findLatestRecord(String meterId, String meterType) {
        return dao.getLatestMeterRecord(meterId, meterType);
    }

    public void saveRecord(MeterRecord meterRecord) {
        // The id returned by the insert becomes each picture's relation id, so pictures can only
        // be written after it.
        long recordId = dao.insertMeterRecord(meterRecord);
        if (meterRecord.getPictures() != null && meterRecord.getPictures().size() > 0) {
            for (Picture picture : meterRecord.getPictures()) {
                // Type 9 marks a picture as belonging to a meter record, and replaceRecord uses
                // the same type when relinking.
                picture.setType(9);
                picture.setRelationId(String.valueOf(recordId));
            }

            RepositoryHolder.getPictureStore().replacePictures(meterRecord.getPictures());
        }
    }

    public void saveMonthRecord(MeterMonthRecord record) {
        dao.insertMeterMonthRecord(record);
        if (record.getPictures() != null && record.getPictures().size() > 0) {
            // Monthly record pictures are stored as they are, without setting a type or relation
            // id here.
            RepositoryHolder.getPictureStore().replacePictures(record.getPictures());
        }
    }

    public void replaceRecord(long id, MeterRecord record) {
        // The record at the local id is replaced. The picture store then gets that id, the
        // record's meterRecordId and type 9, matching what saveRecord set on the pictures.
        dao.replaceMeterRecord(id, record);

        RepositoryHolder.getPictureStore().updateRelationId(id, record.getMeterRecordId(), 9);
    }

    public void saveMonthRecords(List<MeterMonthRecord> records) {
        // Each record is saved on its own, together with its pictures.
        for (MeterMonthRecord record : records) {
            saveMonthRecord(record);
        }
    }

    /**
     * 按当天日期统计采集记录
     *
     * @return
     */
    public int countTodayRecords() {
        // The day is formatted as one string of year, month and day digits, the same format
        // countTodayRecordsByType uses.
        String date = DateUtils.formatDate("yyyyMMdd", new Date());
        return dao.countMeterRecordsByDay(date);
    }

    /**
     * 按类型和当天日期统计采集记录
     *
     * @return
     */
    public int countTodayRecordsByType(String type) {
        String date = DateUtils.formatDate("yyyyMMdd", new Date());
        return dao.countMeterRecordsByTypeAndDay(type, date);
    }

    public List<MeterRecord> loadPendingRecords() {
        return dao.getPendingMeterRecords();
    }

    public void clearMonthRecords() {
        dao.clearMeterMonthRecords();
    }
}
