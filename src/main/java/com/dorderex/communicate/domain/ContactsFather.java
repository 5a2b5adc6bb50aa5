/*
 * Mutable holder pairing an id and name with an open flag.
 */
package com.dorderex.communicate.domain;

public class ContactsFather {
    public int id;
    public String name;
    public boolean isOpen;
}
