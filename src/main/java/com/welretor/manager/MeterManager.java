/*
 * Reads and stores meter information through the meter repository. Meters are looked up by
 * apartment and type, or by row number, company, place and type.
 */
package com.welretor.manager;

import com.welretor.dao.MeterInfo;
import com.welretor.repository.MeterInfoRepository;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 仪表数据管理类
 */
public class MeterManager {
    /**
     * Created on the first getInstance call; the repository is fetched once in the constructor.
     */
    private static MeterManager instance;

    private MeterInfoRepository dao;

    private MeterManager() {
        this.dao = RepositoryHolder.getMeterInfoRepository();
    }

    public static MeterManager getInstance() {
        if (instance == null) {
            instance = new MeterManager();
        }
        return instance;
    }

    /**
     * 加载楼号下面的仪表数据
     *
     * @param apartmentId
     * @param meterType
     * @return
     */
    public List<MeterInfo> loadMeters(long apartmentId, String meterType) {
        // An empty meter type returns an empty list without querying. The apartmentId alone is
        // not enough.
        if (StringUtils.isEmpty(meterType)) {
            return new ArrayList<>();
        }

        return dao.getMeterInfosByApartment(apartmentId, meterType);
    }

    /**
     * 批量保存
     *
     * @param infos
     */
    public void saveMeters(List<MeterInfo> infos) {
        // Batch saves use the repository's replace call, while saveMeter uses its insert call.
        dao.replaceMeterInfos(infos);
    }

    /**
     * 更新单条仪表
     *
     * @param info
     */
    public void saveMeter(MeterInfo info) {
        dao.insertMeterInfo(info);
    }

    public MeterInfo findMeter(int rowNum, String companyName, String place, String meterType) {
        // An empty companyName, place or meterType returns null without querying; rowNum is passed
        // on as given.
        if (StringUtils.isEmpty(companyName) || StringUtils.isEmpty(place) || StringUtils.isEmpty(meterType)) {
            return null;
        }

        return dao.getMeterInfo(rowNum, companyName, place, meterType);
    }
}
