/*
 * Names the known shipment status codes and turns a raw numeric value back into a constant. Each
 * constant stores its code, but fromStatusValue maps values through its own switch rather than
 * through those stored codes.
 */
package com.bridetro.convoy.android.phone.model;

public enum StatusEnum {
    Pending(1),
    EnRout(7),
    AtShipper(10),
    InTransit(5),
    AtConsignee(11),
    Delivered(6),
    Complete(8),
    Unknown(-1);
    
    private int code;

    public int getCode() {
        return code;
    }

    /**
     * Any value without a case, such as 2 or -1, returns Unknown, so a new constant also needs a
     * matching case here.
     */
    public static StatusEnum fromStatusValue(int statusValue) {
        StatusEnum status = Unknown;
        switch (statusValue) {
            case 1:
                status = Pending;
                break;
            case 5:
                status = InTransit;
                break;
            case 6:
                status = Delivered;
                break;
            case 7:
                status = EnRout;
                break;
            case 8:
                status =Complete;
                break;
            case 10:
                status = AtShipper;
                break;
            case 11:
                status = AtConsignee;
                break;
        }
        
        return status;
    }
    
    StatusEnum(int code) {
        this.code = code;
    }
}
