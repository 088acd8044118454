/*
 * Answers from the shared PostingRecordCache; a tag that StringUtils.isEmpty rejects is never
 * reported as posting, and the cache is then not asked.
 */
package com.welretor.util;

/**
 * Tells whether an offline record is being uploaded right now: the upload tasks keep the unique
 * tag of the record they post in PostingRecordCache until the attempt ends.
 */
public class PostingTaskChecker {

    public static boolean isPosting(String uniqueTag) {
        return !StringUtils.isEmpty(uniqueTag) && PostingRecordCache.contains(uniqueTag);
    }
}
