/*
 * Holds one patrol loop record: the fields PatrolLoopDao stores, keyed by uniqueTag, plus four
 * in-memory links to a mission, the executor users, a patrol line and keep-watch details. The
 * setters for the executors and the patrol line also copy the matching ids into the stored fields,
 * which keeps both forms in step when the object is built from linked objects. Display helpers
 * turn the result code, the point counts and the executors into text. User names come either from
 * the executors list or, through UserManager, from the stored id string.
 */
package com.welretor.dao;

import android.content.Context;

import com.welretor.R;
import com.welretor.bean.Record;
import com.welretor.manager.UserManager;
import com.welretor.util.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class PatrolLoop extends Record implements Serializable {
    /**
     * These are the values held in resultCode; getResultCodeText maps each one to a string
     * resource.
     */
    public interface ResultCode {
        public static final int UNDONE = 0;
        public static final int UNDONE_MALFUNCTION = 1;
        public static final int DONE_MALFUNCTION = 2;
        public static final int DONE = 3;
        public static final int NO_KEEPWATCH = 4;
    }

    public interface Status {
        public static final int UNDONE = 0;
        public static final int DOING = 1;
        public static final int DONE = 2;
    }

    public interface Source {
        public static final int App = 0;
        public static final int System = 1;
    }

    /**
     * Only the two unfinished codes include a completion percentage; an unknown code shows the
     * same text as DONE, and so does a null result code.
     */
    public String getResultCodeText(Context context) {
        // A null result code is mapped to -1 so the switch can unbox it. -1 matches no case and
        // falls through to default.
        switch (getResultCode() == null ? -1 : getResultCode()) {
            case ResultCode.UNDONE:
                // getRate supplies the rate already rendered as text, such as "66%", so the format
                // receives a string argument.
                return String.format(context.getString(R.string.undone_format), getRate());
            case ResultCode.UNDONE_MALFUNCTION:
                return String.format(context.getString(R.string.undone_with_malfunction_format), getRate());
            case ResultCode.DONE_MALFUNCTION:
                return context.getString(R.string.done_with_malfunction);
            case ResultCode.DONE:
                return context.getString(R.string.status_mission_done);
            case ResultCode.NO_KEEPWATCH:
                return context.getString(R.string.no_keep_watch);
            default:
                return context.getString(R.string.status_mission_done);

        }
    }

    /**
     * This is integer division done before widening to float, so the result is truncated: 2 of 3
     * points gives 200 / 3 = 66, shown as "66%". A zero or null point count gives "0%".
     */
    private String getRate() {
        // These checks run before the division, which would otherwise throw ArithmeticException on
        // a zero divisor or NullPointerException when unboxing a null count.
        if (getMissionPointCount() == null || getMissionPointCount() == 0 || getFinishPointCount() == null) {
            return "0%";
        }
        float rate = getFinishPointCount() * 100 / getMissionPointCount();
        // The pattern "0" prints no fractional digits. The value is already whole, so this only
        // drops the ".0" the float would otherwise show.
        DecimalFormat decimalFormat = new DecimalFormat("0");
        String p = decimalFormat.format(rate);//format 返回的是字符串
        p += "%";
        return p;
    }

    /**
     * Joins names from the in-memory executors list with commas, so users A and B give "A,B". A
     * null or empty list gives "".
     */
    public String getExecutorsNames() {
        if (getExecutors() != null && getExecutors().size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (User user : getExecutors()) {
                builder.append(user.getUserName());
                builder.append(",");
            }
            // Drops the trailing comma. The list is non-empty here, so the builder holds at least
            // one comma.
            builder.setLength(builder.length() - 1);
            return builder.toString();
        }
        return "";
    }

    /**
     * Unlike getExecutorsNames, this works from the stored executorIds string, so it also serves a
     * loop read from the database, where the executors list is null.
     */
    public String getExecutorNames(Context context) {
        StringBuilder builder = new StringBuilder();
        if (!StringUtils.isEmpty(getExecutorIds())) {
            String[] userIds = getExecutorIds().split(",");
            for (String userId : userIds) {
                // Each piece must parse as a long, so an empty piece, such as the middle one in
                // "1,,2", throws NumberFormatException. Ids that UserManager cannot resolve are
                // skipped, so "1,2,3" with user 2 unknown gives two names.
                User user = UserManager.getInstance().findUser(Long.valueOf(userId));
                if (user != null) {
                    builder.append(user.getUserName());
                    builder.append(",");
                }
            }
            // The guard is needed because every id may have been skipped, leaving nothing to trim.
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /**
     * None of these four link fields is a column: PatrolLoopDao neither binds nor reads them, so a
     * loaded loop has them null until they are set.
     */
    private KeepWatchMission keepWatchMission;
    private List<User> executors;
    private PatrolLine patrolLine;
    private List<KeepWatchRecord> details;

    public KeepWatchMission getKeepWatchMission() {
        return keepWatchMission;
    }

    public void setKeepWatchMission(KeepWatchMission keepWatchMission) {
        this.keepWatchMission = keepWatchMission;
    }

    public List<User> getExecutors() {
        return executors;
    }

    public void setExecutors(List<User> executors) {
        this.executors = executors;
        // Builds executorIds from the comma-joined unique ids, so users with ids 5 and 9 give
        // "5,9". A null or empty list leaves executorIds as it was.
        if (executors != null && executors.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (User user : executors) {
                builder.append(user.getUniqueId());
                builder.append(",");
            }
            builder.setLength(builder.length() - 1);
            setExecutorIds(builder.toString());
        }
    }

    public PatrolLine getPatrolLine() {
        return patrolLine;
    }

    public void setPatrolLine(PatrolLine patrolLine) {
        this.patrolLine = patrolLine;
        // A null line only clears the link; patrolLineId keeps its previous value.
        if (patrolLine != null) {
            setPatrolLineId(patrolLine.getPatrolLineId());
        }
    }

    public List<KeepWatchRecord> getDetails() {
        return details;
    }

    public void setDetails(List<KeepWatchRecord> details) {
        this.details = details;
    }

    public PatrolLoop() {

    }

    /**
     * uniqueTag is the primary key in PatrolLoopDao, so this sets only the field the DAO uses for
     * keyed lookups.
     */
    public PatrolLoop(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    /**
     * The parameter order follows PatrolLoopDao's column order, because its readEntity calls this
     * constructor positionally. Reordering parameters here needs the same change there.
     */
    public PatrolLoop(final Long keepWatchMissionId, final Long patrolLineId, final Date startTime, final Date endTime, final String uniqueTag, final String executorIds,
                      final Integer resultCode, final Integer source, final String recordSequence, final Integer missionPointCount, final Integer finishPointCount) {
        this.keepWatchMissionId = keepWatchMissionId;
        this.patrolLineId = patrolLineId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.uniqueTag = uniqueTag;
        this.executorIds = executorIds;
        this.resultCode = resultCode;
        this.source = source;
        this.recordSequence = recordSequence;
        this.missionPointCount = missionPointCount;
        this.finishPointCount = finishPointCount;
    }

    private Long keepWatchMissionId;
    private Long patrolLineId;
    private Date startTime;
    private Date endTime;
    private String uniqueTag;
    private String executorIds;
    private Integer resultCode;
    private Integer source;
    private String recordSequence;
    private Integer missionPointCount;
    private Integer finishPointCount;

    public Long getKeepWatchMissionId() {
        return this.keepWatchMissionId;
    }

    public void setKeepWatchMissionId(Long keepWatchMissionId) {
        this.keepWatchMissionId = keepWatchMissionId;
    }

    public Long getPatrolLineId() {
        return this.patrolLineId;
    }

    public void setPatrolLineId(Long patrolLineId) {
        this.patrolLineId = patrolLineId;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getUniqueTag() {
        return this.uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public String getExecutorIds() {
        return this.executorIds;
    }

    public void setExecutorIds(String executorIds) {
        this.executorIds = executorIds;
    }

    public Integer getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public Integer getSource() {
        return this.source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getRecordSequence() {
        return this.recordSequence;
    }

    public void setRecordSequence(String recordSequence) {
        this.recordSequence = recordSequence;
    }

    public Integer getMissionPointCount() {
        return this.missionPointCount;
    }

    public void setMissionPointCount(Integer missionPointCount) {
        this.missionPointCount = missionPointCount;
    }

    public Integer getFinishPointCount() {
        return this.finishPointCount;
    }

    public void setFinishPointCount(Integer finishPointCount) {
        this.finishPointCount = finishPointCount;
    }

    /**
     * Overrides Record's method with a constant that does not depend on any field.
     */
    @Override
    public int getRecordsType() {
        return 6;
    }
}
