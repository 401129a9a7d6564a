package com.zaldenex.music.kthree.entity;

/**
 * EventBus event posted after a file was saved, so lists of saved works reload.
 */
public class UpdateDataEvent {
}
