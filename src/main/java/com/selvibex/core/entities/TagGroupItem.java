package com.selvibex.core.entities;

/**
 * A group of search tags; its member tags are linked by {@link TagGroupLineItem}s.
 */
public class TagGroupItem extends TagItem {
}
