/*
 * Holds the fields of an order exception being reported: order id and number, a numeric type, the
 * type labels, a note, and image paths. It implements Serializable so it can be passed whole. One
 * getter converts the stored type value into its index in the app-wide exception type list.
 * Setting the exception files also passes them to FileUtil together with the current order number.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import android.content.Context;

import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.model.ExceptionFile;
import com.bridetro.convoy.android.phone.model.OrderExceptionType;
import com.bridetro.convoy.android.phone.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExceptionViewModel implements Serializable {
    int freightOrderId;
    String orderNumber = "";
    /**
     * Holds an OrderExceptionType value, not a list position. getExceptionTypePositionInList
     * converts between the two.
     */
    int exceptionType;
    ArrayList<String> exceptionTypes = new ArrayList<>();
    String note = "";
    ArrayList<String> images = new ArrayList<>();

    /**
     * Starts out null, unlike the list fields, which start empty.
     */
    List<ExceptionFile> ExceptionFiles;

    //get set freight Order Id
    public int getFreightOrderId() {
        return freightOrderId;
    }

    public void setFreightOrderId(int freightOrderId) {
        this.freightOrderId = freightOrderId;
    }

    //get set order number
    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Returns the index of the first list entry whose getValue equals exceptionType. When the app
     * list is null, empty, or has no match, the raw type value is returned. For values [5, 7, 9]
     * and type 7 the result is 1, and for type 8 the result is 8.
     */
    public int getExceptionTypePositionInList() {
        List<OrderExceptionType> orderExceptionTypeList = TenFourApplication.getInstance().getOrderExceptionList();
        if (orderExceptionTypeList != null && orderExceptionTypeList.size() > 0) {
            int position = 0;
            for (OrderExceptionType orderExceptionType : orderExceptionTypeList) {
                if (orderExceptionType.getValue() == exceptionType) {
                    return position;
                }
                position++;
            }
            return exceptionType;
        }
        return exceptionType;
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(int exceptionType) {
        this.exceptionType = exceptionType;
    }

    //get exception types
    public ArrayList<String> getExceptionTypes() {
        return exceptionTypes;
    }

    public void setExceptionTypes(ArrayList<String> exceptionTypes) {
        this.exceptionTypes = exceptionTypes;
    }

    //get set note
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    //get images
    public ArrayList<String> getImages() {
        // Returns the live list, so callers that change it change this model's state.
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    /**
     * Adds to the list and does not replace it. Repeated calls collect several paths.
     */
    public void setImage(String path) {
        this.images.add(path);
    }

    public List<ExceptionFile> getExceptionFiles() {
        return ExceptionFiles;
    }

    /**
     * FileUtil receives whatever orderNumber holds at this moment. orderNumber starts as an empty
     * string, so set it before this call.
     */
    public void setExceptionFiles(Context context, List<ExceptionFile> exceptionFiles) {
        ExceptionFiles = exceptionFiles;
        FileUtil.saveImagesFromExceptionFiles(context, exceptionFiles, orderNumber);
    }

}
