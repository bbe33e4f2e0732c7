/*
 * Holds one order and has no constructor. makeOrderList uses ordGuid as the link host and
 * ordChecked for the highlight.
 */
package com.example.vdlo.smbrow;

public class orderListStructure {//заказ из списка заказов
    public String ordGuid;
    public String ordDate;
    public String ordNumber;
    public String ordComment;
    public boolean ordChecked;
}
