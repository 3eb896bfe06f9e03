/*
 * Declares a one-method contract, uploadPod, for implementers to start an upload.
 */
package com.bridetro.convoy.android.phone.scenes.shipment_details;

public interface PodUploader {
    void uploadPod();
}
