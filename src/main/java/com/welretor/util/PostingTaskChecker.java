package com.welretor.util;

/**
 * Tells whether an offline record is being uploaded right now: the upload tasks keep the unique
 * tag of the record they post in ObjectCache2 until the attempt ends.
 */
public class PostingTaskChecker {

    public static boolean isPosting(String uniqueTag) {
        // An empty tag never counts as posting, even if ObjectCache2 holds something under it.
        return !StringUtils.isEmpty(uniqueTag) && ObjectCache2.contains(uniqueTag);
    }
}
