/*
 * Serializable pair of a ring's id and its playable address, with no parsing.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;

/**
 * 可设为振铃的铃音
 */
public class RingInfo implements Serializable {
	public long ringId;
	public String ringUrl;
}
