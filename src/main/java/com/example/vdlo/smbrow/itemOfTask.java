/*
 * Holds one task line of a cell as public mutable fields, all set by the constructor. makeGoodList
 * reads guid (used as the link host), goodName, hname, goodCode, barcode, qDone and tQuantity to
 * render it.
 */
package com.example.vdlo.smbrow;

public class itemOfTask {//строка задания ячейки
    public String guid;
    public String barcode;
    public String cellGuid;
    /**
     * Units required for this line; makeGoodList shows qDone "из" this value.
     */
    public int tQuantity;
    public int qDone;
    public String goodName;
    public String hname;
    public String goodCode;
    public String lastBarcode;
    public itemOfTask(String guid, String barcode, String cellGuid, int tQuantity, int qDone,
                      String goodName, String hname, String goodCode, String lastBarcode) {
        this.guid = guid;
        this.barcode = barcode;
        this.cellGuid = cellGuid;
        this.tQuantity = tQuantity;
        this.qDone = qDone;
        this.goodName = goodName;
        this.hname = hname;
        this.goodCode = goodCode;
        this.lastBarcode = lastBarcode;
    }
}
