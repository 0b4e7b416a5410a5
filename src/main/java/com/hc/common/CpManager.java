/*
 * Helpers for concern persons: one shared comparator for sorting them, an icon choice by age and
 * gender, and an update that merges newly bound devices into a person's stored device list. That
 * list lives in the ConcernPerson devId column as a JSON array of DevIdTypeMap, read and written
 * through one shared Gson.
 */
package com.hc.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.domain.ConcernPerson;
import com.hc.domain.DevIdTypeMap;
import com.hc.sleepmgr.R;
import com.hc.util.DBManagerUtil;
import com.hc.util.EcsStringUtils;
import com.hc.util.SortUtils;

import java.util.ArrayList;

/**
 * 联系人相关操作的管理类
 */
public class CpManager {

    private static Gson _gson = ObjPools.getGson();
    private static SortUtils.CpComparator _concernPersonComparable = new SortUtils.CpComparator();

    public static SortUtils.CpComparator getConcernPersonComparable() {
        return _concernPersonComparable;
    }

    /**
     * Male and female get boy/man/oldman or girl/woman/oldlady for ages 0–17, 18–49 and 50–120;
     * any other gender, or an age outside 0–120, keeps the default man icon, so a female aged 130
     * gets man.
     */
    public static int getCpAgeIcon(int cpAge, int cpGender) {
        int cpIconResId = R.drawable.man;
        if (cpGender == ConcernPerson.CP_GENDER_MALE) {
            //男
            if (cpAge >= 0 && cpAge < 18) // 0-17岁
                cpIconResId = R.drawable.boy;
            else if (cpAge >= 18 && cpAge < 50) // 18-49岁
                cpIconResId = R.drawable.man;
            else if (cpAge >= 50 && cpAge <= 120) // 50-120岁
                cpIconResId = R.drawable.oldman;
        } else if (cpGender == ConcernPerson.CP_GENDER_FEMALE) {
            //女
            if (cpAge >= 0 && cpAge < 18) // 0-17岁
                cpIconResId = R.drawable.girl;
            else if (cpAge >= 18 && cpAge < 50) // 18-49岁
                cpIconResId = R.drawable.woman;
            else if (cpAge >= 50 && cpAge <= 120) // 50-120岁
                cpIconResId = R.drawable.oldlady;
        }
        return cpIconResId;
    }

    /**
     * 绑定设备后更新本地联系人
     *
     * @param uid   用户id
     * @param cid   联系人id
     * @param devId 设备id（已绑定的设备集合）
     * @return 已更新设备的联系人
     */
    public static ConcernPerson updateLocalCpAfterBindDev(String uid, String cid, String devId) {
        ConcernPerson cp = null;
        try {
            // Takes the first row matching both uid and cid; with no match the method returns null
            // and writes nothing.
            cp = DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("uid", "=", uid).and("cid", "=", cid).findFirst();
            if (cp != null) {
                ArrayList<DevIdTypeMap> newDevInfo = _gson.fromJson(devId, new TypeToken<ArrayList<DevIdTypeMap>>() {
                }.getType());

                String oldDevInfo = cp.getDevId();
                if (EcsStringUtils.isNullorWhiteSpace(oldDevInfo)) {
                    // With no stored devices, the new list replaces the column after a Gson round
                    // trip.
                    cp.setDevId(_gson.toJson(newDevInfo));
                    DBManagerUtil.getDBInstance().saveOrUpdate(cp);
                } else {
                    ArrayList<DevIdTypeMap> oldDevInfoList = _gson.fromJson(oldDevInfo, new TypeToken<ArrayList<DevIdTypeMap>>() {
                    }.getType());
                    if (oldDevInfoList != null && oldDevInfoList.size() != 0) {
                        // Merges by device type: each new entry overwrites the device id of the
                        // first stored entry with the same devType, or is appended when none
                        // matches. For example, stored [{A,1}] with new [{A,2},{B,3}] becomes
                        // [{A,2},{B,3}].
                        for (DevIdTypeMap newMap : newDevInfo) {
                            // listSize is read again for each new entry because appends grow the
                            // list; counter equals it only when the inner loop ran to the end
                            // without a break.
                            int listSize = oldDevInfoList.size();
                            int counter = 0;
                            for (DevIdTypeMap oldMap : oldDevInfoList) {
                                if (oldMap.devType.equals(newMap.devType)) {
                                    oldMap.setDevId(newMap.devId);
                                    break;
                                }

                                counter++;
                            }

                            if (counter == listSize)
                                oldDevInfoList.add(newMap);
                        }

                        cp.setDevId(_gson.toJson(oldDevInfoList));
                        DBManagerUtil.getDBInstance().saveOrUpdate(cp);

                        oldDevInfoList.clear();
                    } else {
                        // A stored value that parses to null or an empty list is replaced outright
                        // by the new list.
                        cp.setDevId(_gson.toJson(newDevInfo));
                        DBManagerUtil.getDBInstance().saveOrUpdate(cp);
                    }
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as malformed JSON or a database error, makes the method return
            // null even when the person was found.
            cp = null;
        }
        return cp;
    }
}
