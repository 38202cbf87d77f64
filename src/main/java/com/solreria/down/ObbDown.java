package com.solreria.down;

/**
 * The download model that shadowWar keeps a field for; nothing calls a member of it yet.
 */
public class ObbDown {
}
