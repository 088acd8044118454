/*
 * A single no-argument boolean check; each implementer decides what it tests.
 */
package com.welretor.callback;

/**
 * @description: 校验接口
 **/
public interface ConditionChecker {
    boolean check();
}
