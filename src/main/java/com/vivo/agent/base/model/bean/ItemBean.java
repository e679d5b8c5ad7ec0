package com.vivo.agent.base.model.bean;

/** One entry of a media card's play list (the song cards keep their list of these). */
public class ItemBean {
}
