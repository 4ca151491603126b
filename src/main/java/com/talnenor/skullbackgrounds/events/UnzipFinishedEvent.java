package com.talnenor.skullbackgrounds.events;

/**
 * Event without payload, posted when unzipping has finished.
 */
public class UnzipFinishedEvent {
}
