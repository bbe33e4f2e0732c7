/*
 * Holds a room's id, name and guid. makeRoomList links by name only, converted to an ASCII host.
 */
package com.example.vdlo.smbrow;

public class roomsStructure {//комната склада
    public String id;
    public String name;
    public String guid;
    public roomsStructure(String id, String name, String guid) {
        this.id = id;
        this.name = name;
        this.guid = guid;
    }
}
