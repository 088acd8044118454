/*
 * Empty class with no fields or methods, unrelated by inheritance to Event.
 */
package com.welretor.event;

public class ReportMissionEvent {
}
