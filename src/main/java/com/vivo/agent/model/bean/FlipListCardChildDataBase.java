package com.vivo.agent.model.bean;

/**
 * One item of a flip list card (a video or a movie on show); the list card lays the items out in
 * rows and each cell view casts the item to its own bean.
 */
public class FlipListCardChildDataBase {
}
